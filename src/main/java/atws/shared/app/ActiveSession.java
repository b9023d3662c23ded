package atws.shared.app;

import android.app.Activity;

import login.LoginProcessor;

import session.LoginSession;

/**
 * The session as a screen host sees it: the login that runs or ran, and the screen it shows on.
 */
public interface ActiveSession {

    /** The screen in front, or null. */
    Activity getActivity();

    /** The login succeeded: the steps after it run, then the main screen opens. */
    void onLoginSuccess(LoginSession session);

    /** The user goes on without the second factor: the login runs again with read-only access. */
    void loginReadOnly();

    /** The session's bulletins. */
    atws.shared.bulletin.BulletinStore getBulletinStore();

    /** The user's side of the session: the server's policies for the user. */
    AccountInfo getAccountInfo();

    interface AccountInfo {
        Policies getPolicies();
    }

    /** What the server lets the session's user receive. */
    interface Policies {
        boolean isBulletinDisabled();
    }

    /** Runs the task on the main thread. */
    default void runOnUiThread(Runnable task) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(task);
    }

    /** What the login in progress holds between its steps (second factor, certificate), or null: none here. */
    default LoginProcessor getLoginProcessor() {
        return null;
    }

    /** The user's credentials of the last login, to log in with again. */
    default LoginSession getLoginParams() {
        return app.navigation.AppState.instance().getAuthListener().getLoginSession();
    }
}
