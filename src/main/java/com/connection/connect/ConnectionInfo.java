package com.connection.connect;

import atws.shared.app.CertificateProvider;

import java.security.cert.X509Certificate;

/**
 * Where a connection goes and how it went: host, port, TLS, the connect time and the certificate
 * the server presented.
 */
public class ConnectionInfo implements CertificateProvider {
    public final String host;
    public final int port;
    public final boolean secure;
    public volatile long connectTime;
    public volatile X509Certificate certificate;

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
    public String toString() {
        return host + ":" + port + (secure ? " (ssl)" : "");
    }
}
