package fingerprint;

/**
 * Where a confirmation of the user (fingerprint or the device's PIN) reports, for the request uid.
 */
public interface BiometricCallback {
    void onAuthSucceeded(long uid);

    void onPinSucceeded(long uid);

    /** reasonId: the system's error code, or Integer.MAX_VALUE for the app's own errors. */
    void onAuthFailed(int reasonId, String message, long uid, boolean continueAuth);
}
