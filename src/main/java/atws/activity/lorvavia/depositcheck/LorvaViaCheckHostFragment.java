/*
 * Hosts the check deposit flow: it builds start arguments and creates a LorvaViaCheckController
 * from the given args, this host, the request id and this fragment's own arguments.
 */
package atws.activity.lorvavia.depositcheck;

import ibkeyflow.LorvaViaCheckListener;

import android.os.Bundle;

import atws.activity.lorvavia.LorvaViaHostFragment;

public class LorvaViaCheckHostFragment extends LorvaViaHostFragment<LorvaViaCheckController, LorvaViaCheckListener> {

    public static Bundle createArguments(boolean autoStart) {
        return LorvaViaCheckController.createArguments(autoStart);
    }

    @Override
    public LorvaViaCheckController createController2(Bundle args, int requestId) {
        return new LorvaViaCheckController(args, this, requestId, getArguments());
    }
}
