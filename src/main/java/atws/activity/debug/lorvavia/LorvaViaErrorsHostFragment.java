/*
 * Host fragment, with AccountInfo as its model type, whose controller factory builds a
 * LorvaViaErrorsController and passes the restore bundle, this host and the container id
 * unchanged.
 */
package atws.activity.debug.lorvavia;

import android.os.Bundle;

import atws.activity.lorvavia.LorvaViaHostFragment;

import ibkeymodel.AccountInfo;

public class LorvaViaErrorsHostFragment extends LorvaViaHostFragment<LorvaViaErrorsController, AccountInfo> {

    @Override
    public LorvaViaErrorsController createController2(Bundle restoreBundle, int containerId) {
        return new LorvaViaErrorsController(restoreBundle, this, containerId);
    }

}
