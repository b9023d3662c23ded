package atws.shared.auth;

import com.connection.auth2.AuthHandler;

/**
 * Keeps the last check of the server's certificate of the session's server; reset drops it when
 * the login's authentication starts over.
 */
public final class ADsaManager {
    private static volatile AuthHandler.TrustCheck s_lastCheck;

    private ADsaManager() {
    }

    public static void onTrustChecked(AuthHandler.TrustCheck check) {
        s_lastCheck = check;
    }

    public static void reset() {
        s_lastCheck = null;
    }
}
