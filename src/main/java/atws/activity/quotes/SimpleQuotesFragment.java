/*
 * The base for a quotes table shown as pages inside a QuotesPager, which is a PageSwiper over a
 * ViewFlipper. Each page entry is a PageHolder whose tag holds that page's QuotesAdapter; the
 * current page's adapter serves as the table and the data source. onRestoreHook builds the pager
 * once and binds the subscription's QuotesUpdateListener (refreshState) to this fragment. When a
 * page becomes current, onBeforePageChange binds and subscribes its adapter, and onPageChange
 * saves its layout and unsubscribes. The page manager is the subscription's model, so it is null
 * until a subscription exists.
 */
package atws.activity.quotes;

import androidx.fragment.app.FragmentActivity;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseActivity;
import atws.activity.main.RootContainerActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;
import atws.shared.ui.PageSwiper;
import atws.shared.ui.QuotesUiHost;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.TableItemDecoration;
import rows.TableRow;
import atws.shared.util.AccessibilityUtil;
import atws.shared.util.IntentUtils;
import atws.shared.util.RequestCodes;

import app.contract.Contract;

import control.Record;
import control.ControlRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.quotes.QuotesAdapter;
import app.quotes.QuotesPageCallbacks;
import app.quotes.QuotesSubscription;
import app.quotes.QuotesUpdateListener;

import common.StringUtils;

import utils.ChangeTrackingList;
import utils.Logger;

import watchlist.QuoteRow;
import watchlist.QuotesDataSource;
import watchlist.QuotesPage;
import watchlist.QuotesPageManager;

public abstract class SimpleQuotesFragment<T extends QuotesSubscription> extends BaseQuotesFragment<T> implements QuotesPageCallbacks,
        RootContainerActivity.RootFragmentCallbacks {
    /**
     * Created in onRestoreHook and null before the first restore; the getters below then return
     * null or skip their work.
     */
    public QuotesPager pager;

    public SimpleQuotesFragment() {
        if (ControlRegistry.isInteractiveLogin()) {
            Logger.info("SimpleQuotesFragment()");
        }
    }

    @Override
    public PageSwiper.PageEntry getTableHolder() {
        return pager != null ? pager.getCurrentPageEntry() : null;
    }

    @Override
    public QuotesAdapter getQuotesAdapter() {
        QuotesAdapter qa = null;
        if (pager != null) {
            PageSwiper.PageEntry page = getTableHolder();
            // The adapter is read from the current page entry's tag. It is null when there is no
            // pager or no current page.
            qa = page != null ? (QuotesAdapter) page.getTag() : null;
        }
        return qa;
    }

    public boolean showsSortMenu() {
        return false;
    }

    @Override
    public TwsToolbar.NavDefaultDrawable getNavDrawable(TwsToolbar twsToolbar) {
        // Root screens get the default nav drawable; any other screen shows a back arrow.
        return isRootScreen() ? TwsToolbar.defaultNavDrawable() : TwsToolbar.NavDefaultDrawable.BACK;
    }

    @Override
    public boolean showsNavigation() {
        return false;
    }

    @Override
    public QuotesDataSource getQuotesDataSource() {
        // The current page's adapter doubles as the data source, so this is null whenever
        // getQuotesAdapter is.
        return getQuotesAdapter();
    }

    @Override
    public void onRestoreHook() {
        boolean newPager = false;
        // The pager is built only on the first restore. A new QuotesUpdateListener is created and
        // stored only if the subscription has none; otherwise the stored one is rebound to this
        // fragment.
        if (pager == null) {
            if (getSubscription().getRowsAdapter() == null) {
                refreshState = new QuotesUpdateListener(this);
                getSubscription().setRowsAdapter(refreshState);
            } else {
                refreshState = getSubscription().getRowsAdapter();
                refreshState.setFragment(this);
            }
            pager = new QuotesPager(this, (ViewFlipper) getView().findViewById(2131431575));
            newPager = true;
        }

        // Rows are resubscribed before the base restore. The layout completion listener is added
        // only for a newly built pager, so later restores do not register it again.
        subscribeRows();
        super.onRestoreHook();

        if (newPager) {
            addLayoutCompletionListener();
        }
    }

    // moves rows with a symbol to the position of that symbol in the given order
    @Override
    public void refreshSymbols(String[] symbols) {
        // Works on the current page's live contract list while looping over a copy, so removals
        // and inserts do not disturb the loop. Rows without a symbol stay where they are; a row
        // whose symbol is not in symbols is removed and not put back. Example: [A,B,C] with
        // [C,A,B] gives [B,A,C] after A, then [A,C,B] after B, then [C,A,B] after C. For duplicate
        // symbols, indexOf uses the first match, and Math.min keeps the insert index within the
        // list.
        QuotesAdapter adapter = getQuotesAdapter();
        ChangeTrackingList list = adapter.getPageModel().getContracts();
        List<Contract> newList = new ArrayList<>(list);

        List<String> reference = Arrays.asList(symbols);
        for (Contract row : newList) {
            String symbol = row.getSymbol();
            if (StringUtils.isNotEmpty(symbol)) {
                list.remove(row);
            }
            int newPos = StringUtils.isNotEmpty(symbol) ? reference.indexOf(symbol) : -1;
            if (newPos >= 0) {
                list.add(Math.min(newPos, list.size()), row);
            }
        }
        // Page listeners and the adapter are refreshed after the reorder so the table shows the
        // new order.
        getPageManager().notifyPagesChanged();
        getQuotesAdapter().refreshRows();
    }

    public boolean allowsPageEditing() {
        return false;
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public boolean supportsPaging() {
        return true;
    }

    @Override
    public boolean handleActivityEvent(Activity activity) {
        // Opens the search screen for a result under RequestCodes.SEARCH.
        // QuotesActivity.launchSearchScreen reaches this through its main fragment.
        startActivityForResult(IntentUtils.searchIntent(activity), RequestCodes.SEARCH);
        return true;
    }

    @Override
    public void onLoadingChanged(boolean lastLoading) {
        QuotesSubscription subscription = getSubscription();
        // Inactive subscriptions are left untouched. Otherwise the model is cleared, the page
        // store dropped and the pager reset before reloadPages, so the reload starts from an empty
        // model and pager. Rows are then resubscribed, and the restored flag is set from
        // lastLoading.
        if (subscription.isActive()) {
            subscription.setLoaded(false);
            subscription.getModel().clearPages();
            subscription.setPageStore(null);

            pager.reset();
            subscription.reloadPages();
            refreshWatchlistFlags();

            subscribeRows();
            setRestored(lastLoading);
        }
    }

    public boolean isRootScreen() {
        // False when no BaseActivity is attached.
        return getBaseActivity2() != null ? getBaseActivity2().isOpenInRoot() : false;
    }

    @Override
    public void subscribeRows() {
        // Only the current page's adapter restores its layout onto that page's recycler; with no
        // current page, nothing happens.
        PageSwiper.PageEntry holder = getTableHolder();
        if (holder != null) {
            QuotesAdapter adapter = getQuotesAdapter();
            adapter.restoreLayoutState(holder.getRecycler());
        }
    }

    public RecyclerView.OnScrollListener createScrollListener() {
        return null;
    }

    @Override
    public final BaseSubscription.SubscriptionKey getSubscriptionStatus() {
        BaseSubscription.SubscriptionKey key = null;
        // With its own subscription, the key is named after the concrete runtime class, so each
        // subclass gets its own key. When a BaseActivity hosts the fragment, the key is parented
        // to that activity's key. Subclasses returning false from usesOwnSubscription get the
        // inherited key. The method is final, so every subclass follows this rule.
        if (usesOwnSubscription()) {
            Activity activity = getActivity();
            BaseSubscription.SubscriptionKey parentSubscription = null;
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                parentSubscription = baseActivity.getSubscriptionKey();
            }
            key = new BaseSubscription.SubscriptionKey(getClass().getName()).withParent(parentSubscription);
        } else {
            key = super.getSubscriptionStatus();
        }
        return key;
    }

    @Override
    public void onLibraryTabSelected(WatchlistToCcpStorageMgr.LibraryTab libraryTab) {
    }

    @Override
    public PageSwiper.PageEntry createPageHolder(QuotesAdapter quotesAdapter, QuotesPage page) {
        // Each page is a newly inflated placeholder layout whose recycler becomes that page's
        // table.
        View placeHolder = getLayoutInflater().inflate(2131625423, null, false);
        OneWayScrollPaceableRecyclerView recyclerView = (OneWayScrollPaceableRecyclerView) placeHolder.findViewById(2131430923);
        return new PageHolder(quotesAdapter, placeHolder, recyclerView, createItemDecoration(), page);
    }

    public boolean usesOwnSubscription() {
        return true;
    }

    @Override
    public QuotesSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        return new QuotesSubscription(subscriptionKey, getScreenName());
    }

    public TableItemDecoration createItemDecoration() {
        return new TableItemDecoration(getContext());
    }

    public final void showContractDetails(QuotesAdapter quotesAdapter, QuoteRow row) {
        openContractDetails(quotesAdapter, row, isEditable(), null);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results routed here take the same path as those QuotesActivity forwards from
        // onActivityResultHook.
        onActivityResultPending(requestCode, resultCode, data);
    }

    public void onTableRowClick(TableRow tableRow) {
        // nothing by default
    }

    @Override
    public QuotesPageManager getPageManager() {
        // Null until a subscription exists, which onPageChange checks for.
        return getSubscription() == null ? null : getSubscription().getModel();
    }

    @Override
    public void onPlaceholderClick() {
        QuotesPage page = getPageManager().getCurrentPage();
        // Clicks are ignored while the page is not loaded, or while it is empty and the watchlist
        // is not yet loaded. A loaded page with rows, or an empty page once the watchlist has
        // loaded, opens the default page.
        if (!page.isLoaded() || page.getContracts().isEmpty() && !((QuotesSubscription) getSubscription4()).isWatchlistLoaded()) {
            return;
        }
        openDefaultPage();
    }

    @Override
    public QuotesPager getTableLayout() {
        return pager;
    }

    @Override
    public int resolvePageIndex(PageSwiper.PageIndex newPos) {
        // Ignores newPos and returns the page manager's current index, so onBeforePageChange keeps
        // the current page unless a subclass overrides this.
        return getCurrentPageIndex();
    }

    @Override
    public void onRowSelected(QuoteRow row, QuotesAdapter quotesAdapter, int position) {
        Record record = row.getRecord();
        // A row without a record is logged and ignored; otherwise details open only through the
        // subscription's alert-dialog callback.
        if (record == null) {
            getLogger().error(".contractRowClicked. Attempt to open Contract Details: record is not set into the Row.");
            return;
        }
        ((QuotesSubscription) getSubscription4()).showAlertDialog(getActivity(), record, () -> showContractDetails(quotesAdapter, row));
    }

    @Override
    public int getCurrentPageIndex() {
        return getPageManager().getCurrentPageIndex();
    }

    @Override
    public void onLayoutReady() {
        if (pager != null) {
            pager.refreshCurrent();
        }
    }

    public static SimpleQuotesFragment.QuotesPager getPager(SimpleQuotesFragment f) {
        return f.pager;
    }

    /**
     * A page entry that owns one table recycler and the listeners attached to it. release removes
     * the row click listener and the visible-rows scroll listener added here.
     */
    public class PageHolder extends PageSwiper.PageEntry {
        public final OneWayScrollPaceableRecyclerView recyclerView;
        public final BaseQuotesFragment.VisibleRowsScrollListener scrollListener;

        public PageHolder(final QuotesAdapter table, View parent, OneWayScrollPaceableRecyclerView recycler, TableItemDecoration decoration, QuotesPage rows) {
            super(table, parent, recycler, null, rows);
            this.recyclerView = recycler;
            recycler.addItemDecoration(decoration);
            // Item animations and scroll pacing are turned off, and rows report clicks through the
            // fragment's shared rowClickListener.
            recycler.setItemAnimator(null);
            recycler.setPacingEnabled(false);
            recycler.setOnRowClickListener(SimpleQuotesFragment.this.rowClickListener);
            this.scrollListener = SimpleQuotesFragment.this.new VisibleRowsScrollListener();
            recycler.addOnScrollListener(scrollListener);
            // An extra scroll listener is added only when a subclass supplies one; the base
            // returns null.
            if (SimpleQuotesFragment.this.createScrollListener() != null) {
                recycler.addOnScrollListener(SimpleQuotesFragment.this.createScrollListener());
            }

            parent.setTag(recycler);
            AccessibilityUtil.setupAccessibility(recycler);
        }

        @Override
        public void release() {
            super.release();
            OneWayScrollPaceableRecyclerView rv = getRecycler();
            rv.setOnRowClickListener(null);
            rv.removeOnScrollListener(scrollListener);
        }

        @Override
        public void onShown() {
            super.onShown();
            // Visible rows are recomputed each time the page is shown.
            scrollListener.updateVisibleRows(recyclerView, true);
        }
    }

    /**
     * A PageSwiper whose hooks bind a page's adapter when the page becomes current and release it
     * when it is left. canShowPrev and canShowNext both report false.
     */
    public class QuotesPager extends PageSwiper {

        public QuotesPager(QuotesUiHost container, ViewFlipper pager) {
            super(container, pager, true);
        }

        @Override
        public void onSwitchStart() {
        }

        @Override
        public boolean canShowPrev() {
            return false;
        }

        @Override
        public boolean canShowNext() {
            return false;
        }

        @Override
        public void onBeforePageChange(final PageIndex newPos) {
            // The page manager's index is set first. If the pager then has no current entry,
            // missing pages are added and the lookup is repeated.
            int index = SimpleQuotesFragment.this.resolvePageIndex(newPos);
            SimpleQuotesFragment.this.getPageManager().setCurrentPageIndex(index);
            PageEntry page = getCurrentPageEntry();
            if (page == null) {
                addMissingPages();
                page = getCurrentPageEntry();
            }
            QuotesAdapter adapter = (QuotesAdapter) page.getTag();
            // The adapter is handed its own page model again, along with the fragment's shared
            // refreshState, before it subscribes.
            adapter.setPageModel(adapter.getPageModel());
            adapter.setUpdateListener(SimpleQuotesFragment.this.refreshState);
            adapter.subscribe();
            SimpleQuotesFragment.this.refreshWatchlistFlags();

            RecyclerView rv = page.getRecycler();
            // The layout manager stays frozen while the saved layout is restored and the pending
            // scroll is cleared; onPageChange unfreezes it.
            FixedColumnTableLayoutManager manager = (FixedColumnTableLayoutManager) rv.getLayoutManager();
            manager.setFrozen(true);
            adapter.restoreLayoutState(rv);
            manager.setScrollPending(false);
            refreshRow(adapter);
            SimpleQuotesFragment.this.getSubscription().subscribeRows2();
        }

        @Override
        public void onPageChange(PageIndex newPos) {
            // With no page manager there is no current page to release.
            if (SimpleQuotesFragment.this.getPageManager() == null) {
                Logger.warn("onBeforeChange with no current page");
                return;
            }
            PageEntry page = getCurrentPageEntry();
            // The reverse of onBeforePageChange: the layout state is saved before the adapter
            // detaches and unsubscribes, and then the layout manager is unfrozen.
            if (page != null) {
                final QuotesAdapter adapter = (QuotesAdapter) page.getTag();
                adapter.saveLayoutState(page.getRecycler());
                adapter.detachAndRefresh();
                adapter.unsubscribe(false);
                FixedColumnTableLayoutManager layoutManager = (FixedColumnTableLayoutManager) page.getRecycler().getLayoutManager();
                layoutManager.setFrozen(false);
            }
        }

        public void refreshCurrent() {
            PageEntry page = getCurrentPageEntry();
            if (page != null) {
                refreshRow((QuotesAdapter) page.getTag());
            }
        }

        private void refreshRow(final QuotesAdapter adapter) {
            // An adapter with a column model re-sorts 1500 ms later through a post on the current
            // page's recycler, and nothing is posted when there is no current page. An adapter
            // without a column model refreshes immediately.
            if (adapter.hasColumnModel()) {
                PageEntry page = SimpleQuotesFragment.getPager(SimpleQuotesFragment.this).getCurrentPageEntry();
                if (page != null) {
                    View row = page.getRecycler();
                    // sorting is reapplied once the page has settled
                    row.postDelayed(() -> resetRow(adapter), 1500L);
                }
            } else {
                adapter.refreshImmediately();
            }
        }

        private static void resetRow(QuotesAdapter adapter) {
            adapter.refreshSorting();
        }
    }
}
