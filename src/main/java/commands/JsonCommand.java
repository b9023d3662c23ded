package commands;

import fix.message.ServerResponse;

import org.json.JSONObject;

/**
 * The command of a request whose answer is a JSON payload: the payload goes to the callback (an
 * empty object when the answer has none), an error to its onFail.
 */
public class JsonCommand extends BaseCommand {
    public final JsonCallback callback;
    public final boolean persistent;

    public JsonCommand(JsonCallback callback) {
        this(callback, false);
    }

    /** persistent: the request is a subscription, answered again at each change. */
    public JsonCommand(JsonCallback callback, boolean persistent) {
        this.callback = callback;
        this.persistent = persistent;
    }

    @Override
    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        callback.onData(json != null ? json : new JSONObject());
    }

    @Override
    public void onMessage(String message) {
        callback.onFail(message);
    }
}
