package customrequest;

import commands.BaseCommand;

import fix.message.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/** Hands the result of an ActionMessage (its "result" array) to its callback. */
public class ActionCommand extends BaseCommand {
    /** Receives the result of the action, or why it failed. */
    public interface Callback {
        void onSuccess(JSONArray result);

        void onFail(String error);
    }

    private final Callback m_callback;

    public ActionCommand(Callback callback) {
        m_callback = callback;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        JSONArray result = json != null ? json.optJSONArray("result") : null;
        m_callback.onSuccess(result != null ? result : new JSONArray());
    }

    @Override
    public void onMessage(String message) {
        m_callback.onFail(message);
    }
}
