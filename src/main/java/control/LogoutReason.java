package control;

/**
 * Why the session logs out.
 */
public enum LogoutReason {
    /** The user chose to log out. */
    USER,
    /** The user goes to the login screen (to log in again, maybe otherwise). */
    LOGIN,
    /** The user goes to sign up. */
    SIGN_UP,
    /** The session can't go on. */
    FATAL_ERROR,
    /** The server's certificate changed: the session starts again with the new trust. */
    SSL_CERTIFICATE
}
