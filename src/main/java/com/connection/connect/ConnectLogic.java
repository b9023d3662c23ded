package com.connection.connect;

/**
 * Decides where the next connect goes and how soon a dropped connection is tried again.
 */
public interface ConnectLogic {
    /** The parameters of the next connect, from the host setting. */
    ConnectParams connectParams(long connectTimeoutMs);

    /** Milliseconds to wait before the next reconnect; grows with each attempt. */
    long nextReconnectDelay();

    /** Starts the reconnect sequence again from its first, shortest delay. */
    void resetReconnect();
}
