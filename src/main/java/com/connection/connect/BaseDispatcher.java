package com.connection.connect;

import control.RetryPolicy;

import fix.message.ServerMessage;

/**
 * Takes the messages a connection receives and hands them on.
 */
public abstract class BaseDispatcher {
    public volatile RetryPolicy retryPolicy = RetryPolicy.NONE;

    /** Called on the connection's reader thread for each message received. */
    public abstract void onMessage(ServerMessage message);

    /** The message asking the server to move this session to a secure connection. */
    public abstract ConnectMessage secureConnectMessage();

    public void setRetryPolicy(RetryPolicy policy) {
        retryPolicy = policy;
    }

    public RetryPolicy retryPolicy() {
        return retryPolicy;
    }
}
