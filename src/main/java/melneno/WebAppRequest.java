package melneno;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a server-driven page asks the server for itself (its data, or a change of what it shows):
 * the request's parameters, sent on the page's channel (its command id).
 */
public interface WebAppRequest {
    JSONObject toJson() throws JSONException;
}
