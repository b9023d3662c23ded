package alerts;

import commands.BaseCommand;

import fix.message.ServerResponse;

import org.json.JSONObject;

/**
 * Hands the answer of an AlertsMessage to its callback: {"saved": {"new", "triggered", "name",
 * "orderName"}} for a saved alert, {"info": text} otherwise.
 */
public class AlertsCommand extends BaseCommand {
    private final AlertsCallback m_callback;

    public AlertsCommand(AlertsCallback callback) {
        m_callback = callback;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        JSONObject saved = json != null ? json.optJSONObject("saved") : null;
        if (saved != null) {
            m_callback.onAlertSaved(saved.optBoolean("new"), saved.optBoolean("triggered"), saved.optString("name"),
                    saved.optString("orderName"));
        } else {
            m_callback.onAlertInfo(json != null ? json.optString("info") : "");
        }
    }

    @Override
    public void onMessage(String message) {
        m_callback.onAlertInfo(message);
    }
}
