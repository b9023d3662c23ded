package atws.activity.lorvavia.enableuser;

import android.os.Bundle;

import androidx.annotation.Nullable;

import atws.activity.lorvavia.LorvaViaHostFragment;

import ibkeymodel.AccountInfo;

/**
 * Hosts the activation flow (LorvaViaEnableUserController) of LorvaViaEnableUserActivity.
 */
public class LorvaViaEnableUserHostFragment extends LorvaViaHostFragment<LorvaViaEnableUserController, AccountInfo> {

    public static Bundle createStreamlineArguments(boolean isCca) {
        return LorvaViaEnableUserController.createArguments(true, isCca);
    }

    @Override
    public LorvaViaEnableUserController createController2(@Nullable Bundle savedInstanceState, int dialogId) {
        return new LorvaViaEnableUserController(savedInstanceState, this, dialogId, getArguments());
    }
}
