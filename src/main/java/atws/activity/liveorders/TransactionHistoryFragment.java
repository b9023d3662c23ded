/*
 * Hosts a ViewPager2 with tabs that shows orders, trades, transactions, recurring investment,
 * direct debit and check history pages as child fragments. It routes filters, search arguments,
 * dialogs, activity results and menu items to those children. The children are built lazily by
 * getters and cached in fields, and onAttachFragment rebinds the fields to the instances the
 * FragmentManager restores, so the pager and this class work on the same objects. The inner
 * adapter caches the list of page types, computed from the view model mode and from whether the
 * arguments carry search or filter data, and gives each page an item id taken from a per-type key.
 * The view model is set in onCreateGuarded2 and the adapter and pager in createViewGuarded, and
 * most other methods need both to exist. The selected tab's code name is persisted, so a later
 * visit reopens it when the arguments name no destination.
 */
package atws.activity.liveorders;

import atws.app.R;
import common.StringUtils;

import account.UpdateListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.format.ContractKey;
import history.KeyedFragmentStateAdapter;
import app.orders.ui.Refreshable;
import app.orders.ui.TransactionHistorySubscription;
import history.TransactionHistoryViewModel;
import app.trades.FilterApplier;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseFragment;
import atws.activity.base.SharedBaseFragment;
import atws.activity.base.ToolbarUpdater;
import atws.activity.lorvavia.LorvaViaHostFragment;
import atws.activity.lorvavia.directdebit.LorvaViaDdController;
import atws.activity.lorvavia.directdebit.LorvaViaDdHostFragment;
import atws.activity.main.RootContainerActivity;
import atws.activity.portfolio.PortfolioOrdersFragment;
import atws.activity.recurringinvesttment.TwsRecurringInvestmentFragment;
import atws.activity.trades.BaseTradesFragment;
import atws.activity.trades.TradesFragment;
import atws.activity.trades.unlimited.FilterTradesListener;
import atws.activity.trades.unlimited.UnlimitedTradesFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.persistent.PersistentSettings;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.transactionhistory.TransactionHistoryIntentBuilder;
import atws.shared.transactionhistory.TransactionHistoryMode;
import atws.shared.transactionhistory.TransactionHistoryPageType;
import atws.shared.transactionhistory.TransactionHistoryUtils;
import atws.shared.ui.TextBadge;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.component.AccountChoicerHelper;
import atws.shared.ui.component.LoginTypeWatermarkView;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RequestCodes;
import atws.ui.manageitems.ManageItemsActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import control.ControlRegistry;

import resources.ResourceStrings;

import keys.KeyBase;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;

import org.json.JSONException;

import utils.Logger;
import utils.PrivacyModeSnackbar;
import utils.TwsLocalBroadcastObserver;

import static atws.shared.transactionhistory.TransactionHistoryPageType.CHECK_HISTORY;
import static atws.shared.transactionhistory.TransactionHistoryPageType.DIRECT_DEBITS;
import static atws.shared.transactionhistory.TransactionHistoryPageType.ORDERS;
import static atws.shared.transactionhistory.TransactionHistoryPageType.RECURRING;
import static atws.shared.transactionhistory.TransactionHistoryPageType.TRADES;
import static atws.shared.transactionhistory.TransactionHistoryPageType.TRANSACTIONS;

/**
 * Fragment with a pager and tabs for the transaction history pages:
 * orders, trades, transactions, recurring investments and the IB Key pages.
 */
public class TransactionHistoryFragment extends BaseFragment<TransactionHistorySubscription> implements FilterApplier,
        RootContainerActivity.RootFragmentCallbacks, atws.shared.activity.configmenu.ConfigMenuListener, Refreshable,
        ActivityCallbacks {

    /**
     * Child page fragments, created lazily by their getters and replaced in onAttachFragment when
     * the framework re-attaches restored instances.
     */
    public OrdersFragment ordersFragment;
    public TransactionsContainerFragment transactionsContainerFragment;
    public BaseTradesFragment tradesFragment;
    public TwsRecurringInvestmentFragment recurringInvestmentFragment;
    /**
     * Set in onCreateGuarded2. Its mode decides the page set and the title string, and loadPages
     * and getTitleText check it for null because they can run before it exists.
     */
    public TransactionHistoryViewModel viewModel;
    /**
     * Toolbar title. While it is null, getTitle falls back to the TRANSACTION_HISTORY string.
     */
    public CharSequence titleText;
    /**
     * Kept so that a direct debit host created later in createLorvaViaFragments also receives it
     * through setContentView.
     */
    public View anchorView;

    /**
     * Created in createViewGuarded, so it is null before the view exists. refreshPages, refresh,
     * hasPage, selectPage and invalidateLorvaViaPages check for that.
     */
    public TransactionHistoryPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public CoordinatorLayout coordinatorLayout;
    public AccountChoicerHelper watermarkHelper;

    /**
     * Added to RecurringInvestmentManager in onRestoreHook and removed in onPostCreate. It reaches
     * the adapter only after hopping to the UI thread through postRefreshPages.
     */
    public final UpdateListener refreshCallback = () -> postRefreshPages();


    public TransactionHistoryFragment() {

    }

    /**
     * These accessors return the raw fields for the inner adapter, so callers get null before the
     * view or the view model exists.
     */
    private ViewPager2 getViewPager() {
        return viewPager;
    }

    private TabLayout getTabLayout() {
        return tabLayout;
    }

    private TransactionHistoryViewModel getViewModel() {
        return viewModel;
    }

    /**
     * When either host field is null, createLorvaViaFragments replaces both fields at once. A null
     * direct debit field therefore also rebuilds the check history host, and the reverse.
     */
    public final LorvaViaHostFragment getLorvaViaHostFragment() {
        if (lorvaViaHostFragment == null) {
            createLorvaViaFragments();
        }
        return lorvaViaHostFragment;
    }

    public final LorvaViaHostFragment getLorvaViaDdHostFragment() {
        if (lorvaViaDdHostFragment == null) {
            createLorvaViaFragments();
        }
        return lorvaViaDdHostFragment;
    }

    /**
     * This flag feeds loadPages, so it changes which pages exist. It also hides the orders badge
     * in bindOrdersTab and updateTabTitle.
     */
    private boolean hasPageArgs() {
        Bundle args = getArguments();
        return TransactionHistoryUtils.hasSearchArgs(args) || TransactionHistoryUtils.hasFilterArgs(args);
    }


    /**
     * Only the key goes into the subscription, and the carrier values are ignored.
     */
    @Override
    public TransactionHistorySubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... carrier) {
        return new TransactionHistorySubscription(key);
    }


    /**
     * Calling each getter first also builds any child that does not exist yet.
     */
    public void refreshChildren() {
        // Makes sure each child fragment has its subscription.
        getOrdersFragment().getOrCreateSubscription2();
        getTradesFragment().getOrCreateSubscription2();
        getTransactionsContainer().getOrCreateSubscription2();
        getRecurringFragment().getOrCreateSubscription2();
    }


    /**
     * The children and navigation are reset when the current page reports no key or an active one,
     * and this is skipped only for a key that is present but inactive. The argument cleanup below
     * runs in every case.
     */
    public void clearSearchAndRefresh() {
        KeyBase key = getCurrentPageData();
        if (key == null || KeyBase.isActive(key)) {
            resetFragments();
            // Orders get a filter pass here only when the persisted tab is ORDERS.
            if (TransactionHistoryPageType.byCodeName(PersistentSettings.instance.getTransactionHistoryTabName()) == TransactionHistoryPageType.ORDERS) {
                refreshOrders();
            }
            updateNavigation(false);
        }
        // Clear filter args anyway.
        getArguments().remove("atws.activity.conidExchange");
        getArguments().remove("atws.selectcontract.local_search_text");
        TransactionHistoryUtils.clearFilterArgs(getArguments());
        TransactionHistoryUtils.clearFilterArgs(getTradesFragment().getArguments());
        TransactionHistoryUtils.clearFilterArgs(getOrdersFragment().getArguments());

        if (getOrdersFragment() instanceof PortfolioOrdersFragment) {
            // Reset the orders filters as well.
            ((PortfolioOrdersFragment) getOrdersFragment()).clearFilters();
        }

        // Trades are told their data changed, and the page list is reloaded because dropping the
        // args can change what loadPages returns.
        getTradesFragment().onTradesDataChanged();
        pagerAdapter.scheduleUpdatePages();
    }

    /**
     * Only search args trigger the reset. Filter-only arguments return false without clearing
     * anything. A true result tells onNavMenuClick and isTabsEditable that the event was consumed.
     */
    public final boolean resetIfFilterArgs() {
        boolean filtered = false;
        if (TransactionHistoryUtils.hasSearchArgs(getArguments())) {
            clearSearchAndRefresh();
            filtered = true;
        }
        return filtered;
    }

    /**
     * Search stays off while a search is applied.
     */
    @Override
    public boolean isSearchEnabled() {
        return !TransactionHistoryUtils.hasSearchArgs(getArguments());
    }

    /**
     * With an active selection, the toolbar shows the selection's title and a back arrow and hides
     * search. Otherwise it shows the default nav drawable and search, and the title is left as it
     * was. Passing false also reapplies the trades and orders filters.
     */
    public final void updateNavigation(boolean needTitleUpdateOnly) {
        KeyBase key = getCurrentPageData();
        boolean hasSelection = KeyBase.isActive(key);
        if (hasSelection) {
            setTitleText(BaseUIUtil.wrapBidi(key.getTitle()));
        }
        ToolbarUpdater hostActivity = getHostCallbacks();
        if (hostActivity != null) {
            hostActivity.setNavDrawable(
                    hasSelection ? TwsToolbar.NavDefaultDrawable.BACK : TwsToolbar.defaultNavDrawable()
            );
            hostActivity.setSearchVisibility(
                    hasSelection ? View.GONE : View.VISIBLE
            );
        }
        if (!needTitleUpdateOnly) {
            getTradesFragment().onPreFilterChanged();
            getOrdersFragment().applyOrderFilter();
        }
    }

    public void refreshOrders() {
        getOrdersFragment().applyOrderFilter();
    }

    /**
     * Returns the selection key of whichever page is current among orders, trades and recurring.
     * Other pages, and a pager that does not exist yet, give null, which clearSearchAndRefresh
     * treats as a reason to reset and isFragmentReady treats as no filter.
     */
    public KeyBase getCurrentPageData() {
        if (viewPager != null) {
            int currentTab = viewPager.getCurrentItem();

            if (pagerAdapter.isOrdersPage(currentTab)) {
                return getOrdersFragment().getDataProvider();
            }
            if (pagerAdapter.isTradesPage(currentTab)) {
                return getTradesFragment().getCurrentAccount();
            }
            if (pagerAdapter.isRecurringPage(currentTab)) {
                return getRecurringFragment().getCurrentSelection();
            }
        }
        return null;
    }

    public final String getTitleText() {
        // Before the view model exists, the default mode's title resource is used.
        int titleRes = (viewModel != null ? viewModel.getMode() : TransactionHistoryMode.getDefaultMode())
                .getTitleStringRes();
        return ResourceStrings.getString(titleRes);
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        // ViewModelProvider scoped to this fragment returns the same view model across
        // configuration changes, but the mode is read again from the arguments on each create.
        viewModel = new ViewModelProvider(this).get(TransactionHistoryViewModel.class);
        viewModel.setMode(TransactionHistoryMode.getModeFromBundle(getArguments()));
    }


    /**
     * Hosts for the direct debit and check history pages. createLorvaViaFragments creates both as
     * LorvaViaDdHostFragment, and onAttachFragment rebinds them by their int argument.
     */
    public LorvaViaDdHostFragment lorvaViaDdHostFragment;
    public LorvaViaHostFragment lorvaViaHostFragment;

    /**
     * Both hosts are built from one argumentsForTypes call. Bundle 0 is tagged 1 and becomes the
     * direct debit host, and bundle 1 is tagged 2 and becomes the check history host.
     * onAttachFragment reads that tag to tell restored hosts apart.
     */
    public final void createLorvaViaFragments() {
        Bundle[] args = LorvaViaDdController.argumentsForTypes(true, true, 1, 2);

        LorvaViaDdHostFragment fragment = new LorvaViaDdHostFragment();
        args[0].putInt("atws.activity.liveorders.TransactionHistoryFragment.IB_KEY_TRANSACTION_TYPES", 1);
        fragment.setArguments(args[0]);
        lorvaViaDdHostFragment = fragment;

        // Only the direct debit host gets the anchor view. If anchorView is null here,
        // setAnchorView can supply it later.
        if (anchorView != null) {
            fragment.setContentView(anchorView);
        }

        fragment = new LorvaViaDdHostFragment();
        args[1].putInt("atws.activity.liveorders.TransactionHistoryFragment.IB_KEY_TRANSACTION_TYPES", 2);
        fragment.setArguments(args[1]);
        lorvaViaHostFragment = fragment;
    }


    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.transaction_history_fragment, container, false);

        // The watermark helper is released in onPostCreate and restored in onRestoreHook.
        watermarkHelper = AccountChoicerHelper.create(getActivity());
        ViewGroup watermarkContainer = rootView.findViewById(R.id.watermark_container);
        watermarkHelper.attach(watermarkContainer);
        if (!ControlRegistry.getInstance().isPrimaryAllocationMode()
                && !LoginTypeWatermarkView.Companion.isWatermarkEnabled()) {
            // Hide the empty watermark container.
            watermarkContainer.setVisibility(View.GONE);
        }
        viewPager = rootView.findViewById(R.id.pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        coordinatorLayout = rootView.findViewById(R.id.coordinator);

        // Make sure the fragments are created
        getOrdersFragment();
        getTradesFragment();
        getTransactionsContainer();
        getRecurringFragment();

        // The adapter receives the bundle that onSaveState stored, or null on a fresh start.
        pagerAdapter = new TransactionHistoryPagerAdapter(this, savedInstanceState != null
                ? savedInstanceState.getBundle("atws.activity.liveorders.ADAPTER_STATE_KEY") : null);
        int pageCount = pagerAdapter.getItemCount();
        // The offscreen limit equals the page count, so every page stays alive once it is created
        // and keeps its state while the user switches tabs.
        viewPager.setOffscreenPageLimit(pageCount);
        // Pages change only through the tabs or through setCurrentItem calls in this class.
        viewPager.setUserInputEnabled(false);  // Disable swipes
        viewPager.setAdapter(pagerAdapter);
        // This runs after setAdapter because selectPage needs both the adapter and the pager.
        restoreDestinationPage();

        TransactionHistoryUtils.updateTabMode(tabLayout, pageCount);

        // The mediator makes one tab per page, and configureTab gives each tab its custom view and
        // title.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) ->
                configureTab(tab, position)
        ).attach();

        return rootView;
    }

    /**
     * Runs only when at least one host was created. The adapter bumps both host keys, and the
     * fields are nulled so the getters build fresh hosts. Then each of the two positions found in
     * a freshly loaded page list is notified, so ViewPager2 asks createFragment again.
     */
    public final void invalidateLorvaViaPages() {
        LorvaViaHostFragment ddHostFragment = lorvaViaDdHostFragment;
        LorvaViaHostFragment checkHistFragment = lorvaViaHostFragment;

        TransactionHistoryPagerAdapter pagerAdapter = this.pagerAdapter;
        if (pagerAdapter != null) {
            // if the pages were created, invalidate them making visible again
            if (ddHostFragment != null || checkHistFragment != null) {
                pagerAdapter.removeLorvaViaPages();
                // Reset the fields so the fragments will be recreated.
                lorvaViaDdHostFragment = null;
                lorvaViaHostFragment = null;

                List<TransactionHistoryPageType> pageTypes = pagerAdapter.loadPages();

                int position = pageTypes.indexOf(CHECK_HISTORY);
                if (position > -1) {
                    pagerAdapter.notifyItemChanged(position);
                }
                position = pageTypes.indexOf(DIRECT_DEBITS);
                if (position > -1) {
                    pagerAdapter.notifyItemChanged(position);
                }
            }
        } else {
            // Without an adapter nothing is invalidated, and the host fields keep their instances.
            getLogger().error(".invalidateLorvaViaPages can't invalidate pages. Adapter is null");
        }
    }

    /**
     * getAndSet(false) consumes the subscription's invalidated flag. This method runs on every
     * layout change, but one invalidation rebuilds the host pages only once.
     */
    public final void refreshIfNeeded() {
        TransactionHistorySubscription subscription = getOrCreateSubscription2();
        if (subscription.getInvalidatedFlag().getAndSet(false)) {
            invalidateLorvaViaPages();
        }
    }

    public final boolean isTransferHistoryMode() {
        return viewModel != null && viewModel.getMode() == TransactionHistoryMode.TRANSFER_HISTORY;
    }

    /**
     * Checks a freshly loaded page list rather than the adapter's cached one, so the result
     * reflects the current mode and args even before updatePages runs.
     */
    public boolean hasPage(final TransactionHistoryPageType pageType) {
        return pagerAdapter != null && pagerAdapter.loadPages().contains(pageType);
    }

    /**
     * The mode name is saved in settings before the manage-items screen opens. onManageItemsSaved
     * reacts to a save broadcast carrying the same TRANSACTION_HISTORY_PAGES storage key.
     */
    public final void openManageTabs() {
        TransactionHistoryMode mode = viewModel.getMode();
        PersistentSettings.instance.putString("atws.activity.transactionhistory.mode", mode.name());
        ManageItemsActivity.Companion.start(getActivity(), "TRANSACTION_HISTORY_PAGES", false);
    }

    /**
     * Undoes onRestoreHook by releasing the watermark and removing the recurring listener, so the
     * two must stay paired.
     */
    @Override
    public void onPostCreate() {
        if (watermarkHelper != null) {
            watermarkHelper.release();
        }
        RecurringInvestmentManager.getInstance().removeListener(refreshCallback);
        super.onPostCreate();
    }

    /**
     * Every tab uses the badge layout so that bindOrdersTab can find tab_text later, but only the
     * orders tab gets a badge.
     */
    public final void configureTab(TabLayout.Tab tab, int position) {
        tab.setCustomView(R.layout.tab_with_badge_view);
        tab.setText(pagerAdapter.getPageTitle(position));

        boolean hasFilterArgs = hasPageArgs();
        if (pagerAdapter.indexOfPage(ORDERS) == position) {
            bindOrdersTab(tab, hasFilterArgs, viewModel.getTitle());
        }
    }

    /**
     * Saves under other storage keys are ignored, and requireNonNull throws if the broadcast has
     * no extras. The method returns null to satisfy the Kotlin Unit type of the observer callback.
     */
    public final Unit onManageItemsSaved(Context context, Intent intent) {
        BaseBundle extras = intent.getExtras();
        if ("TRANSACTION_HISTORY_PAGES".equals(Objects.requireNonNull(extras).getString("atws.MANAGE_ITEMS_SAVED_STORAGE_KEY"))) {
            pagerAdapter.scheduleUpdatePages();
            updateTabTitle(viewModel.getTitle());
        }
        return null;
    }

    /**
     * The page and title refresh waits until both trades and orders fragments exist, because
     * updateNavigation and the adapter reach into them.
     */
    @Override
    public void onRestoreHook() {
        if (watermarkHelper != null) {
            watermarkHelper.restore();
        }
        if (tradesFragment != null && ordersFragment != null) {
            pagerAdapter.scheduleUpdatePages();
            setTitleText(getTitleText());
            updateNavigation(true);
        }
        RecurringInvestmentManager.getInstance().addListener(refreshCallback);
    }

    private void postRefreshPages() {
        BaseTwsPlatform.runOnUiThread(this::refreshPages);
    }

    /**
     * The adapter is read once into a local and checked, because this can run after the view has
     * not been built.
     */
    private void refreshPages() {
        TransactionHistoryPagerAdapter pagerAdapter = this.pagerAdapter;
        if (pagerAdapter != null) {
            pagerAdapter.scheduleUpdatePages();
        }
    }

    /**
     * The snackbar is shown in the fragment for the visible page. createFragment returns the
     * cached child for that index, so orders, trades, transactions and recurring pages are not
     * rebuilt.
     */
    public final Unit onPrivacyModeException(Context context, Intent intent) {
        TransactionHistoryPageType visibleType = getCurrentPageType();
        PrivacyModeSnackbar snackbar = PrivacyModeSnackbar.Companion.create(visibleType.title());
        int index = pagerAdapter.indexOfPage(visibleType);
        snackbar.showInFragment(pagerAdapter.createFragment(index), coordinatorLayout);
        return null;
    }

    /**
     * Stores the adapter's saveModifiers bundle under the key that createViewGuarded passes back
     * to the adapter constructor. The adapter must exist when state is saved.
     */
    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putBundle("atws.activity.liveorders.ADAPTER_STATE_KEY", pagerAdapter.saveModifiers());
    }

    /**
     * A layout change only serves as a trigger for refreshIfNeeded, and the coordinates are
     * ignored.
     */
    public final void onLayoutChanged(View v, int left, int top, int right,
                                 int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        refreshIfNeeded();
    }

    @Override
    public void onViewCreatedGuarded(View v, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(v, savedInstanceState);
        // Title changes from the view model rebind the orders tab badge through updateTabTitle.
        viewModel.observe(getViewLifecycleOwner(), this::updateTabTitle);

        // Each selected page's code name is persisted, and restoreDestinationPage,
        // clearSearchAndRefresh and hasUnsavedChanges read it back.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                TransactionHistoryPageType type = pagerAdapter.getPageType(position);
                PersistentSettings.instance.setTransactionHistoryTabName(type.codeName());
                super.onPageSelected(position);
            }
        });

        // Both broadcast observers are added to the view's lifecycle, not the fragment's.
        getViewLifecycleOwner().getLifecycle().addObserver(new TwsLocalBroadcastObserver(
                Collections.singletonList("atws.MANAGE_ITEMS_SAVED"), this::onManageItemsSaved
        ));
        getViewLifecycleOwner().getLifecycle().addObserver(new TwsLocalBroadcastObserver(
                Collections.singletonList("atws.PRIVACY_MODE_EXCEPTION"), this::onPrivacyModeException
        ));

        v.addOnLayoutChangeListener(this::onLayoutChanged);
    }

    /**
     * Builds a new trades fragment each time, choosing legacy or unlimited anew, then bumps the
     * trades key and notifies its position so that the pager shows the new instance.
     */
    public final void restorePages(TransactionHistoryPagerAdapter pagerAdapter) {
        createTradesFragment();
        pagerAdapter.refreshTradesPage();
    }

    /**
     * Builds a PortfolioOrdersFragment that gets this fragment's argument bundle and starts its
     * subscription at once. onAttachFragment later replaces the field with any restored instance.
     */
    public OrdersFragment getOrdersFragment() {
        if (ordersFragment == null) {
            ordersFragment = new PortfolioOrdersFragment();
            ordersFragment.setArguments(getArguments());
            ordersFragment.getOrCreateSubscription2();
        }
        return ordersFragment;
    }

    public TwsRecurringInvestmentFragment getRecurringFragment() {
        if (recurringInvestmentFragment == null) {
            recurringInvestmentFragment = new TwsRecurringInvestmentFragment();
            recurringInvestmentFragment.setArguments(getArguments());
            recurringInvestmentFragment.getOrCreateSubscription2();
        }
        return recurringInvestmentFragment;
    }

    /**
     * Clears the orders filter and contract, reloads trades and clears the recurring selection.
     * The trades account is not cleared here.
     */
    public void resetFragments() {
        getOrdersFragment().applyFilter(null, true);
        getOrdersFragment().setConidExchange(null);
        getTradesFragment().refreshTrades();
        getRecurringFragment().updateSelection(null, true);
    }

    @Override
    public String getTitleOverride() {
        return "noFilter";
    }

    /** The main screen asks its page's menu items under this name. */
    @Override
    public List getConfigMenuItems() {
        return getConfigContexts();
    }

    /**
     * The manage-tabs action appears only when there is more than one page, and the current page's
     * own items follow it. Direct debit and check history pages add no items. Both the pager and
     * the adapter must exist.
     */
    @Override
    public List<PageConfigContext> getConfigContexts() {
        ArrayList<PageConfigContext> configContexts = new ArrayList<>();
        if (pagerAdapter.getItemCount() > 1) {
            PageConfigContext ordersOptions = new PageConfigContext(
                    ResourceStrings.getString(R.string.MANAGE_TABS_), PageConfigContext.PageConfigType.ACTION,
                    this::openManageTabs, null, "ManageTabs", R.drawable.ic_edit_configtabs
            );
            configContexts.add(ordersOptions);
        }

        int currentTab = viewPager.getCurrentItem();
        if (pagerAdapter.isOrdersPage(currentTab)) {
            configContexts.addAll(getOrdersFragment().getConfigContexts());
        } else if (pagerAdapter.isTradesPage(currentTab)) {
            configContexts.addAll(getTradesFragment().getConfigItems());
        } else if (pagerAdapter.isTransactionsPage(currentTab)) {
            configContexts.addAll(getTransactionsContainer().getConfigContexts());
        } else if (pagerAdapter.isRecurringPage(currentTab)) {
            configContexts.addAll(getRecurringFragment().getConfigContexts());
        }
        return configContexts;
    }

    public final boolean hasSearchArgs() {
        return TransactionHistoryUtils.hasSearchArgs(getArguments());
    }

    @Override
    public boolean isNotificationVisible() {
        // Do not show banner in Transfer History
        return !isTransferHistoryMode();
    }

    /**
     * Needs both the pager and the adapter. A current item outside the cached list makes the list
     * lookup throw.
     */
    public TransactionHistoryPageType getCurrentPageType() {
        return pagerAdapter.getPageType(viewPager.getCurrentItem());
    }

    /**
     * Stores the view for hosts created later and forwards it to an existing direct debit host.
     * The check history host is never given it.
     */
    public void setAnchorView(View view) {
        this.anchorView = view;
        LorvaViaDdHostFragment ddFragment = lorvaViaDdHostFragment;
        if (ddFragment != null) {
            ddFragment.setContentView(view);
        }
    }

    /**
     * Restore TransactionHistoryPageType from arguments
     * and set it as current page
     */
    public final void restoreDestinationPage() {
        Bundle args = getArguments();
        TransactionHistoryPageType destinationTab = TransactionHistoryUtils.getDestinationPage(args);
        getLogger().debug(".setCurrentPage: destinationTab=" + destinationTab, true);
        // Without a destination in the arguments, the last tab the user selected is used.
        // selectPage ignores null and types that are not in the page list.
        if (destinationTab == null) {
            destinationTab = TransactionHistoryPageType.byCodeName(PersistentSettings.instance.getTransactionHistoryTabName());
        }
        selectPage(destinationTab);
    }

    /**
     * Returns true when the bundle was fully handled: either a pending search was cleared and the
     * bundle became the new arguments, or the destination was direct debits. Otherwise it may
     * select a page and returns false.
     */
    @Override
    public boolean onPrepareActivity(FragmentActivity activity, Bundle bundle) {

        Bundle arguments = getArguments();
        // The destination comes from the incoming bundle, while the search check below looks at
        // the current arguments.
        TransactionHistoryPageType destinationTab = TransactionHistoryUtils.getDestinationPage(bundle);
        if (TransactionHistoryUtils.hasSearchArgs(arguments)) {
            // reset ORDERS and TRADES page
            clearSearchAndRefresh();
            // This replaces only this fragment's argument reference. The children keep the bundle
            // object they were given when they were created.
            setArguments(bundle);
            // set current page
            restoreDestinationPage();
            // page was applied
            return true;
        }

        // If direct debits is one of the tabs, its host is rebuilt and selected. Otherwise the
        // page opens in a separate activity without tabs.
        if (destinationTab == DIRECT_DEBITS) {
            if (hasPage(DIRECT_DEBITS)) {
                invalidateLorvaViaPages();
                selectPage(DIRECT_DEBITS);
            } else {
                // Open the direct debits page in a new activity.
                activity.startActivity(
                        new TransactionHistoryIntentBuilder(DIRECT_DEBITS)
                                .withMode(viewModel.getMode())
                                .withRemoteLoad(false)
                                .withTabs(false)
                                .build(activity)
                );
            }
            return true;
        }

        if (destinationTab != null) {
            selectPage(destinationTab);
            // Opening trades by destination also drops any trades filter and reloads through the
            // subscription, creating the subscription if needed.
            if (destinationTab == TransactionHistoryPageType.TRADES) {
                // Reset the trades filter and refresh the trades
                SharedBaseFragment tradesFragment = getTradesFragment();
                if (tradesFragment instanceof FilterTradesListener) {
                    ((FilterTradesListener) tradesFragment).onFilterReset();
                }
                tradesFragment.getOrCreateSubscription2().refresh();
            }
        }
        return false;
    }

    /**
     * The index comes from a freshly loaded page list, and smoothScroll is false so the jump is
     * immediate. A type that is not listed, or a missing pager, leaves the current page as it is.
     */
    public final void selectPage(TransactionHistoryPageType pageType) {
        TransactionHistoryPagerAdapter adapter = pagerAdapter;
        if (pageType != null && adapter != null) {
            List<TransactionHistoryPageType> pages = adapter.loadPages();
            int pageIndex = pages.indexOf(pageType);
            ViewPager2 pager = getViewPager();
            if (pageIndex != -1 && pager != null) {
                getLogger().debug(".setCurrentPage: pageType=" + pageType + "; setCurrentItem(" + pageIndex + ")", true);
                pager.setCurrentItem(pageIndex, false);
            }
        }
    }

    public final void createTradesFragment() {
        // Create the unlimited (paging) trades fragment unless legacy mode is on
        // or search args are applied.
        if (BaseTradesFragment.isLegacyTradesMode() || hasSearchArgs()) {
            tradesFragment = new TradesFragment();
        } else {
            tradesFragment = new UnlimitedTradesFragment();
        }
        // Shares this fragment's argument bundle and starts its subscription right away, just like
        // the other children.
        tradesFragment.setArguments(getArguments());
        tradesFragment.getOrCreateSubscription2();
    }


    @Override
    public boolean isFragmentReady() {
        // Any active selection on the orders, trades or recurring page makes this false.
        KeyBase key = getCurrentPageData();
        // return true if there's no filter
        return key == null || !KeyBase.isActive(key);
    }

    public BaseTradesFragment getTradesFragment() {
        if (tradesFragment == null) {
            createTradesFragment();
        }
        return tradesFragment;
    }

    @Override
    public String getTitle() {
        return titleText != null ? titleText.toString() : ResourceStrings.getString(
                R.string.TRANSACTION_HISTORY
        );
    }

    public TransactionsContainerFragment getTransactionsContainer() {
        if (transactionsContainerFragment == null) {
            transactionsContainerFragment = new TransactionsContainerFragment();
            transactionsContainerFragment.setArguments(getArguments());
            transactionsContainerFragment.getOrCreateSubscription2();
        }
        return transactionsContainerFragment;
    }

    /**
     * Evaluated left to right and stops at the first true: a search reset, then a back step inside
     * the direct debit host, then one inside the check history host. resetIfFilterArgs has side
     * effects, and the host getters may build both hosts.
     */
    @Override
    public boolean isTabsEditable() {
        int currentTab = viewPager.getCurrentItem();
        return resetIfFilterArgs()
                || (pagerAdapter.isDirectDebitPage(currentTab) &&
                getLorvaViaDdHostFragment().isBackHandled())
                || (pagerAdapter.isCheckHistoryPage(currentTab) &&
                getLorvaViaHostFragment().isBackHandled());
    }

    /**
     * Bound to the view model, so each new title rebinds the orders tab badge, if that tab exists
     * and the tab layout is built.
     */
    public final void updateTabTitle(String title) {
        int hasFilter = (hasPageArgs()) ? 1 : 0;
        int position = pagerAdapter.indexOfPage(ORDERS);
        TabLayout tabLayout = getTabLayout();
        if (position != -1 && tabLayout != null) {
            bindOrdersTab(tabLayout.getTabAt(position), hasFilter == 1, title);
        }
    }

    /**
     * Each null check returns quietly, so a tab without the badge layout is skipped. The TextBadge
     * is kept in the text view's tag and reused, and one is created on first use.
     */
    public final void bindOrdersTab(TabLayout.Tab tab, boolean hasFilter, String title) {
        if (tab == null) {
            return;
        }
        View customView = tab.getCustomView();
        if (customView == null) {
            return;
        }
        TextView tabTextView = customView.findViewById(R.id.tab_text);
        if (tabTextView == null) {
            return;
        }
        TextBadge badge = (TextBadge) tabTextView.getTag();
        if (badge == null) {
            badge = new TextBadge(tabTextView);
        }
        // With page args the badge text is null. Otherwise the title goes through
        // formatBadgeCount.
        String badgeText = hasFilter ?
                null :
                BaseUIUtil.formatBadgeCount(title);
        badge.setText(badgeText);

        tabTextView.setTag(badge);
    }

    /**
     * Orders are asked first, then trades, then the base class, and the first non-null dialog is
     * returned.
     */
    @Override
    public Dialog createDialog(int id, Bundle bundle, Activity activity) {
        Dialog dialog = getOrdersFragment().onCreateDialog(id, bundle, activity);
        if (dialog == null) {
            dialog = getTradesFragment().createDialog(id, bundle, activity);
        }
        if (dialog == null) {
            dialog = super.createDialog(id, bundle, activity);
        }
        return dialog;
    }


    /**
     * The toolbar gets getTitle(), so setting null shows the default TRANSACTION_HISTORY string.
     */
    public final void setTitleText(CharSequence value) {
        titleText = value;
        ToolbarUpdater hostActivity = getHostCallbacks();
        if (hostActivity != null) {
            hostActivity.setToolbarTitle(getTitle(), getTitleResId());
        }
    }

    /**
     * Reads the adapter's cached list and returns true even when the type is not one of the
     * current pages.
     */
    @Override
    public boolean canShowTransactionHistory(final TransactionHistoryPageType type) {
        // If the page is not found, do nothing.
        int index = pagerAdapter.pageTypes.indexOf(type);
        if (index != -1) {
            viewPager.setCurrentItem(index, false);
        }
        return true;
    }

    /**
     * After a restore, the FragmentManager attaches recreated children instead of the ones the
     * getters built, so each field is pointed at the attached instance by type. The two hosts are
     * told apart by their int argument.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof OrdersFragment) {
            ordersFragment = (OrdersFragment) childFragment;
        } else if (childFragment instanceof BaseTradesFragment) {
            tradesFragment = (BaseTradesFragment) childFragment;
        } else if (childFragment instanceof TransactionsContainerFragment) {
            transactionsContainerFragment = (TransactionsContainerFragment) childFragment;
        } else if (childFragment instanceof TwsRecurringInvestmentFragment) {
            recurringInvestmentFragment = (TwsRecurringInvestmentFragment) childFragment;
        } else {
            Bundle arguments = childFragment.getArguments();
            if (arguments != null) {
                // getInt returns 0 when the key is absent, which falls to the default case and
                // binds nothing. The values match those written in createLorvaViaFragments.
                int type = arguments.getInt("atws.activity.liveorders.TransactionHistoryFragment.IB_KEY_TRANSACTION_TYPES");
                switch (type) {
                    case 1: // TransactionHistoryPageType.DIRECT_DEBITS
                        lorvaViaDdHostFragment = (LorvaViaDdHostFragment) childFragment;
                        break;
                    case 2:  // TransactionHistoryPageType.CHECK_HISTORY
                        lorvaViaHostFragment = (LorvaViaHostFragment) childFragment;
                        break;
                    default:
                        break;
                }
            }
        }

        // Guarded so that getCurrentPageData does not build a trades fragment through
        // getTradesFragment while children are still being attached.
        if (tradesFragment != null) {
            updateNavigation(true);
        }
    }

    @Override
    public Boolean onNavMenuClick(View v) {
        return resetIfFilterArgs();
    }

    /**
     * Performs a full reset of filters, search args and title, and lets the trades fragment handle
     * back. It returns true in every case.
     */
    @Override
    public boolean hasUnsavedChanges() {
        resetFragments();
        if (TransactionHistoryPageType.byCodeName(PersistentSettings.instance.getTransactionHistoryTabName())
                == TransactionHistoryPageType.ORDERS) {
            refreshOrders();
        }
        updateNavigation(false);
        getTradesFragment().onBackPressed();
        getArguments().remove("atws.activity.conidExchange");
        getArguments().remove("atws.selectcontract.local_search_text");
        clearSearchAndRefresh();
        setTitleText(getTitleText());
        return true;
    }

    /**
     * ORDERS_REFRESH only marks orders for a pending refresh. CONTRACT_SEARCH with non-empty text
     * saves it as the local search, drops any conid filter, applies it as a contract-name filter
     * to all children and refilters orders. WEB_APP results go to the transactions container
     * whatever the result code is.
     */
    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.ORDERS_REFRESH) {
            getOrdersFragment().setPendingRefresh(true);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.CONTRACT_SEARCH && null != data) {
            String tap = data.getStringExtra("atws.selectcontract.local_search_text");
            Bundle arguments = getArguments();
            if (arguments != null && StringUtils.isNotEmpty(tap)) {
                arguments.remove("atws.activity.conidExchange");
                arguments.putString("atws.selectcontract.local_search_text", tap);
                getTradesFragment().showTrades();
                applyFilter(ContractKey.ofName(tap), true);
                refreshOrders();
            }
        }
        if (transactionsContainerFragment != null && requestCode == RequestCodes.WEB_APP) {
            transactionsContainerFragment.onActivityResultHandled(requestCode, resultCode, data);
        }
    }

    /**
     * Posted to the pager so it runs after the current message. The adapter present at call time
     * is captured, so a later reassignment does not change which adapter is refreshed.
     */
    @Override
    public void refresh() {
        TransactionHistoryPagerAdapter adapter = pagerAdapter;
        if (adapter != null) {
            viewPager.post(() -> restorePages(adapter));
        }
    }

    /**
     * The non-short-circuit | makes all three children receive the filter. For example, orders
     * false, trades true and recurring false gives true, and recurring is still called.
     */
    @Override
    public boolean applyFilter(KeyBase data, boolean upward) {
        return getOrdersFragment().applyFilter(data, upward) |
                getTradesFragment().applyAccount(data, upward) |
                getRecurringFragment().updateSelection(data, upward);
    }

    /**
     * The first child that handles the result stops the chain, and the base class handles the
     * rest.
     */
    @Override
    public boolean onDialogResult(int id, Dialog dialog, Bundle bundle) {
        if (getOrdersFragment().onDialogResult(id, dialog, bundle)) {
            return true;
        }
        if (getTradesFragment().onDialogResult(id, dialog, bundle)) {
            return true;
        }
        return super.onDialogResult(id, dialog, bundle);
    }


    // Pager adapter stuff

    public class TransactionHistoryPagerAdapter extends KeyedFragmentStateAdapter {

        /**
         * Filled when the adapter is built. hasPageArgs and the view model mode decide its
         * content.
         */
        public List<TransactionHistoryPageType> pageTypes = loadPages();

        /**
         * The saved state bundle, or null, goes to the keyed base adapter. The tab mode is then
         * set from the initial page count.
         */
        public TransactionHistoryPagerAdapter(Fragment fragment, final Bundle state) {
            super(fragment, state);
            TransactionHistoryUtils.updateTabMode(
                    getTabLayout(), getItemCount()
            );
        }

        public TransactionHistoryPageType getPageType(int position) {
            return pageTypes.get(position);
        }

        /**
         * When no view model exists yet, getPages receives a null mode.
         */
        public final List<TransactionHistoryPageType> loadPages() {
            TransactionHistoryMode mode = getViewModel() != null ? getViewModel().getMode()
                    : null;
            return TransactionHistoryPageType.getPages(hasPageArgs(), mode);
        }

        /**
         * Starts the direct debit and check history keys at 0, and puts no other types here.
         */
        @Override
        public void initDefaults(SparseIntArray pageKeys) {
            pageKeys.put(DIRECT_DEBITS.ordinal(), 0);
            pageKeys.put(CHECK_HISTORY.ordinal(), 0);
        }

        /**
         * Bumping both keys changes their item ids. On the next notify, ViewPager2 then treats the
         * host pages as new items and drops the old fragments.
         */
        public void removeLorvaViaPages() {
            incrementPage(DIRECT_DEBITS.ordinal());
            incrementPage(CHECK_HISTORY.ordinal());
        }

        /**
         * Does nothing when trades is not in a freshly loaded list. Otherwise the new item id
         * makes the pager fetch the trades fragment again through createFragment.
         */
        public void refreshTradesPage() {
            List<TransactionHistoryPageType> tabs = loadPages();
            int position = tabs.indexOf(TRADES);
            if (position > -1) {
                incrementPage(TRADES.ordinal());
                notifyItemChanged(position);
            }
        }

        public boolean isCheckHistoryPage(int position) {
            return getPageType(position) == CHECK_HISTORY;
        }

        public boolean isDirectDebitPage(int position) {
            return getPageType(position) == DIRECT_DEBITS;
        }

        public boolean isOrdersPage(int position) {
            return getPageType(position) == ORDERS;
        }

        public boolean isRecurringPage(int position) {
            return getPageType(position) == RECURRING;
        }

        public boolean isTradesPage(int position) {
            return getPageType(position) == TRADES;
        }

        public boolean isTransactionsPage(int position) {
            return getPageType(position) == TRANSACTIONS;
        }

        /**
         * Compares a ViewPager2 item id with the current key of one page type.
         */
        public final boolean matchesItemId(long itemId, TransactionHistoryPageType pageType) {
            return getPageKey(pageType) == itemId;
        }

        /**
         * ViewPager2 calls this to decide whether a kept fragment's id still maps to a page. An id
         * that no current page key matches is treated as gone, and its fragment is removed.
         */
        @Override
        public boolean containsItem(final long itemId) {
            return pageTypes.stream().anyMatch(
                    pageType -> matchesItemId(itemId, pageType)
            );
        }

        /**
         * Returns the cached children rather than new instances, so the pager and this fragment's
         * fields hold the same objects. A position with no known type throws.
         */
        @Override
        public Fragment createFragment(int position) {
            if (isOrdersPage(position)) {
                return getOrdersFragment();
            } else if (isTradesPage(position)) {
                return getTradesFragment();
            } else if (isTransactionsPage(position)) {
                return getTransactionsContainer();
            } else if (isRecurringPage(position)) {
                return getRecurringFragment();
            } else if (isDirectDebitPage(position)) {
                return getLorvaViaDdHostFragment();
            } else if (isCheckHistoryPage(position)) {
                return getLorvaViaHostFragment();
            } else {
                throw new IllegalStateException("Can't create fragment for position: " + position);
            }
        }

        /**
         * Keeps the user on the same page type when the list changes. For example, with [ORDERS,
         * TRADES, TRANSACTIONS] at position 1 and a new list of [ORDERS, TRANSACTIONS, TRADES],
         * position 1 would show TRANSACTIONS, so the pager moves to index 2. If TRADES is gone,
         * indexOf gives -1 and the pager stays where it is.
         */
        public final void updatePages() {
            int position = getViewPager().getCurrentItem();

            TransactionHistoryPageType pageType = null;
            int sizeBefore = pageTypes.size();
            if (position >= 0 && position < sizeBefore) {
                pageType = pageTypes.get(position);
            }

            getLogger().debug("TransactionHistoryPagerAdapter.updatePages"
                    + " currentItem=" + position
                    + "; currentPageType=" + pageType, true);

            pageTypes = loadPages();

            int sizeAfter = pageTypes.size();
            // The tab mode is recomputed only when the page count changes.
            if (sizeBefore != sizeAfter){
                TransactionHistoryUtils.updateTabMode(getTabLayout(), sizeAfter);
            }

            // The pager must see the new items before the position is restored below.
            notifyDataSetChanged();

            TransactionHistoryPageType newPageType = null;
            if (position >= 0 && position < sizeAfter) {
                newPageType = pageTypes.get(position);
            }
            if (!StringUtils.isEqual(pageType, newPageType)) {
                int pageIndex = pageTypes.indexOf(pageType);
                Logger.info(" sizeBefore=" + sizeBefore
                        + " => sizeAfter=" + sizeAfter
                        + "; newPageType=" + newPageType
                        + "; positionOfTabToRestore=" + pageIndex);
                if (pageIndex != -1) {
                    getViewPager().setCurrentItem(pageIndex, false);
                }
            }
        }

        public int indexOfPage(final TransactionHistoryPageType type) {
            return pageTypes.indexOf(type);
        }

        /**
         * Defers updatePages through runOnUi. The other methods in this class call this rather
         * than updatePages directly.
         */
        public void scheduleUpdatePages() {
            runOnUi(this::updatePages);
        }

        @Override
        public int getItemCount() {
            return pageTypes.size();
        }

        /**
         * Item ids are page type keys, not positions, so a reordered tab keeps its fragment, and a
         * bumped key gives the page a new one.
         */
        @Override
        public long getItemId(final int position) {
            return getPageKey(pageTypes.get(position));
        }

        /**
         * The tab text is the page type's own title.
         */
        public CharSequence getPageTitle(int position) {
            return getPageType(position).title();
        }
    }
}
