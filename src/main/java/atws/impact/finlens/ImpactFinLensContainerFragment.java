/*
 * Container fragment whose child is the fin lens web app, created from this container's own
 * arguments inside the account-selector container.
 */
package atws.impact.finlens;

import atws.activity.melneno.restapiwebapp.lens.fin.FinLensWebAppFragment;
import atws.impact.lens.ImpactContainerForWebAppWithAccountSelector;

public class ImpactFinLensContainerFragment extends ImpactContainerForWebAppWithAccountSelector<FinLensWebAppFragment> {

    @Override
    public FinLensWebAppFragment createChildFragment() {
        return FinLensWebAppFragment.newInstance(getArguments());
    }
}
