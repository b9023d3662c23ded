package deeplink;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * Reads the data of a deep link (the JSON that its "S" parameter carries).
 */
public final class DeepLinkParser {

    private DeepLinkParser() {
    }

    /** The JSON object, or null when the text is none. */
    public static JSONObject parseObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Logger.error("DeepLinkParser: not a JSON object: " + e.getMessage());
            return null;
        }
    }

    /** The seamless authentication URL of the link's data ("url"), or null. */
    public static String getSeamlessUrl(JSONObject data) {
        String url = data.optString("url", null);
        return url != null && !url.isEmpty() ? url : null;
    }
}
