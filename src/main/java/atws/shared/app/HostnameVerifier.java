package atws.shared.app;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

/**
 * The pins of a server certificate, as a user compares them before trusting it: the SHA-256 of
 * the certificate's public key (its SubjectPublicKeyInfo), in the "sha256/&lt;base64&gt;" form.
 */
public final class HostnameVerifier {

    private HostnameVerifier() {
    }

    public static String[] getPins(X509Certificate certificate) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded());
            return new String[]{"sha256/" + Base64.encodeToString(digest, Base64.NO_WRAP)};
        } catch (NoSuchAlgorithmException e) {
            return new String[0];
        }
    }
}
