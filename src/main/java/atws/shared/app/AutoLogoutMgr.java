package atws.shared.app;

import android.app.Activity;
import android.content.Intent;

import app.navigation.ServiceLocator;

import utils.Logger;

/**
 * A logout of the session, from its start until the login (or welcome) screen is up again: while
 * it runs, screens that come to the front hand over to the login screen instead of showing the
 * ended session.
 */
public class AutoLogoutMgr {

    private static volatile boolean s_logoutInProgress;

    /** LogoutHandler started a logout. */
    public static void onLogoutStarted() {
        s_logoutInProgress = true;
    }

    public static boolean isLogoutInProgress() {
        return s_logoutInProgress;
    }

    /** The login screen is up: a logout that ran is complete. */
    public static void start() {
        finished("login screen");
    }

    public static void onWelcomeShown() {
        finished("welcome screen");
    }

    /** A screen of the ended session came to the front: the login screen replaces it. */
    public static void handleLogout(Activity activity) {
        Intent intent = new Intent(activity, ServiceLocator.instance().loginActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private static void finished(String where) {
        if (s_logoutInProgress) {
            s_logoutInProgress = false;
            Logger.log("AutoLogoutMgr: logout complete, " + where + " shown", true);
        }
    }
}
