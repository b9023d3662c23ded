package permissions;

import session.LoginSession;

/**
 * What a login session is allowed: a session that really logged in (not a failed or cancelled
 * login) works with the host.
 */
public final class SessionPermissions {
    private SessionPermissions() {
    }

    public static boolean isPermitted(LoginSession session) {
        return !LoginSession.isFailed(session);
    }
}
