package chartdata;

import org.json.JSONObject;

/**
 * Receives the price history of a HistoryMessage: {"conidEx", "period", "barSize", "bars": [{"t",
 * "o", "h", "l", "c", "v"} ...]}, or why it failed.
 */
public interface HistoryCallback {
    void onHistory(JSONObject history);

    void onFail(String error);
}
