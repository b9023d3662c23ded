package ibkeyflow;

import android.os.Bundle;

import atws.activity.lorvavia.LorvaViaHostFragment;
import atws.activity.lorvavia.enableuser.RecoveryEnableUserController;
import atws.shared.persistent.PersistentSettings;

import ibkeymodel.UuidRecoveryController;

/**
 * The controller of the recovery after the device id changed (LorvaViaUuidRecoveryActivity). Quit
 * records that the user declined it, so the login does not start it again
 * (LorvaViaFragmentController.startRecoveryIfNeeded).
 */
public class ChooserHolder extends RecoveryEnableUserController {

    public ChooserHolder(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int transactionId, Bundle arguments) {
        super(savedInstanceState, hostFragment, transactionId, arguments);
    }

    @Override
    public String getTransactionPrefix() {
        return UuidRecoveryController.TRANSACTION_PREFIX;
    }

    @Override
    public Object createModel() {
        return new UuidRecoveryController();
    }

    @Override
    public void onDismiss() {
        PersistentSettings settings = PersistentSettings.instance;
        if (settings != null) {
            settings.setLorvaViaUuidRecoveryDeclined(true);
        }
        super.onDismiss();
    }
}
