package utils;

import control.ControlRegistry;

/**
 * The session as the order screens see it, read live: a restricted (read-only) session, and an
 * interactive login.
 */
public class EnvironmentState {

    public boolean isRestricted() {
        return ControlRegistry.getInstance().getSessionTracker().isRestricted();
    }

    public boolean isInteractive() {
        return ControlRegistry.isInteractiveLogin();
    }
}
