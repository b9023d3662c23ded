package atws.shared.app;

import android.app.Activity;

import app.attrs.AppContext;
import app.navigation.ActivityDialogs;

import control.ControlRegistry;
import control.LogoutOrigin;
import control.LogoutParams;
import control.LogoutReason;

import utils.Logger;

/**
 * Logs the session out: the login state resets, the connection closes with a logout and, when the
 * login screen comes next, the screen in front hands over to it.
 */
public class LogoutHandler {

    public static void logout(LogoutReason reason) {
        logout(reason, true, null);
    }

    /** toLogin: the login screen comes next; otherwise the caller opens what does. */
    public static void logout(LogoutReason reason, boolean toLogin, LogoutOrigin origin) {
        Logger.log("LogoutHandler.logout: " + reason + (origin != null ? " from " + origin : "") + (toLogin ? ", to the login screen" : ""), true);
        AppContext.getInstance().getLoginSubscription().resetLoginState();
        if (toLogin) {
            AutoLogoutMgr.onLogoutStarted();
        }
        ControlRegistry.getInstance().logoutAndDisconnect(new LogoutParams(true, false, true, false));
        TwsKeepForegroundService.stop(BaseApp.instance());
        Activity activity = ActivityDialogs.getCurrentActivity();
        if (toLogin && activity != null) {
            AutoLogoutMgr.handleLogout(activity);
        }
    }

    /** The user chose to log out. */
    public static void handle(LogoutReason reason) {
        logout(reason);
    }
}
