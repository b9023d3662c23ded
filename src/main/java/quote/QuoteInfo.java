package quote;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * The quote info and permission descriptor that the server sends as a web app descriptor file
 * (quote_info.json, see melneno.WebAppDescriptorsMetaData.QUOTE_INFO): kept parsed for the session.
 */
public class QuoteInfo {
    private static volatile QuoteInfo s_instance;

    private final JSONObject m_descriptor;

    public QuoteInfo(String json) throws JSONException {
        m_descriptor = new JSONObject(json);
    }

    /**
     * Malformed content is only logged: the previous descriptor is kept, or none when this is the
     * first call.
     */
    public static void initialize(String json) {
        try {
            s_instance = new QuoteInfo(json);
        } catch (JSONException e) {
            Logger.error("QuoteInfo.initialize failed", e);
        }
    }
}
