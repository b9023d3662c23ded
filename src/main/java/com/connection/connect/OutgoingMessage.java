package com.connection.connect;

/**
 * A tag=value message written by the client; FixMessage is the implementation.
 */
public interface OutgoingMessage extends ConnectMessage {
    String getMessageId();

    /** Admin messages (heartbeat, test request, logout) keep going while the dispatcher is suspended. */
    boolean isAdminMessage();
}
