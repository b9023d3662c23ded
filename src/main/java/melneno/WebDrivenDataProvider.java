package melneno;

import org.json.JSONException;
import org.json.JSONObject;

/** Answers a request of a web page from the app's own data (null: no answer). */
public interface WebDrivenDataProvider {
    JSONObject getData(JSONObject request) throws JSONException;
}
