/*
 * Hosts the transaction history screen: a ViewPager2 with an optional TabLayout, whose pages are
 * orders, trades, transactions, recurring investment and carbon history child fragments, picked
 * per position by TransactionHistoryPageType for the current mode. The mode is read in
 * onCreateGuarded2. onViewCreatedGuarded then computes the page count, builds the pager adapter
 * from any saved adapter state, attaches the tabs and selects a starting page. Each child fragment
 * is built lazily, gets this fragment's arguments and is cached in a field until reset. Selecting
 * a page records its code name in pageName and in persistent settings. refresh() swaps out the
 * trades page. Toolbar bindings are created in onRestoreHook and disposed in onPostCreate and
 * onBeforeDestroy.
 */
package atws.impact.transactionhistory;

import atws.app.R;
import common.StringUtils;

import android.app.Activity;
import android.app.Dialog;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.activity.base.BaseFragment;
import atws.activity.carbonoffsets.ImpactCarbonTransactionHistoryFragment;
import atws.activity.liveorders.OrdersFragment;
import atws.activity.liveorders.TransactionsContainerFragment;
import atws.activity.recurringinvesttment.BaseRecurringInvestmentFragment;
import atws.activity.recurringinvesttment.ImpactRecurringInvestmentFragment;
import atws.activity.trades.BaseTradesFragment;
import atws.impact.trades.ImpactTradesFragment;
import atws.impact.trades.ImpactUnlimitedTradesFragment;
import atws.shared.account.oe2.AccountToolbarBinding;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.PersistentSettings;
import atws.shared.transactionhistory.TransactionHistoryMode;
import atws.shared.transactionhistory.TransactionHistoryPageType;
import atws.shared.transactionhistory.TransactionHistoryUtils;
import atws.shared.ui.PlaceHolderFragment;
import atws.shared.ui.TwsToolbar;

import app.orders.ui.Refreshable;
import app.orders.ui.TransactionHistoryPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import utils.Logger;

/**
 * Implements Refreshable so that refresh() can rebuild the trades page without recreating the
 * other tabs.
 */
public class ImpactTransactionHistoryFragment extends BaseFragment implements Refreshable {
    public ViewPager2 viewPager;
    public PagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public OrdersFragment ordersFragment;
    public BaseTradesFragment tradesFragment;
    public TransactionsContainerFragment transactionsFragment;
    public BaseRecurringInvestmentFragment recurringFragment;
    public ImpactCarbonTransactionHistoryFragment carbonFragment;
    /**
     * Page count for the current mode; it is both the adapter's item count and the pager's
     * offscreen page limit.
     */
    public int pagesQty;
    /**
     * Code name of the last selected page; it is saved in state and checked first when choosing
     * the start page.
     */
    public String pageName;
    /**
     * Holds one binding per toolbar of a BaseActivity host; clearToolbarHelpers disposes each one
     * and empties the list.
     */
    public final List<AccountToolbarBinding> toolbarHelpers = new ArrayList<>();
    /**
     * Stays null until onCreateGuarded2; every page lookup passes it to
     * TransactionHistoryPageType.
     */
    public TransactionHistoryMode mode = null;

    @Override
    public void onCreateGuarded2(Bundle bundle) {
        // A saved bundle takes precedence over the arguments, so a recreated instance uses the
        // mode written by saveMode.
        final Bundle bundleToExtractMode = bundle != null ? bundle : getArguments();
        mode = TransactionHistoryMode.getModeFromBundle(bundleToExtractMode);
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.impact_tab_enclosing_fragment, container, false);
    }

    @Override
    public void onBeforeDestroy() {
        super.onBeforeDestroy();
        clearToolbarHelpers();
    }

    @Override
    public void onPostCreate() {
        super.onPostCreate();
        // Disposes and drops any toolbar bindings that are held at this point.
        clearToolbarHelpers();
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        final FragmentActivity activity = getActivity();
        // Only a BaseActivity exposes its toolbars; any other host gets no bindings.
        if (activity instanceof BaseActivity) {
            for (TwsToolbar toolbar : ((BaseActivity) activity).getToolbars()) {
                toolbarHelpers.add(new AccountToolbarBinding(activity, toolbar));
            }
        }
    }

    @Override
    public void onSaveState(Bundle outBundle) {
        super.onSaveState(outBundle);

        // The mode is written only together with a nonempty page name.
        if (StringUtils.isNotEmpty(pageName)) {
            outBundle.putString("atws.activity.tabbed.page.name", pageName);
            saveMode(outBundle);
        }
        // Requires pagerAdapter to exist, which setupViewPager ensures once the view has been
        // created.
        outBundle.putBundle("atws.activity.impact.liveorders.ADAPTER_STATE_KEY", pagerAdapter.saveModifiers());
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);

        if (savedInstanceState != null) {
            pageName = savedInstanceState.getString("atws.activity.tabbed.page.name");
        }

        // Must be set before setupViewPager, because the adapter's getItemCount and the offscreen
        // limit both read it.
        pagesQty = TransactionHistoryPageType.pagesQty(mode);

        // The pager must exist before the tab mediator attaches to it and before
        // restoreCurrentPage selects an item.
        setupViewPager(view, savedInstanceState);
        setupTabLayout(view);
        restoreCurrentPage();
    }

    private void setupTabLayout(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        // A layout without tab_layout still gets a working pager, just without tabs.
        if (tabLayout != null) {
            TransactionHistoryUtils.configureTabs(tabLayout, pagesQty);
            // The mediator calls bindTabTitle for each position, so tab titles come from the page
            // type for the mode.
            new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> bindTabTitle(tab, position)).attach();
        }
    }

    @Override
    public Dialog createDialog(int id, Bundle bundle, Activity activity) {
        // Offers the dialog id to each added child that implements ActivityCallbacks, in fragment
        // manager order; the first non-null dialog wins, otherwise the base class handles it. When
        // this fragment is not added, no child is consulted.
        List<Fragment> childFragments = isAdded() ? getChildFragmentManager().getFragments() : new ArrayList<>();
        for (Fragment fragment : childFragments) {
            if (fragment instanceof ActivityCallbacks && fragment.isAdded()) {
                final Dialog dialog = ((ActivityCallbacks) fragment).createDialog(id, bundle, activity);
                if (dialog != null)
                    return dialog;
            }
        }
        return super.createDialog(id, bundle, activity);
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... objects) {
        // Has no subscription of its own; the trades and transactions children create theirs in
        // their factory methods.
        return BaseSubscription.EMPTY;
    }

    public final void setupViewPager(View view, Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.registerOnPageChangeCallback(new PageChangeListener());

        Bundle adapterState = null;
        if (savedInstanceState != null) {
            adapterState = savedInstanceState.getBundle("atws.activity.impact.liveorders.ADAPTER_STATE_KEY");
        }
        pagerAdapter = new PagerAdapter(this, adapterState);

        // A limit equal to the page count keeps every created page alive on both sides of the
        // current one, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(pagerAdapter.getItemCount());

        viewPager.setAdapter(pagerAdapter);
    }

    public final void bindTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(pagerAdapter.getPageTitle(position));
    }

    /**
     * Clearing the field makes getOrCreateTradesFragment build a fresh instance when the adapter
     * next asks for the trades page.
     */
    public final void resetTradesFragment(PagerAdapter pagerAdapter) {
        tradesFragment = null;
        pagerAdapter.resetTradesPage();
    }

    private boolean isUnlimitedTrades() {
        return TransactionHistoryUtils.isLegacyTradesRequested(getArguments());
    }

    /**
     * Start page priority: the saved pageName, then the destination tab in the arguments, then the
     * persisted tab name, else 0. For example, with no saved name and a destination that resolves
     * to 2, page 2 is shown and the persisted name is never read.
     */
    private void restoreCurrentPage() {
        int pageId = -1;

        if (StringUtils.isNotEmpty(pageName)) {
            pageId = TransactionHistoryPageType.resolvePageNameToIndex(pageName, mode);
        }

        BaseBundle extras = getArguments();
        if (extras != null && pageId < 0) {
            final String tabNameFromArguments = extras.getString("atws.activity.transactionhistory.destination.tab");
            if (StringUtils.isNotEmpty(tabNameFromArguments)) {
                pageId = TransactionHistoryPageType.resolvePageNameToIndex(tabNameFromArguments, mode);
            }
        }

        if (pageId < 0) {
            String savedTabCodeName = PersistentSettings.instance.getTransactionHistoryTabName();
            if (StringUtils.isNotEmpty(savedTabCodeName)) {
                pageId = TransactionHistoryPageType.resolvePageNameToIndex(savedTabCodeName, mode);
                // Only a result of exactly -1 is logged, meaning the persisted name has no page in
                // this mode.
                if (pageId == -1) {
                    Logger.warning("ImpactTransHistoryFragment.setCurrentPage can't restore selected page from persistent. Page not found for code name: " + savedTabCodeName + " or disabled");
                }
            }
        }

        // If no source resolves, the first page is shown.
        if(pageId < 0) {
            pageId = 0;
        }

        viewPager.setCurrentItem(pageId);
    }

    public final void saveMode(Bundle bundle) {
        if(mode != null) {
            bundle.putString("atws.activity.transactionhistory.mode", mode.name());
        }
    }

    @Override
    public void refresh() {
        // Copying to a local lets the posted lambda use the adapter present at call time. Posting
        // defers the reset to the pager's message queue. Nothing happens before the view is
        // created.
        final PagerAdapter adapter = pagerAdapter;
        if (adapter != null) {
            viewPager.post(() -> resetTradesFragment(adapter));
        }
    }

    /**
     * This and the other getOrCreate methods share one pattern: build once, pass this fragment's
     * arguments, and reuse the cached instance on later calls.
     */
    public final ImpactCarbonTransactionHistoryFragment getOrCreateCarbonFragment() {
        if (carbonFragment == null) {
            carbonFragment = new ImpactCarbonTransactionHistoryFragment();
            carbonFragment.setArguments(getArguments());
        }
        return carbonFragment;
    }

    public final OrdersFragment getOrCreateOrdersFragment() {
        if (ordersFragment == null) {
            ordersFragment = new ImpactOrdersFragment();
            ordersFragment.setArguments(getArguments());
        }
        return ordersFragment;
    }

    public final BaseRecurringInvestmentFragment getOrCreateRecurringFragment() {
        if (recurringFragment == null) {
            recurringFragment = new ImpactRecurringInvestmentFragment();
            recurringFragment.setArguments(getArguments());
        }
        return recurringFragment;
    }


    public final BaseTradesFragment getOrCreateTradesFragment() {
        if (tradesFragment == null) {
            // The legacy flag or the argument-requested trades type selects ImpactTradesFragment.
            // Otherwise the unlimited variant is used, and its subscription is started as soon as
            // it is built.
            if (BaseTradesFragment.isLegacyTradesMode() || isUnlimitedTrades()) {
                tradesFragment = new ImpactTradesFragment();
                tradesFragment.setArguments(getArguments());
            } else {
                tradesFragment = new ImpactUnlimitedTradesFragment();
                tradesFragment.setArguments(getArguments());
                tradesFragment.getOrCreateSubscription2();
            }
        }
        return tradesFragment;
    }

    public final TransactionsContainerFragment getOrCreateTransactionsFragment() {
        if (transactionsFragment == null) {
            transactionsFragment = new TransactionsContainerFragment();
            transactionsFragment.setArguments(getArguments());
            // The subscription is created with the fragment, before the pager attaches it.
            transactionsFragment.getOrCreateSubscription2();
        }
        return transactionsFragment;
    }

    private void clearToolbarHelpers() {
        for (AccountToolbarBinding helper : toolbarHelpers) {
            helper.dispose();
        }
        toolbarHelpers.clear();
    }

    public class PageChangeListener extends ViewPager2.OnPageChangeCallback {

        public PageChangeListener() {
        }

        @Override
        public void onPageSelected(int position) {
            // Maps the position to a page type for the mode. Its code name is kept in the field
            // for onSaveState and persisted so the next opening of the screen can restore it.
            TransactionHistoryPageType pageType = TransactionHistoryPageType.byPosition(position, mode);
            if (pageType != null) {
                pageName = pageType.codeName();
                PersistentSettings.instance.setTransactionHistoryTabName(pageName);
            } else {
                Logger.warning("ImpactTransactionHistoryFragment.PageChangeListener.onPageSelected can't persist select page. Page not found for index: " + position);
            }
        }
    }

    public class PagerAdapter extends TransactionHistoryPagerAdapter {

        public PagerAdapter(Fragment fragment, Bundle savedState) {
            super(fragment, savedState);
        }

        /**
         * Supplies no defaults, leaving defaultValues as passed in.
         */
        @Override
        public void initDefaults(SparseIntArray defaultValues) {
        }

        @Override
        public Fragment createFragment(int position) {
            // A position with no page type for the mode is treated as a programming error and
            // throws.
            TransactionHistoryPageType pageType = TransactionHistoryPageType.byPosition(position, mode);

            if (pageType == null) {
                throw new IllegalStateException("Can't find page for index: " + position);
            }
            switch (pageType) {
                case ORDERS:
                    return getOrCreateOrdersFragment();
                case TRADES:
                    return getOrCreateTradesFragment();
                case TRANSACTIONS:
                    return getOrCreateTransactionsFragment();
                case RECURRING:
                    return getOrCreateRecurringFragment();
                case CARBON_TRANSACTIONS:
                    return getOrCreateCarbonFragment();
            }
            // Page types not handled by the switch get a placeholder numbered position + 1, so
            // position 3 gets placeholder 4.
            return PlaceHolderFragment.newInstance(position + 1);
        }

        public String getPageTitle(int position) {
            TransactionHistoryPageType pageType = TransactionHistoryPageType.byPosition(position, mode);

            if (pageType == null) {
                throw new IllegalStateException("Can't find page for index: " + position);
            }

            return pageType.title();
        }


        @Override
        public boolean containsItem(long itemId) {
            // Returns true only if itemId equals the current key of a page from getPages(false,
            // mode). An id produced before a page's key changed no longer matches.
            return TransactionHistoryPageType.getPages(false, mode).stream().anyMatch(page -> isItemOfType(itemId, page));
        }

        private boolean isItemOfType(long itemId, TransactionHistoryPageType type) {
            return getPageKey(type) == itemId;
        }


        @Override
        public int getItemCount() {
            return pagesQty;
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the page type's key rather than the position, so changing the
            // trades key gives that page a new id.
            return getPageKey(TransactionHistoryPageType.byPosition(position, mode));
        }

        public void resetTradesPage() {
            TransactionHistoryPageType pageType = TransactionHistoryPageType.TRADES;
            int pageIndex = TransactionHistoryPageType.resolvePageNameToIndex(pageType.codeName(), mode);
            // Called with the enum ordinal, not the pager index, so it targets the trades page
            // wherever it sits in this mode.
            incrementPage(pageType.ordinal());
            // In a mode without a trades page the index is -1, and no item change is notified.
            if(pageIndex > -1) {
                //To recreate the fragment on the trades tab, tell RecyclerView that the item on that tab changed
                notifyItemChanged(pageIndex);
            }
        }
    }
}
