/*
 * Hosts the account screen and changes its behavior depending on whether it is open in the root:
 * outside the root it is transparent and disabled, uses the second header layout, and its
 * navigation button acts as back instead of opening the menu. Config items come from the main
 * fragment, which createMainFragment makes an AccountFragment so the cast in getConfigItems holds.
 */
package atws.activity.account;

import android.view.View;

import atws.activity.base.BaseMarker;
import atws.activity.base.FragmentHostActivity;
import atws.activity.base.GatedHook;
import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.configmenu.ConfigMenuListener;

import java.util.List;

public class AccountActivity extends FragmentHostActivity implements BaseMarker, ConfigMenuListener, GatedHook {

    public boolean hasNavigationMenu() {
        return true;
    }

    @Override
    public boolean isTransparent() {
        return !isOpenInRoot();
    }

    @Override
    public List getConfigItems() {
        return ((AccountFragment) getMainFragment()).getConfigItems();
    }

    @Override
    public boolean isEnabled() {
        return isOpenInRoot();
    }

    @Override
    public int getHeaderLayoutRes() {
        return isOpenInRoot() ? 2131625682 : 2131625685;
    }

    @Override
    public void onNavMenuClick(View v) {
        if (isOpenInRoot()) {
            super.onNavMenuClick(v);
        } else {
            onBackPressed();
        }
    }

    @Override
    public ActivityCallbacks createMainFragment() {
        AccountFragment fragment = new AccountFragment();
        // The fragment gets the launching intent's extras as its arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
