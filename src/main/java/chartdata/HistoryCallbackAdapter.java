package chartdata;

import commands.BaseCommand;

import fix.message.ServerResponse;

import history.TimeSeriesManager;

import org.json.JSONObject;

/**
 * The command of a HistoryMessage: keeps the history in the session's TimeSeriesManager and hands
 * it to the callback.
 */
public class HistoryCallbackAdapter extends BaseCommand {
    private final HistoryCallback m_callback;

    public HistoryCallbackAdapter(HistoryCallback callback) {
        m_callback = callback;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        if (json == null) {
            onMessage("history answer without data");
            return;
        }
        TimeSeriesManager.instance().put(TimeSeriesManager.key(json.optString("conidEx"), json.optString("period"),
                json.optString("barSize")), json);
        m_callback.onHistory(json);
    }

    @Override
    public void onMessage(String message) {
        m_callback.onFail(message);
    }
}
