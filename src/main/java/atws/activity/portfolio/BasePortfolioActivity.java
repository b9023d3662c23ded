/*
 * Hosts the portfolio screen as a fragment activity with the nav menu, tooltips and search button
 * turned on, and passes several decisions to its main fragment, cast to
 * BasePortfolioContainerFragment. Whether the activity counts as enabled depends on whether it was
 * opened in the root. That choice picks the header resource and decides whether the nav-menu
 * button goes back or opens the menu. Page-availability checks, window-focus changes and the
 * search click listener all go through the main fragment.
 */
package atws.activity.portfolio;

import android.view.View;

import atws.activity.base.ContextProvider;
import atws.activity.base.FragmentHostActivity;
import atws.activity.base.GatedHook;
import atws.shared.activity.configmenu.ConfigMenuListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePortfolioActivity extends FragmentHostActivity implements GatedHook, ContextProvider, ConfigMenuListener,
    PortfolioPageChecker {

    @Override
    public boolean hasNavMenu() {
        return true;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    @Override
    public boolean hasSearchButton() {
        return true;
    }

    @Override
    public List getExtraFragments() {
        return new ArrayList<>();
    }

    @Override
    public void onWindowFocusRefresh(boolean hasFocus) {
        super.onWindowFocusRefresh(hasFocus);
        // Forwards the focus change to the main fragment after the base class has handled it; the
        // main fragment must already be set, since it is cast and used without a null check.
        BasePortfolioContainerFragment mainFragment = (BasePortfolioContainerFragment)getMainFragment();
        mainFragment.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean isEnabled() {
        return isOpenInRoot();
    }

    @Override
    public int getHeaderLayoutRes() {
        if (isEnabled()) {
            return 2131625682;
        } else {
            return 2131625685;
        }
    }

    @Override
    public void onNavMenuClick(View v) {
        // When the activity was opened outside the root, the nav button acts as back instead of
        // opening the menu.
        if (!isEnabled()) {
            onBackPressed();
        } else {
            super.onNavMenuClick(v);
        }
    }

    /** The toolbar shows the page's title, and its subtitle (if any) on a second line. */
    public void updateHeader(String title, String subtitle) {
        if (getPrimaryToolbar() != null) {
            getPrimaryToolbar().setTitleText(subtitle == null ? title : title + "\n" + subtitle);
        }
    }

    @Override
    public boolean isPageAvailable(PortfolioPageNames pageName, boolean checkIsPending) {
        BasePortfolioContainerFragment mainFragment = (BasePortfolioContainerFragment)getMainFragment();
        if (mainFragment != null) {
            return mainFragment.isPageAvailable(pageName, checkIsPending);
        }
        return false;
    }

    @Override
    public View.OnClickListener createSearchClickListener() {
        View.OnClickListener searchListener = super.createSearchClickListener();
        View.OnClickListener wrappedListener = ((BasePortfolioContainerFragment)getMainFragment()).wrapClickListener(searchListener);
        // Falls back to the base listener when the fragment returns no wrapper.
        return wrappedListener != null ? wrappedListener : searchListener;
    }
}
