package atws.activity.lorvavia.enableuser;

import android.os.Bundle;

import atws.activity.lorvavia.LorvaViaHostFragment;

/**
 * The controller of LorvaViaRecoveryActivity: the recovery that the SMS prompt and the settings
 * offer when recovery is allowed (account.RecoveryPolicy).
 */
public class LorvaViaRecoveryController extends RecoveryEnableUserController {

    public LorvaViaRecoveryController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int transactionId, Bundle arguments) {
        super(savedInstanceState, hostFragment, transactionId, arguments);
    }
}
