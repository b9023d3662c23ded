package melneno;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data a server-driven page starts with: it goes with the page's subscribe request (see
 * atws.activity.melneno.WebDrivenSubscription.createInitData), each kind writing its own fields.
 */
public abstract class WebDrivenData {

    public abstract void fillJson(JSONObject json) throws JSONException;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        fillJson(json);
        return json;
    }
}
