/*
 * Host fragment whose controller is a LorvaViaRecoveryController, built from the saved state, this
 * fragment, the dialog id and the fragment arguments that carry the fallback flag.
 */
package atws.activity.lorvavia.enableuser;

import android.os.Bundle;

import androidx.annotation.Nullable;

import atws.activity.lorvavia.LorvaViaHostFragment;

import ibkeymodel.RecoveryController;

public class LorvaViaRecoveryHostFragment extends LorvaViaHostFragment<LorvaViaRecoveryController, RecoveryController> {

    /**
     * Builds the same bundle as LorvaViaUuidRecoveryHostFragment.createArguments.
     */
    public static Bundle createArguments(boolean isAndroid14FallbackMode) {
        return RecoveryEnableUserController.createFallbackArguments(isAndroid14FallbackMode);
    }

    @Override
    public LorvaViaRecoveryController createController2(@Nullable Bundle savedInstanceState, int dialogId) {
        // Passing getArguments lets the controller see the fallback bundle that the activity
        // copied from its intent.
        final LorvaViaRecoveryController res = new LorvaViaRecoveryController(savedInstanceState, this, dialogId, getArguments());
        return res;
    }
}
