/*
 * Container fragment for the Impact lens that creates an ImpLensWebAppFragment child from its own
 * arguments. Account selection comes from the inherited container.
 */
package atws.activity.melneno.restapiwebapp.lens.impact;

import atws.activity.melneno.restapiwebapp.lens.LensWebAppContainerWithAccountSelector;

public final class ImpLensContainerFragment extends LensWebAppContainerWithAccountSelector<ImpLensWebAppFragment<?>> {

    @Override
    public ImpLensWebAppFragment createChildFragment() {
        return ImpLensWebAppFragment.newInstance(getArguments());
    }

    @Override
    public String getFragmentName() {
        return "ImpLensContainerFragment";
    }
}
