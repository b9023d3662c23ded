package com.connection.connect;

/**
 * How the next connection behaves: whether a drop reconnects, and whether closing it logs out.
 * The dispatcher of the connection receives the same options.
 */
public class ConnectOptions {
    public final boolean reconnect;
    public final boolean logout;

    public ConnectOptions(boolean reconnect, boolean logout) {
        this.reconnect = reconnect;
        this.logout = logout;
    }

    public boolean reconnect() {
        return reconnect;
    }

    public boolean logout() {
        return logout;
    }

    public ConnectOptions dispatcherOptions() {
        return this;
    }

    @Override
    public String toString() {
        return "ConnectOptions[reconnect=" + reconnect + ", logout=" + logout + "]";
    }
}
