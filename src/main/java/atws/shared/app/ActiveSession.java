package atws.shared.app;

import android.app.Activity;

/**
 * The session as a screen host sees it: the login that runs or ran, and the screen it shows on.
 */
public interface ActiveSession {

    /** The screen in front, or null. */
    Activity getActivity();
}
