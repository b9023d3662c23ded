package scanner;

import org.json.JSONObject;

/** Receives what can be scanned: {"scanTypes": [...], "instruments": [...], "locations": [...]}. */
public interface ScannerParamsCallback {
    void onParams(JSONObject params);

    void onFail(String error);
}
