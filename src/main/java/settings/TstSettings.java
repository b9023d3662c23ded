package settings;

import com.connection.auth2.MobileAuthParams;

import fingerprint.BiometricCallback;

/**
 * The state of the platform's device confirmation (TST: the token kept under the device's key
 * store and unlocked with a fingerprint or the PIN): who waits for the confirmation and the
 * authentication parameters of the connection.
 */
public class TstSettings {
    /** How long a TST key stays valid after it is made: 30 days. */
    public static long expiryMillis = 30L * 24 * 60 * 60 * 1000;

    public volatile BiometricCallback biometricCallback;
    public volatile MobileAuthParams authParams;

    public BiometricCallback getBiometricCallback() {
        return biometricCallback;
    }

    public void setBiometricCallback(BiometricCallback callback) {
        biometricCallback = callback;
    }

    public MobileAuthParams getAuthParams() {
        return authParams;
    }

    public void setAuthParams(MobileAuthParams params) {
        authParams = params;
    }
}
