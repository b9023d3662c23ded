package auth;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import atws.shared.auth.token.FingerprintAuthDialogFragment;
import atws.shared.auth.token.PinAuthDialogFragment;
import atws.shared.auth.token.TstBaseFragment;

import fingerprint.BiometricCallback;

/**
 * Starts a confirmation of the user in a dialog (fingerprint, or the device's PIN) and has its outcome reported to the
 * given callback under the callback's request id.
 */
public class AuthController {
    private final FragmentManager m_fragmentManager;
    private final BiometricCallback m_callback;

    public AuthController(FragmentManager fragmentManager, BiometricCallback callback) {
        m_fragmentManager = fragmentManager;
        m_callback = callback;
    }

    public void startFingerprint() {
        show(new FingerprintAuthDialogFragment(), "atws.auth.fingerprint");
    }

    public void startPin() {
        show(new PinAuthDialogFragment(), "atws.auth.pin");
    }

    /** The dialogs read the callback from the platform's TST settings and the request id from their arguments. */
    private void show(TstBaseFragment dialog, String tag) {
        TstBaseFragment.getTstSettings().setBiometricCallback(m_callback);
        Bundle args = new Bundle();
        args.putLong("atws.uid", m_callback.getRequestId());
        dialog.setArguments(args);
        dialog.show(m_fragmentManager, tag);
    }
}
