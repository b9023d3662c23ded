package com.connection.connect;

import atws.shared.app.CertificateProvider;

import com.connection.auth2.AuthHandler;

import java.security.cert.X509Certificate;

/**
 * Where a connection goes and how it went: host, port, TLS, the connect time and the certificate
 * the server presented, and whether it was trusted.
 */
public class ConnectionInfo implements CertificateProvider, AuthHandler.TrustCheck {
    public final String host;
    public final int port;
    public final boolean secure;
    public volatile long connectTime;
    public volatile X509Certificate certificate;
    public volatile boolean keyStoreLoaded;
    public volatile boolean trusted;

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
    public X509Certificate getCertificate() {
        return certificate;
    }

    @Override
    public boolean isKeyStoreLoaded() {
        return keyStoreLoaded;
    }

    @Override
    public boolean isTrusted() {
        return trusted;
    }

    @Override
    public String toString() {
        return host + ":" + port + (secure ? " (ssl)" : "");
    }
}
