package atws.shared.auth.biometric;

import android.app.Activity;

import fingerprint.BiometricCallback;

/**
 * The device's biometric unlock for a screen: the activity that shows the system prompt, where the
 * result goes (the callback), and which authenticators may confirm the user.
 */
public class IbBiometricManager {

    /** Which of the device's authenticators may confirm the user. */
    public enum AUTHENITATORS_TO_USE {
        /** A biometric (fingerprint, face) only. */
        BIOMETRY_ONLY,
        /** A biometric or the device's own PIN, pattern or password. */
        BIOMETRY_OR_DEVICE_CREDENTIAL
    }

    private final Activity m_activity;
    private final BiometricCallback m_callback;
    private final AUTHENITATORS_TO_USE m_authenticators;

    public IbBiometricManager(Activity activity, BiometricCallback callback, AUTHENITATORS_TO_USE authenticators) {
        m_activity = activity;
        m_callback = callback;
        m_authenticators = authenticators;
    }
}
