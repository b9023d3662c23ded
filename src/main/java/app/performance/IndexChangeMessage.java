package app.performance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the performance details page another period index (1 the first): {"PRF":{"IDX":index}}.
 */
public final class IndexChangeMessage {
    private IndexChangeMessage() {
    }

    public static JSONObject create(int index) {
        try {
            return new JSONObject().put("PRF", new JSONObject().put("IDX", index));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
