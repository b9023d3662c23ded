/*
 * Pairs LorvaViaCardPushPreAuthController with a PreauthorizeModel. createController2 passes this
 * fragment's own arguments, which are the bundle built by createArguments, to the controller along
 * with any saved state. That way, the bundle the activity sends is exactly what the controller
 * receives.
 */
package atws.activity.lorvavia.debitcard;

import android.os.Bundle;

import merchant.PreauthorizeModel;

import atws.activity.lorvavia.LorvaViaHostFragment;

import utils.Logger;

/**
 * Hosts LorvaViaCardPushPreAuthController. The argument layout is defined by the controller's
 * createArguments.
 */
public class LorvaViaCardPushPreAuthHostFragment extends LorvaViaHostFragment<LorvaViaCardPushPreAuthController, PreauthorizeModel> {

    public static Bundle createArguments(String msgText, String prn, String accountId, String auth) {
        return LorvaViaCardPushPreAuthController.createArguments(msgText, prn, accountId, auth);
    }

    @Override
    public LorvaViaCardPushPreAuthController createController2(Bundle savedInstanceState, int responsePanelContainerId) {
        Logger.info("LorvaViaCardPushPreAuthHostFragment.createController()");
        return new LorvaViaCardPushPreAuthController(savedInstanceState, this, responsePanelContainerId, getArguments());
    }
}
