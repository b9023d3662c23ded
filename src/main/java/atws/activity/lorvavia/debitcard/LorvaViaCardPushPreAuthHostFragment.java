package atws.activity.lorvavia.debitcard;

import android.os.Bundle;

import app.lorvavia.merchant.CpMerchantListRequest;

import atws.activity.lorvavia.LorvaViaHostFragment;

import utils.Logger;

/**
 * Hosts LorvaViaCardPushPreAuthController. The argument layout is defined by the controller's
 * createArguments.
 */
public class LorvaViaCardPushPreAuthHostFragment extends LorvaViaHostFragment<LorvaViaCardPushPreAuthController, CpMerchantListRequest> {

    public static Bundle createArguments(String msgText, String prn, String accountId, String auth) {
        return LorvaViaCardPushPreAuthController.createArguments(msgText, prn, accountId, auth);
    }

    @Override
    public LorvaViaCardPushPreAuthController createController(Bundle savedInstanceState, int responsePanelContainerId) {
        Logger.info("LorvaViaCardPushPreAuthHostFragment.createController()");
        return new LorvaViaCardPushPreAuthController(savedInstanceState, this, responsePanelContainerId, getArguments());
    }
}
