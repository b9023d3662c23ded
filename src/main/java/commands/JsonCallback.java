package commands;

import org.json.JSONObject;

import utils.Logger;

/** Receives the JSON answer of a request (JsonCommand), or the error text of its failure. */
public interface JsonCallback {
    void onData(JSONObject data);

    default void onFail(String error) {
        Logger.error(getClass().getName() + ".onFail: " + error);
    }
}
