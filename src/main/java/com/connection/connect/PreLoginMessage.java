package com.connection.connect;

/**
 * Marks a message that may go out before login completes (the login messages themselves).
 */
public interface PreLoginMessage extends ConnectMessage {
}
