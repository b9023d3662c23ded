package account;

import atws.shared.persistent.PersistentSettings;

/**
 * Whether the authenticator's recovery (LorvaViaRecoveryActivity) may be offered instead of a new
 * activation: an earlier activation of the authenticator is present on this device, and the user
 * has not declined the recovery dialog (unless askAgain). The engine that finds an earlier
 * activation is not in this program; the debug setting stands for it.
 */
public final class RecoveryPolicy {

    private RecoveryPolicy() {
    }

    public static boolean isRecoveryAllowed(boolean askAgain) {
        PersistentSettings settings = PersistentSettings.instance;
        if (settings == null || !settings.isLorvaViaSimulateLegacyLorvaviaPresent()) {
            return false;
        }
        return askAgain || !settings.isLorvaViaRecoveryDialogDeclined();
    }
}
