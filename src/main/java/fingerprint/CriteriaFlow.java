package fingerprint;

import android.content.Context;
import android.os.Handler;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import javax.crypto.Cipher;

/**
 * The device's fingerprint reader (AndroidX FingerprintManagerCompat): whether it is there and has a finger enrolled,
 * and one authentication that reports to an AuthCallback.
 */
public class CriteriaFlow {
    private final FingerprintManagerCompat m_manager;

    private CriteriaFlow(FingerprintManagerCompat manager) {
        m_manager = manager;
    }

    public static CriteriaFlow create(Context context) {
        return new CriteriaFlow(FingerprintManagerCompat.from(context));
    }

    public boolean isHardwareDetected() {
        return m_manager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return m_manager.hasEnrolledFingerprints();
    }

    public void authenticate(CryptoWrapper crypto, int flags, CancellationSignal cancel, AuthCallback callback, Handler handler) {
        m_manager.authenticate(crypto, flags, cancel, callback, handler);
    }

    /** The cipher an authentication unlocks (none: the confirmation alone is asked for). */
    public static class CryptoWrapper extends FingerprintManagerCompat.CryptoObject {
        public CryptoWrapper(Cipher cipher) {
            super(cipher);
        }
    }

    /** A successful authentication. */
    public static class AuthResult {
        private final FingerprintManagerCompat.AuthenticationResult m_result;

        AuthResult(FingerprintManagerCompat.AuthenticationResult result) {
            m_result = result;
        }

        public FingerprintManagerCompat.CryptoObject getCryptoObject() {
            return m_result.getCryptoObject();
        }
    }

    /** The outcome of an authentication; a success comes as an AuthResult. */
    public abstract static class AuthCallback extends FingerprintManagerCompat.AuthenticationCallback {
        @Override
        public final void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            onAuthenticationSucceeded(new AuthResult(result));
        }

        public void onAuthenticationSucceeded(AuthResult result) {
        }
    }
}
