package commands;

import fields.FieldDefs;

import fix.message.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the replies to a request. The dispatcher hands each reply to onResponse; an error
 * reply goes to onMessage with its text, and a JSON payload is handed on parsed.
 */
public abstract class BaseCommand {

    /** A command that a message type reaches without a request id (see Dispatcher.addCommand). */
    public String messageType() {
        return null;
    }

    /** Whether the command stays registered after its first reply (subscriptions do). */
    public boolean isPersistent() {
        return false;
    }

    public void onResponse(ServerResponse response) {
        if (response.isError()) {
            onMessage(response.getErrorText());
            return;
        }
        String payload = FieldDefs.JSON_PAYLOAD.get(response.getMessage());
        JSONObject json = null;
        if (payload != null) {
            try {
                json = new JSONObject(payload);
            } catch (JSONException e) {
                onMessage("bad JSON payload: " + e.getMessage());
                return;
            }
        }
        onResponse(json, response);
    }

    public void onResponse(JSONObject json, ServerResponse response) {
    }

    /** An error or notice text for this request, also a timeout. */
    public void onMessage(String message) {
    }
}
