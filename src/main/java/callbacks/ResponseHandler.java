package callbacks;

import org.json.JSONObject;

import fix.message.ServerResponse;

/**
 * Receives a streamed server answer: each record (its JSON and the response that carried it), the
 * text messages in between, and the end of the stream.
 */
public abstract class ResponseHandler {
    public abstract void onRecord(JSONObject json, ServerResponse response);

    public abstract void onMessage(String message);

    public abstract void onEnd();
}
