/*
 * Container fragment with an account selector whose child is a markets web app fragment; the child
 * gets the container's own arguments, so launch extras pass straight down.
 */
package atws.activity.melneno.restapiwebapp.markets;

import atws.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;

public final class MarketsWebAppContainerFragment extends ContainerForWebAppWithAccountSelector<MarketsWebAppFragment> {
    @Override
    public MarketsWebAppFragment createChildFragment() {
        MarketsWebAppFragment mainFragment = new MarketsWebAppFragment();
        mainFragment.setArguments(getArguments());
        return mainFragment;
    }
}
