/*
 * Container fragment for the Fin lens that builds its FinLensWebAppFragment child from the
 * container's own arguments, so launch extras reach the child.
 */
package atws.activity.melneno.restapiwebapp.lens.fin;

import atws.activity.melneno.restapiwebapp.lens.LensWebAppContainerWithAccountSelector;

public final class FinLensContainerFragment extends LensWebAppContainerWithAccountSelector<FinLensWebAppFragment> {
    @Override
    public FinLensWebAppFragment createChildFragment() {
        return FinLensWebAppFragment.newInstance(getArguments());
    }

    @Override
    public String getFragmentName() {
        return "FinLensContainerFragment";
    }
}
