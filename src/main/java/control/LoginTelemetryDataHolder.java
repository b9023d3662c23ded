package control;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The telemetry of one login attempt: the error it ended with (if any) and the data of the
 * sign-in method it used (the OAuth part as JSON), as utils.Services posts it.
 */
public class LoginTelemetryDataHolder {
    private final long m_startTime = System.currentTimeMillis();
    private volatile String m_error;
    private volatile String m_oauthData;

    public void setError(String error) {
        m_error = error;
    }

    /** This attempt with the OAuth data (JSON) attached. */
    public LoginTelemetryDataHolder withOauthData(String oauthJson) {
        m_oauthData = oauthJson;
        return this;
    }

    /** The event: the attempt's duration, its error and the OAuth data. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("duration_ms", System.currentTimeMillis() - m_startTime);
        if (m_error != null) {
            json.put("error", m_error);
        }
        if (m_oauthData != null) {
            json.put("oauth", new JSONObject(m_oauthData));
        }
        return json;
    }
}
