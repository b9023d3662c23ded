package com.connection.connect;

/**
 * Where a connection goes and how it went: host, port, TLS and the connect time.
 */
public class ConnectionInfo {
    public final String host;
    public final int port;
    public final boolean secure;
    public volatile long connectTime;

    public ConnectionInfo(String host, int port, boolean secure) {
        this.host = host;
        this.port = port;
        this.secure = secure;
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    public boolean isSecure() {
        return secure;
    }

    public long connectTime() {
        return connectTime;
    }

    @Override
    public String toString() {
        return host + ":" + port + (secure ? " (ssl)" : "");
    }
}
