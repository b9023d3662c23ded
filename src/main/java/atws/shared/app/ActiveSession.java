package atws.shared.app;

import android.app.Activity;

import session.LoginSession;

/**
 * The session as a screen host sees it: the login that runs or ran, and the screen it shows on.
 */
public interface ActiveSession {

    /** The screen in front, or null. */
    Activity getActivity();

    /** The login succeeded: the steps after it run, then the main screen opens. */
    void onLoginSuccess(LoginSession session);
}
