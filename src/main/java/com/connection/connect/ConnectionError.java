package com.connection.connect;

/**
 * Why a connection ended. The code tells who ended it; willReconnect says whether a new connect
 * should follow.
 */
public class ConnectionError {
    /** Closed by this client (a disconnect call or a missed ping). */
    public static final int CLIENT_CLOSE = 1;
    /** The server closed the socket. */
    public static final int SERVER_DROP = 2;
    /** The socket could not be opened. */
    public static final int CONNECT_FAILED = 3;
    /** The server ended the session with a logout. */
    public static final int FORCED_CLOSE = 4;
    /** No connection within the connect timeout. */
    public static final int TIMEOUT = 5;
    /** Logout asked by the user. */
    public static final int LOGOUT = 6;
    /** The server's certificate is not trusted (ConnectionInfo.getCertificate holds it). */
    public static final int UNTRUSTED_CERTIFICATE = 7;

    public final Throwable cause;
    public final String reason;
    public final int code;
    public boolean showMessage = true;
    public boolean allowReconnect = true;

    public ConnectionError(Throwable cause, String reason, int code) {
        this.cause = cause;
        this.reason = reason;
        this.code = code;
    }

    public int code() {
        return code;
    }

    public String reason() {
        return reason;
    }

    public boolean hasReason() {
        return reason != null && !reason.isEmpty();
    }

    public boolean isServerDrop() {
        return code == SERVER_DROP || code == FORCED_CLOSE;
    }

    public boolean isUserInitiated() {
        return code == LOGOUT;
    }

    /**
     * A forced close, a logout or an untrusted certificate never reconnects, nor does an error
     * whose reconnect was disallowed.
     */
    public boolean willReconnect() {
        return allowReconnect && code != FORCED_CLOSE && code != LOGOUT && code != UNTRUSTED_CERTIFICATE;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setAllowReconnect(boolean allowReconnect) {
        this.allowReconnect = allowReconnect;
    }

    @Override
    public String toString() {
        return "ConnectionError[code=" + code + ", reason=" + reason + (cause != null ? ", cause=" + cause : "") + "]";
    }
}
