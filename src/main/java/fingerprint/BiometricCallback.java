package fingerprint;

/**
 * Where a confirmation of the user (fingerprint or the device's PIN) reports, for the request uid (the request id the
 * confirmation was started with). The confirmation dialogs report through the default methods.
 */
public interface BiometricCallback {
    void onFingerprintAuthSucceeded(long uid);

    void onPinAuthSucceeded(long uid);

    /** message: the system's or the app's error text; continueAuth: whether the confirmation may go on. */
    void onAuthError(String message, long uid, boolean continueAuth);

    /** The id a confirmation is started with and reported under. */
    long getRequestId();

    default void onAuthSucceeded(long uid) {
        onFingerprintAuthSucceeded(uid);
    }

    default void onPinSucceeded(long uid) {
        onPinAuthSucceeded(uid);
    }

    /** reasonId: the system's error code, or Integer.MAX_VALUE for the app's own errors. */
    default void onAuthFailed(int reasonId, String message, long uid, boolean continueAuth) {
        onAuthError(message, uid, continueAuth);
    }
}
