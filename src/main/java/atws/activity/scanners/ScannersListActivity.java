/*
 * Hosts ScannersListFragment and changes its chrome depending on isOpenInRoot. Opened at the root,
 * it is opaque and enabled, uses the root header and lets the base class handle the navigation
 * button. Opened anywhere else, it is transparent, uses the other header and treats navigation as
 * back. Drawer items and config menu items both come from the fragment's page config items.
 */
package atws.activity.scanners;

import android.view.View;

import atws.activity.base.BaseMarker;
import atws.activity.base.FragmentHostActivity;
import atws.activity.base.GatedHook;
import atws.shared.activity.configmenu.ConfigMenuListener;

import java.util.List;

public class ScannersListActivity extends FragmentHostActivity implements BaseMarker, ConfigMenuListener, GatedHook {
    @Override
    public ScannersListFragment createMainFragment() {
        return new ScannersListFragment();
    }

    public boolean hasCustomToolbar() {
        return true;
    }

    @Override
    public boolean isTransparent() {
        return !isOpenInRoot();
    }

    @Override
    public List getDrawerItems() {
        // Casts the main fragment, so createMainFragment must keep returning a
        // ScannersListFragment.
        return ((ScannersListFragment) getMainFragment()).getPageConfigItems();
    }

    @Override
    public List getConfigItems() {
        return getDrawerItems();
    }

    @Override
    public boolean isEnabled() {
        return isOpenInRoot();
    }

    @Override
    public int getHeaderLayoutRes() {
        return isOpenInRoot() ? 2131625644 : 2131625648;
    }

    @Override
    public void onNavMenuClick(View targetView) {
        if (isOpenInRoot()) {
            super.onNavMenuClick(targetView);
        } else {
            onBackPressed();
        }
    }

}
