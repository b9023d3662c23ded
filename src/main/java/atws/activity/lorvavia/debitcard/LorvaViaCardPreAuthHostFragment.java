package atws.activity.lorvavia.debitcard;

import android.os.Bundle;

import atws.activity.lorvavia.LorvaViaHostFragment;

import merchant.PreauthorizeModel;

/**
 * Hosts the debit card pre-authorization (LorvaViaCardPreAuthController) of
 * LorvaViaCardPreAuthActivity.
 */
public class LorvaViaCardPreAuthHostFragment extends LorvaViaHostFragment<LorvaViaCardPreAuthController, PreauthorizeModel> {

    public static Bundle createArgs(String cardTransitionName, LorvaViaCardPreAuthController.LorvaViaCardPreAuthMode authMode) {
        return LorvaViaCardPreAuthController.createArguments(cardTransitionName, authMode);
    }

    @Override
    public LorvaViaCardPreAuthController createController2(Bundle savedInstanceState, int level) {
        return new LorvaViaCardPreAuthController(savedInstanceState, this, level, getArguments());
    }
}
