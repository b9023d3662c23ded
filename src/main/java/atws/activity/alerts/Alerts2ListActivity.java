package atws.activity.alerts;

import atws.activity.base.FragmentHostActivity;

/** Hosts the alerts list (Alerts2ListFragment) with back navigation and without the navigation menu. */
public class Alerts2ListActivity extends FragmentHostActivity {

    @Override
    public Alerts2ListFragment createMainFragment() {
        return new Alerts2ListFragment();
    }

    @Override
    public boolean showNavigationMenu() {
        return false;
    }

    @Override
    public boolean useBackNavigation() {
        return true;
    }
}
