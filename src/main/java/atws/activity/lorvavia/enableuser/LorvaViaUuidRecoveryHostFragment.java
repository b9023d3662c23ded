/*
 * Host fragment whose controller is a ChooserHolder, built from the saved state, this fragment,
 * the dialog id and the fragment arguments that carry the fallback flag.
 */
package atws.activity.lorvavia.enableuser;

import android.os.Bundle;

import androidx.annotation.Nullable;

import atws.activity.lorvavia.LorvaViaHostFragment;

import ibkeymodel.UuidRecoveryController;

import ibkeyflow.ChooserHolder;

public class LorvaViaUuidRecoveryHostFragment extends LorvaViaHostFragment<ChooserHolder, UuidRecoveryController> {

    /**
     * Builds the same bundle as LorvaViaRecoveryHostFragment.createArguments.
     */
    public static Bundle createArguments(boolean isAndroid14FallbackMode) {
        return RecoveryEnableUserController.createFallbackArguments(isAndroid14FallbackMode);
    }

    @Override
    public ChooserHolder createController2(@Nullable Bundle savedInstanceState, int dialogId) {
        // The arguments come from the intent extra that LorvaViaUuidRecoveryActivity copied into
        // this fragment.
        final ChooserHolder res = new ChooserHolder(savedInstanceState, this, dialogId, getArguments());
        return res;
    }

}
