/*
 * Hosts a TransactionHistoryFragment built from the launch intent's extras and hands the screen's
 * menu, back, navigation and page-acceptance decisions to it, with defaults while it is absent.
 * Whether the activity is open in root shapes the toolbar: away from root, the search view is
 * hidden, the navigation icon is a back arrow and a navigation tap goes back. Page flags in the
 * extras lock the screen to its selection.
 */
package atws.activity.liveorders;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import atws.app.R;
import atws.activity.base.FragmentHostActivity;
import atws.activity.base.GatedHook;
import atws.activity.base.ToolbarUpdater;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.transactionhistory.TransactionHistoryPageHost;
import atws.shared.transactionhistory.TransactionHistoryPageType;
import atws.shared.transactionhistory.TransactionHistoryUtils;
import atws.shared.ui.TwsToolbar;

import java.util.ArrayList;
import java.util.List;

import app.orders.ui.PageFilter;

/**
 * Holds Transaction History screen
 */
public class TransactionHistoryActivity extends FragmentHostActivity implements GatedHook, ConfigMenuListener,
        ToolbarUpdater, PageFilter, TransactionHistoryPageHost {

    @Override
    public void registerFragment(Fragment fragment) {
        super.registerFragment(fragment);
        // Once the base class has registered the new fragment, an existing main fragment is asked
        // to refresh its children.
        if (getMainFragment() != null) {
            ((TransactionHistoryFragment) getMainFragment()).refreshChildren();
        }
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        TransactionHistoryFragment fragment = (TransactionHistoryFragment) getMainFragment();
        if (fragment != null) {
            // The fragment needs the activity's anchor view; without a fragment, only a warning is
            // logged.
            fragment.setAnchorView(requireViewById(R.id.anchor));
        } else {
            getLogger().warning(".onCreateGuarded: cannot find fragment for transaction history");
        }
    }

    @Override
    public TransactionHistoryFragment createMainFragment() {
        TransactionHistoryFragment ret = new TransactionHistoryFragment();
        // The intent extras become the fragment's arguments, so the fragment sees the same page
        // flags that hasPageFlags checks.
        ret.setArguments(getIntent().getExtras());
        return ret;
    }

    public boolean hasPageFlags() {
        // True when either the transaction history flag or the orders-only flag is present in the
        // intent extras.
        return TransactionHistoryUtils.hasTransactionHistoryFlag(getIntent().getExtras()) || TransactionHistoryUtils.hasOrdersOnlyFlag(getIntent().getExtras());
    }

    /**
     * The screen shows a fixed selection (it was opened with page flags: orders only, a scoped
     * history), so the menu's transaction history entry opens a new one rather than this.
     */
    public boolean isLocked() {
        return hasPageFlags();
    }

    @Override
    public boolean showsSearch() {
        return true;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        if (getMainFragment() != null) {
            // Enabled only when open in root and, once a main fragment exists, only after it also
            // reports ready.
            return ((TransactionHistoryFragment) getMainFragment()).isFragmentReady() && isOpenInRoot();
        }
        return isOpenInRoot();
    }

    @Override
    public boolean supportsConfigMenu() { return true; }

    @Override
    public List<PageConfigContext> getConfigContexts() {
        List<PageConfigContext> ret = getMainFragment() != null ? ((TransactionHistoryFragment) getMainFragment()).getConfigContexts() : null;
        // Never returns null: a missing fragment, or a null list from it, gives an empty list.
        return ret == null ? new ArrayList<>() : ret;
    }

    @Override
    public void openOrders() {
        if (getMainFragment() != null) {
            ((TransactionHistoryFragment) getMainFragment()).hasUnsavedChanges();
        }
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.tab_header_summary;
    }

    @Override
    public boolean accepts(TransactionHistoryPageType existingPageType) {
        TransactionHistoryFragment fragment = (TransactionHistoryFragment) getMainFragment();
        if (fragment != null) {
            return fragment.canShowTransactionHistory(existingPageType);
        }
        // With no fragment yet, every page type is accepted.
        return true;
    }

    @Override
    public void onBackPressed() {
        TransactionHistoryFragment fragment = (TransactionHistoryFragment) getMainFragment();
        // While the fragment's tabs are editable, the back press is swallowed and the activity
        // stays.
        if (fragment == null || !fragment.isTabsEditable()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onNavMenuClick(View view) {
        TransactionHistoryFragment fragment = (TransactionHistoryFragment) getMainFragment();
        // The fragment gets the tap first. If it does not handle it, a screen not open in root
        // acts as back, and a root screen keeps the default navigation.
        if (fragment == null || !fragment.onNavMenuClick(view)) {
            if (!isOpenInRoot()) {
                super.onBackPressed();
            } else {
                super.onNavMenuClick(view);
            }
        }
    }

    @Override
    public void setSearchVisibility(int visibility) {
        TwsToolbar toolbar = getPrimaryToolbar();
        if (toolbar != null) {
            View searchView = toolbar.getSearchView();
            if (searchView != null) {
                // Away from root, the search view stays hidden whatever visibility is requested.
                searchView.setVisibility(!isOpenInRoot() ? View.GONE : visibility);
            }
        }
    }

    @Override
    public void setNavDrawable(TwsToolbar.NavDefaultDrawable drawable) {
        // Away from root, the back arrow replaces whatever drawable is requested.
        super.setNavDrawable(!isOpenInRoot() ? TwsToolbar.NavDefaultDrawable.BACK : drawable);
    }
}
