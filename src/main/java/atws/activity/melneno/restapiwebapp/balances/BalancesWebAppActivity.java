/*
 * Shows balances by making a balances container fragment, given the intent's extras as arguments,
 * its main fragment.
 */
package atws.activity.melneno.restapiwebapp.balances;

import atws.activity.melneno.restapiwebapp.RestWebAppActivity;

public class BalancesWebAppActivity extends RestWebAppActivity {
    @Override
    public BalancesContainerFragment createMainFragment() {
        BalancesContainerFragment fragment = new BalancesContainerFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
