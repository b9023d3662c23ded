/*
 * Container for the balances web app: it returns allocation mask 4 to its account-selector base
 * and creates its balances child from its own arguments.
 */
package atws.activity.melneno.restapiwebapp.balances;

import atws.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;

public class BalancesContainerFragment extends
        ContainerForWebAppWithAccountSelector<BalancesWebAppFragment> {

    @Override
    public long getAllocationMask() {
        return 4L;
    }

    @Override
    public BalancesWebAppFragment createChildFragment() {
        return BalancesWebAppFragment.newInstance(getArguments());
    }
}
