package clarify;

import commands.JsonCommand;

import fix.message.ServerResponse;

import org.json.JSONObject;

/** Keeps the clarification of a ClarificationMessage's answer (ClarificationCache) and hands it to its callback. */
public class ClarificationCommand extends JsonCommand {
    public ClarificationCommand(ClarificationCallback callback) {
        super(callback);
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        if (json != null && json.has("conidEx")) {
            ClarificationCache.instance().put(json.optString("conidEx"), json);
        }
        super.onResponse(json, response);
    }
}
