package melneno;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app hands a web app when the page starts: a version and, from subclasses, the keys of
 * the page's own part (appendTo).
 */
public class WebAppPayload {
    public final String version;
    public final JSONObject data;

    public WebAppPayload(String version, JSONObject data) {
        this.version = version;
        this.data = data;
    }

    /** Puts the payload's keys into the start message. */
    public void appendTo(JSONObject target) throws JSONException {
        if (data != null) {
            for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                target.put(key, data.get(key));
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("version", version);
        appendTo(json);
        return json;
    }
}
