/*
 * Account-selector container for lens web apps whose selector can be turned off through the
 * fragment arguments. When the chooser flag is absent it defaults to enabled.
 */
package atws.activity.melneno.restapiwebapp.lens;

import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;

public abstract class LensWebAppContainerWithAccountSelector<ChildFragmentType extends RestWebAppFragment<?>> extends ContainerForWebAppWithAccountSelector<ChildFragmentType> {

    @Override
    public boolean isSelectorEnabled2() {
        return requireArguments().getBoolean("atws.account.chooser_enabled", true);
    }
}
