package com.connection.connect;

import common.HostAddress;

/**
 * What one connect uses: the server address (from the host setting, or the server's redirect),
 * TLS, and whether it is a retry of a connect that was dropped.
 */
public class ConnectParams {
    public final HostAddress address;
    public final boolean ssl;
    public final boolean retry;
    public final long connectTimeoutMs;
    public final String redirectUrl;

    public ConnectParams(HostAddress address, boolean ssl, boolean retry, long connectTimeoutMs) {
        this(address, ssl, retry, connectTimeoutMs, null);
    }

    /** redirectUrl: the redirect host that gave the address, or null. */
    public ConnectParams(HostAddress address, boolean ssl, boolean retry, long connectTimeoutMs, String redirectUrl) {
        this.address = address;
        this.ssl = ssl;
        this.retry = retry;
        this.connectTimeoutMs = connectTimeoutMs;
        this.redirectUrl = redirectUrl;
    }

    public HostAddress address() {
        return address;
    }

    public boolean isSsl() {
        return ssl;
    }

    public boolean isRetry() {
        return retry;
    }

    public long connectTimeoutMs() {
        return connectTimeoutMs;
    }

    public boolean isRedirect() {
        return redirectUrl != null;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    /** The same connect, marked as a retry. */
    public ConnectParams asRetry() {
        return new ConnectParams(address, ssl, true, connectTimeoutMs, redirectUrl);
    }

    @Override
    public String toString() {
        return "ConnectParams[" + address + (ssl ? ", ssl" : "") + (retry ? ", retry" : "") + "]";
    }
}
