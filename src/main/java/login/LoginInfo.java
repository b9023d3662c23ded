package login;

import session.LoginSession;

/**
 * Who is logged in, for the screens that show it.
 */
public final class LoginInfo {
    private LoginInfo() {
    }

    /** The user of the current session; empty when nobody is logged in. */
    public static String userName() {
        LoginSession session = LoginSession.current;
        String name = session == null || LoginSession.isFailed(session) ? null : session.getUserName();
        return name == null ? "" : name;
    }
}
