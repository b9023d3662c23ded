/*
 * Lifecycle helper for Impact lens fragments that moves subscription release from the usual
 * release call to the hide hook.
 */
package atws.activity.melneno.restapiwebapp.lens.impact;

import atws.activity.base.ActivityCallbacks;
import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.shared.activity.base.ActivityMask;

public class Callbacks extends RestWebAppFragment.RestWebAppFragmentHelper {

    public Callbacks(ImpLensWebAppFragment fragment, ActivityCallbacks activityCallbacks, ActivityMask activityMask) {
        fragment.super(activityCallbacks, activityMask);
    }

    @Override
    public void releaseSubscription() {
        // nothing here; the subscription is released in onHideHook
    }

    @Override
    public void onHideHook() {
        // Calls the inherited release directly, because this class's own releaseSubscription does
        // nothing.
        super.releaseSubscription();
    }

}
