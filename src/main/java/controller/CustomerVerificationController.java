package controller;

import android.os.Bundle;

import atws.activity.lorvavia.LorvaViaFragmentController;
import atws.activity.lorvavia.LorvaViaHostFragment;
import atws.app.R;
import atws.lorvavia.LorvaViaError;

import resources.ResourceStrings;

import state.CustomerVerificationState;

/**
 * The authenticator's customer verification (LorvaViaCustomerVerificationHostFragment). Its pages
 * and checks are the authenticator engine's, which is not in this program: the flow shows that it
 * is not available, as the other flows do for the engine's work.
 */
public class CustomerVerificationController extends LorvaViaFragmentController {

    public CustomerVerificationController(Bundle savedInstanceState, LorvaViaHostFragment host, int containerId, Bundle args) {
        super(savedInstanceState, host, containerId, args);
    }

    @Override
    public String getTransactionPrefix() {
        return CustomerVerificationState.TRANSACTION_PREFIX;
    }

    @Override
    public Object createModel() {
        return new CustomerVerificationState();
    }

    @Override
    public void onResumeHost() {
        if (getChildManager().findFragmentById(getTransactionId()) == null) {
            handleError(new LorvaViaError(0, ResourceStrings.getString(R.string.NOT_AVAILABLE)));
        }
    }
}
