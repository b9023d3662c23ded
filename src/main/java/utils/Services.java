package utils;

import org.json.JSONException;
import org.json.JSONObject;

import atws.shared.app.BaseClient;

import control.LoginTelemetryDataHolder;

import session.LoginSession;

/**
 * What the sign-in steps outside the socket login (the OAuth/DH REST calls) hand to the rest of
 * the app: the session they establish, the authorization in progress and the attempt's telemetry.
 */
public final class Services {
    private static final Services CURRENT = new Services();

    private volatile String m_authorizationId;

    public static Services current() {
        return CURRENT;
    }

    /** The user whose session the sign-in establishes: the connection logs in as this user next. */
    public void setLoginSession(LoginSession session) {
        BaseClient.getInstance().saveSession(session);
    }

    /** The authorization the provider's page answers (the redirect back to the app names it). */
    public void setAuthorizationId(String authorizationId) {
        m_authorizationId = authorizationId;
    }

    public String authorizationId() {
        return m_authorizationId;
    }

    /** A new attempt's telemetry. */
    public LoginTelemetryDataHolder telemetryHolder() {
        return new LoginTelemetryDataHolder();
    }

    /** Sends the attempt's event to the usage events: success or not, and the service it went to. */
    public void postTelemetry(LoginTelemetryDataHolder holder, boolean success, String serviceUrl) {
        try {
            JSONObject event = holder.toJson().put("success", success).put("service", serviceUrl);
            Analytics.getInstance().sendEvent(event, "login");
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }
}
