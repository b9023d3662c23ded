package atws.shared.app;

import java.security.cert.X509Certificate;

/**
 * Gives the certificate a secure connection's server presented; null without one.
 */
public interface CertificateProvider {
    X509Certificate getCertificate();
}
