/*
 * Binds the change PIN controller and model types to the generic host and builds the controller
 * with the host's saved state and transaction id.
 */
package atws.activity.lorvavia.changepin;

import android.os.Bundle;

import atws.activity.lorvavia.LorvaViaHostFragment;

import ibkeymodel.LorvaViaChangePinModel;

/**
 * Host fragment for the change PIN flow.
 */
public class LorvaViaChangePinHostFragment extends LorvaViaHostFragment<LorvaViaChangePinController, LorvaViaChangePinModel> {

  @Override
  public LorvaViaChangePinController createController2(Bundle savedInstanceState, int transactionId) {
    return new LorvaViaChangePinController(savedInstanceState, this, transactionId);
  }

}
