package atws.shared.structuredproperty;

import atws.shared.app.BaseTwsPlatform;

import commands.BaseCommand;

import dranetra.StructuredPropertyListener;

import fix.message.ServerResponse;

import org.json.JSONObject;

/** The command of a structured property request: hands the answer, or the error, to its listener on the main thread. */
public class StructuredPropertyRequest extends BaseCommand {
    private final StructuredPropertyListener m_listener;

    public StructuredPropertyRequest(StructuredPropertyListener listener) {
        m_listener = listener;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        if (json == null) {
            onMessage("no JSON payload in the answer");
        } else {
            StructuredPropertyResponse answer = new StructuredPropertyResponse(json);
            BaseTwsPlatform.post(() -> m_listener.onResponse(answer));
        }
    }

    @Override
    public void onMessage(String message) {
        BaseTwsPlatform.post(() -> m_listener.onError(message));
    }
}
