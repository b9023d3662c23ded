package atws.shared.activity.base;

import android.app.Activity;

import atws.shared.app.BaseClient;

import session.LoginSession;

import utils.Logger;

/**
 * The paused session (the menu's "session paused" row): resuming logs in again with the session kept for re-login.
 */
public final class SessionHelper {

    private SessionHelper() {
    }

    /** Asks for the login again when the session isn't active, then runs done. */
    public static void resumeSession(Activity activity, Runnable done) {
        BaseClient client = BaseClient.instance();
        if (!client.isSessionActive()) {
            LoginSession session = client.getAuthListener().getLoginSession();
            if (session != null) {
                client.loginWithSession(session);
            } else {
                Logger.warning("SessionHelper: no session to resume in " + activity.getLocalClassName());
            }
        }
        done.run();
    }
}
