/*
 * Host fragment for customer verification. It builds a CustomerVerificationController from the
 * saved-state bundle, this fragment, the container id and the fragment's own arguments, and logs
 * each creation.
 */
package atws.activity.lorvavia.custverify;

import android.os.Bundle;

import atws.activity.lorvavia.LorvaViaHostFragment;

import controller.CustomerVerificationController;

import state.CustomerVerificationState;

import utils.Logger;

public class LorvaViaCustomerVerificationHostFragment extends LorvaViaHostFragment<CustomerVerificationController, CustomerVerificationState> {

    @Override
    public CustomerVerificationController createController2(Bundle bundle, int containerId) {
        Logger.log("LorvaViaCustomerVerificationHostFragment.initController()");
        return new CustomerVerificationController(bundle, this, containerId, getArguments());
    }
}
