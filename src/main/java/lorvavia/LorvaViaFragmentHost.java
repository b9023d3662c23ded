package lorvavia;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import atws.activity.lorvavia.LorvaViaFragmentController;
import atws.activity.lorvavia.LorvaViaHostFragment;

/**
 * A controller whose flow is one fragment: createFragment's fragment is put in the host's
 * container on a fresh start; after recreation the fragment manager restores it.
 */
public abstract class LorvaViaFragmentHost extends LorvaViaFragmentController {

    private static final String FRAGMENT_TAG = "lorvavia.LorvaViaFragmentHost";

    public LorvaViaFragmentHost(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int containerId) {
        super(savedInstanceState, hostFragment, containerId);
        if (savedInstanceState == null || getChildManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getChildManager().beginTransaction().add(containerId, createFragment(), FRAGMENT_TAG).commit();
        }
    }

    public abstract Fragment createFragment();
}
