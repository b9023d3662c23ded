package com.connection.connect;

import com.connection.auth2.AuthMessage;

/**
 * Connection events, in the order they happen: onConnected, the auth challenge of the login
 * (onAuthMessage), server notices (onMessage), and finally onDisconnected.
 */
public interface ConnectListener {
    void onConnected(long connectTime, boolean secure);

    void onDisconnected(ConnectionError error, Connection connection);

    /** The server closed the session for good (it sent a logout). */
    void onForcedClose();

    void onAuthMessage(AuthMessage message);

    /** A text the server sends for the user. */
    void onMessage(String message);

    /** The connect did not complete within the connect timeout. */
    void onTimeout();

    boolean isActive();

    void log(String message);
}
