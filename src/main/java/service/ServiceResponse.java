package service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of a CQE service (core.CoreHolder): a text or message to show (HTML), a link with its caption, a
 * disclaimer, and what the screen may do next (no resolution, no explanation, don't retry).
 */
public class ServiceResponse {
    private final JSONObject m_json;

    public ServiceResponse(JSONObject json) {
        m_json = json;
    }

    public static ServiceResponse parse(String json) throws JSONException {
        return new ServiceResponse(new JSONObject(json));
    }

    public String getText() { return m_json.optString("text", null); }
    public String message() { return m_json.optString("message", getText()); }
    public String link() { return m_json.optString("link", null); }
    public String linkCaption() { return m_json.optString("link_caption", null); }
    public String getDisclaimer() { return m_json.optString("disclaimer", null); }
    public boolean noResolution() { return m_json.optBoolean("no_resolution"); }
    public boolean noExplanation() { return m_json.optBoolean("no_explanation"); }
    public boolean dontRetry() { return m_json.optBoolean("dont_retry"); }

    @Override
    public String toString() {
        return m_json.toString();
    }
}
