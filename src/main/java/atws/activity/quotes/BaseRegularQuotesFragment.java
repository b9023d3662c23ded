/*
 * Drives a tabbed, swipeable watchlist screen whose TabLayout tab positions equal the page
 * manager's page indexes. A QuotePageSwiper holds one PageHolder per page, and each holder carries
 * its QuotesPageAdapter as its tag. The swiper is built lazily in refreshWatchlistFlags, so code
 * that needs it either checks pageSwiper for null or waits, as searchLocal does through
 * pendingSearchText. Tab selection and gotoPage move the swiper; its callbacks save and unfreeze
 * the outgoing page (onPageChange) and make the incoming one current, subscribed and tab-selected
 * (onBeforePageChange). Reloads go through onLoadingChanged, which rebuilds tabs and swiper state,
 * and the rename, confirmation and import dialogs are built and filled by id in createDialog and
 * onDialogResult.
 */
package atws.activity.quotes;

import atws.app.R;
import app.attrs.SubscriptionManager;
import app.contract.ConidExchange;
import app.layout.ProgressDialogBuilder;
import app.navigation.ActivityDialogs;
import app.navigation.ServiceLocator;
import app.quotes.QuotesAdapter;
import app.quotes.QuotesSubscription;
import app.quotes.QuotesSubscriptionBase;
import app.quotes.QuotesUpdateListener;

import common.StringUtils;

import resources.ResourceStrings;

import dialogs.TextDialog;

import scanners.ScannerParams;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.activity.ccpcloud.WatchlistLibraryWebAppActivity;
import atws.activity.ccpcloud.WatchlistLibraryWebAppSubscription;
import atws.activity.sydalio.WebAppColumnsChooserActivity;
import atws.activity.quotes.managewatchlist.ManageWatchlistsActivity;
import atws.activity.quotes.simplified.SimplifiedWatchlistViewHolder2;
import atws.activity.selectcontract.LightweightSearcher;
import atws.fragment.addtowatchlists.AddToWatchlistsUtils;
import atws.fragment.newwatchlist.NewWatchlistBottomSheetFragment;
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;
import atws.shared.crypto.ContractClarificationUILogic;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.PageSwiper;
import atws.shared.ui.QuotesUiHost;
import atws.shared.ui.component.PerfLogger;
import atws.shared.ui.component.ViewHelper;
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.RowDividerDecoration;
import rows.TableRow;
import atws.shared.ui.tooltip.Tooltip;
import atws.shared.ui.tooltip.TooltipManager;
import atws.shared.ui.tooltip.TooltipType;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.IntentUtils;
import atws.shared.util.TextInputHandler;
import atws.shared.util.RequestCodes;
import atws.util.AppUiUtil;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import control.AppType;
import control.FeatureFlags;
import control.Record;
import control.ControlRegistry;

import crypto.ContractClarificationOrigin;

import watchlist.PageNameFilter;
import watchlist.QuoteRow;
import watchlist.QuotesDataSource;
import watchlist.QuotesPage;
import watchlist.QuotesPageManager;
import watchlist.QuotesPageListener;
import watchlist.SimplifiedWatchlistPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import app.contract.Contract;

import contractdetails.ContractDetailsData;

import rows.QuoteRowItem;

import scanner.ScannerController;

import utils.AppSession;
import utils.Logger;
import utils.ResultCallback;
import utils.TwsLocalBroadcastObserver;

/**
 * Base fragment for the tabbed watchlist quote pages.
 */
public abstract class BaseRegularQuotesFragment<T extends QuotesSubscription> extends BaseQuotesFragment<T> {

    /**
     * Null until the first refreshWatchlistFlags call builds it, so getTableHolder,
     * getQuotesAdapter and the other members that read it return null or do nothing before then.
     */
    public QuotePageSwiper pageSwiper;
    public View contentView;
    public View loadingView;
    public TextView loadingTextView;
    public TabLayout tabLayout;
    public View progressView;

    /**
     * Holds the edit field of the most recent rename dialog, set in createRenameDialog.
     * validatePageName and the dialog 5 branch of onDialogResult read it, so that dialog must be
     * created before either runs.
     */
    public EditText searchEdit;
    /**
     * Three states: null until displayImportDialogIfNeeded runs, then true or false.
     * onAttachGuarded2 shows the library tooltip only on an explicit false.
     */
    public Boolean needImportDialog;

    /**
     * Cycles the loading text through "", ".", "..", "..." and back to "" once every 300 ms. It
     * reposts itself only while the watchlist is not ready and the fragment is attached, so the
     * loop ends on its own when either condition fails.
     */
    public final Runnable dotsAnimator = new Runnable() {
        @Override
        public void run() {
            if (!getQuotesSubscription().isWatchlistReady() && getActivity() != null) {
                CharSequence dots = loadingTextView.getText();
                int dotsCount = dots.length();

                // With three dots the text is cleared; with fewer, a dot is appended. For example,
                // ".." becomes "..." and "..." becomes "".
                loadingTextView.setText(dotsCount < 3 ? (dots + ".") : "");

                loadingTextView.postDelayed(dotsAnimator, 300);
            }
        }
    };
    /**
     * Written by searchLocal when no swiper exists yet and replayed by applyPendingSearch right
     * after refreshWatchlistFlags builds the swiper.
     */
    public CharSequence pendingSearchText = null; // search text to apply once the page swiper exists

    public BaseRegularQuotesFragment() {
        if (ControlRegistry.isInteractiveLogin()) {
            Logger.debug("BaseQuotesFragment()");
        }
    }

    /**
     * Searches the contracts of all pages for the given text.
     *
     * @param query search text
     */
    public void searchLocal(CharSequence query) {
        if (pageSwiper != null) {
            String pattern = query.toString().trim();
            int patternLength = pattern.length();
            if (patternLength == 0) {
                return;
            }

            // establish a uniform case for matching
            pattern = pattern.toUpperCase();

            List<Contract> foundContracts = new ArrayList<Contract>();
            List<ConidExchange> foundExchanges = new ArrayList<ConidExchange>();

            String foundExchange = null;
            int foundPage = -1;

            List<QuotesPage> pages = getPageManager().getPages();
            for (int i = 0, pageCount = pages.size(); i < pageCount; i++) {
                QuotesPage page = pages.get(i);
                List<Contract> list = page.getContracts();
                for (int j = 0, itemCount = list.size(); j < itemCount; j++) {
                    Contract contract = list.get(j);

                    boolean matches = false;

                    String symbol = contract.getSymbol();
                    if (StringUtils.isNotEmpty(symbol)) {
                        symbol = symbol.toUpperCase();
                        matches = symbol.startsWith(pattern);
                    }

                    if (!matches) {
                        // A missing local symbol or description becomes "", which never starts
                        // with the non-empty pattern, so null fields simply do not match.
                        symbol = StringUtils.nullToEmpty(contract.getLocalSymbol()).toUpperCase();
                        matches = symbol.startsWith(pattern);
                    }

                    if (!matches) {
                        symbol = StringUtils.nullToEmpty(contract.getDescription()).toUpperCase();
                        matches = symbol.startsWith(pattern);
                    }

                    if (matches) {
                        ConidExchange ce = contract.getConidExchange();
                        // The dedupe uses ArrayList.contains, so a contract listed on several
                        // pages is counted once, at the first page where it appears. Contracts
                        // whose ConidExchange is null also collapse into a single entry.
                        if (!foundExchanges.contains(ce)) {
                            foundContracts.add(contract);
                            foundExchanges.add(ce);
                            foundExchange = contract.getConidExchange() != null ? contract.getConidExchange().getExchangeName() : null;
                            // These two values are those of the last distinct hit. They are only
                            // used when the count is one, so they then belong to that single
                            // contract.
                            foundPage = i;
                        }
                    }
                }
            }

            int count = foundContracts.size();
            if (count == 0) {
                Toast.makeText(getContext(), ResourceStrings.getString(R.string.QUOTES_SEARCH_NOT_FOUND), Toast.LENGTH_SHORT).show();
            } else if (count == 1) {
                // Copied into a local so that the anonymous Runnable can capture it; foundExchange
                // is reassigned in the loop and so cannot be captured directly.
                String exchange = foundExchange;
                gotoPage(foundPage, new Runnable() {
                    @Override
                    public void run() {
                        selectSymbolPage(exchange, true);
                    }
                });

            } else {
                // The pattern passed here is the upper-cased form and becomes the page name shown
                // by the search screen.
                openQuotesSearch(pattern, foundContracts, count);
            }

            // Reached only when a search actually ran, so a pending query is dropped once it has
            // been applied.
            pendingSearchText = null; // clear
        } else {
            pendingSearchText = query;
        }
    }

    /**
     * The shown page's rows changed (reloaded or switched): an open long-press popup closes, as its
     * items may no longer hold, and the screen's menu follows the page.
     */
    public void onPageContentChanged() {
        // The subscription can be null here, for instance during teardown, so the long-press
        // refresh is skipped in that case.
        T subscription = getSubscription();
        if (subscription != null) {
            subscription.getLongPressMenu().refresh();
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Opens the quotes search screen so the user can pick one of several matching contracts.
     */
    public void openQuotesSearch(String pattern, List<Contract> foundContracts, int foundCount) {
        // Each matching Contract is wrapped in a ContractDetailsData so that the list can travel
        // in the intent as an array extra under "atws.quotes.contracts". The query travels
        // alongside it as the page name.
        Intent intent = new Intent(getContext(), QuotesSearchActivity.class);
        ContractDetailsData[] foundDetails = new ContractDetailsData[foundCount];
        for (int i = 0; i < foundCount; i++) {
            Contract contract = foundContracts.get(i);
            ContractDetailsData data = new ContractDetailsData(contract);
            foundDetails[i] = data;
        }

        intent.putExtra("atws.quotes.contracts", foundDetails);
        intent.putExtra("atws.quotes.pageName", pattern);
        getQuotesNavigator().openSearchResults(intent);
    }

    @Override
    public PageSwiper.PageEntry getTableHolder() {
        // The current page entry is the only table holder; every other page's adapter is reached
        // through the swiper.
        return (pageSwiper != null) ? pageSwiper.getCurrentPageEntry() : null;
    }

    // labels the column of the given exchange and optionally scrolls the selected row into view
    public void selectSymbolPage(String exchange, boolean needScroll) {
        if (isSelectionLocked()) {
            return;
        }

        if (StringUtils.isNotEmpty(exchange)) {
            final QuotesAdapter adapter = getQuotesAdapter();
            adapter.updateExpandLogic();
            adapter.setColumnLabel(exchange, -1);

            // The row lookup runs on the UI thread, and the scroll itself is posted to the
            // recycler so that it happens after pending layout. A missing sorted list, a missing
            // selection or an index of -1 skips the scroll.
            if (needScroll && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<?> sortedRows = adapter.getSortedRows();
                        QuoteRow row = (QuoteRow) adapter.getSelectedRow();
                        if (sortedRows == null || row == null) {
                            return;
                        }

                        final int idx = sortedRows.indexOf(row);
                        PageSwiper.PageEntry entry = getTableHolder();

                        if (idx >= 0 && entry != null) {
                            final OneWayScrollPaceableRecyclerView recycler = entry.getRecycler();
                            recycler.post(() -> scrollRowIntoView(recycler, idx));
                        }
                    }

                    public void scrollRowIntoView(OneWayScrollPaceableRecyclerView recycler, int idx) {
                        recycler.scrollToIndex(idx);
                    }
                });
            }
        }
    }

    /**
     * On the first call this builds the swiper. If the subscription is not loading, it installs a
     * fresh QuotesUpdateListener; while loading, it reuses the subscription's existing listener
     * and rebinds it to this fragment. refreshState must be set before the swiper is built,
     * because createAdapter hands it to every page adapter.
     */
    @Override
    public void refreshWatchlistFlags() {
        if (pageSwiper == null) {
            if (!getQuotesSubscription().isLoading()) {
                refreshState = new QuotesUpdateListener(this);
                getQuotesSubscription().setRowsAdapter(refreshState);
            } else {
                refreshState = getQuotesSubscription().getRowsAdapter();
                refreshState.setFragment(this);
            }

            // True means the swiper populates only the current page. That happens when swipe
            // animation is off, or when all pages together hold more than 1000 items. For example,
            // 1200 items across five pages gives true, and 400 items gives false when animation is
            // enabled.
            boolean needCurrentPageInPagerAdapterOnly;
            boolean animationEnabled = PageSwiper.isAnimationEnabled();
            if (animationEnabled) {
                int allPagesCount = getPageManager().getTotalItemCount();
                if (allPagesCount > 1000) {

                    Logger.infoAlways(String.format("QuotesActivity populating only one current page since all pages items %s > %s", allPagesCount, 1000), true);
                    needCurrentPageInPagerAdapterOnly = true;
                } else {
                    needCurrentPageInPagerAdapterOnly = false;
                }
            } else {
                Logger.infoAlways("QuotesActivity populating only one current page based on PageSwiper.preload value.", true);
                needCurrentPageInPagerAdapterOnly = true;
            }

            pageSwiper = new QuotePageSwiper(this, (ViewFlipper) getView().findViewById(R.id.quotes_flipper), needCurrentPageInPagerAdapterOnly);

            // Runs right after construction, because searchLocal only searches once pageSwiper is
            // non-null.
            applyPendingSearch();
        }

        // Every call, not just the first, runs the base flags refresh, reapplies the current
        // page's layout state, expands a lone row if the adapter allows it, and focuses the
        // swiper.
        super.refreshWatchlistFlags();

        subscribeRows();

        getQuotesAdapter().expandSingleRow();

        pageSwiper.focus();
    }

    @Override
    public QuotesAdapter getQuotesAdapter() {
        // The adapter of the shown page is stored as its page entry's tag. This returns null
        // before the swiper exists or when there is no current entry.
        QuotesAdapter adapter = null;

        if (pageSwiper != null) {
            PageSwiper.PageEntry entry = getTableHolder();
            if (entry != null) {
                adapter = (QuotesAdapter) entry.getTag();
            }
        }

        return adapter;
    }

    @Override
    public void onRowClicked(int position, RecyclerView.Adapter adapter) {
        // Clicks are dropped while a page swipe animates, so a tap during the transition does not
        // act on a row of a page that is leaving.
        if (isAnimationRunning()) {
            Logger.debug("animation is running - do nothing on list item click");
            return;
        }

        super.onRowClicked(position, adapter);
    }

    public void gotoPage(int foundPage, Runnable action) {
        // Called with the target page index and an action that the swiper runs once the switch
        // completes; searchLocal uses that action to label the column on the new page.
        pageSwiper.gotoPageAnimated(foundPage, action);
    }

    public void openColumnsChooser(BaseActivity activity) {
        WebAppColumnsChooserActivity.start(activity, ProgressDialogBuilder.createColumnsLayout(getQuotesAdapter().getPageModel(), getScreenName()));
    }

    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * One unselected tab per page, in page order, so tab position equals page index. Adding them
     * unselected keeps the selection listener from firing for every tab. Picking the page is
     * posted to the tab layout so that it runs after the current work.
     */
    public final void addTabs() {
        for (QuotesPage page : getPageManager().getPages()) {
            String pageName = getPageManager().getPageName(page);
            tabLayout.addTab(tabLayout.newTab().setText(pageName), false);
        }

        tabLayout.post(this::selectPageFromArguments);
    }

    public boolean isAnimationRunning() {
        return pageSwiper != null && pageSwiper.isAnimating();
    }

    @Override
    public void onLoadingChanged(boolean isRestoredLatest) {
        // The isRestoredLatest flag is stored through setRestored. selectPageFromArguments reads
        // it when rebuildTabs posts it, so a true value keeps an argument page index from being
        // applied again.
        QuotesSubscription subscription = getQuotesSubscription();
        // Only an active subscription is reset, and only once the swiper is built (a recreated
        // fragment's first show builds it after this, then QuotesFragment.onRestoreHook calls
        // again). The order is: drop the tabs, clear the loading flag, unsubscribe, drop the page
        // store, reset the swiper (which goes back to the current index), mark a reload as
        // pending, and then rebuild the tabs.
        if (subscription.isActive() && pageSwiper != null) {
            tabLayout.removeAllTabs();

            subscription.setLoadingFlag(false);
            subscription.unsubscribeSilently();
            subscription.setPageStore(null);

            pageSwiper.reset();

            subscription.markReloadPending();

            // Between the swiper reset and the tab rebuild, the long-press menu and options menu
            // are refreshed and the current page's saved layout state is reapplied.
            onPageContentChanged();
            subscribeRows();
            setRestored(isRestoredLatest);

            rebuildTabs();
        }
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutResId, which subclasses can override. It must contain the
        // content, loading and loading text views, which onPageLoaded and onPageClosed toggle.
        // requireViewById throws when the add button is missing.
        View layout = inflater.inflate(getLayoutResId(), container, false);
        contentView = layout.findViewById(R.id.quotes_content);
        loadingView = layout.findViewById(R.id.quotes_loading);
        loadingTextView = (TextView) layout.findViewById(R.id.quotes_loading_text);

        View addSymbolButton = layout.requireViewById(R.id.btn_add);
        addSymbolButton.setOnClickListener(this::onAddButtonClick);

        return layout;
    }

    public final boolean validatePageName(String pageName) {
        // The trimmed text of the rename field becomes the page's name. This returns false, after a
        // toast, when another page has that name.
        return addPage(searchEdit.getText().toString().trim());
    }

    @Override
    public String getScreenName() {
        return "WATCHLIST";
    }

    @Override
    public void onPageResult(int requestCode, int resultCode, Intent data) {
        // Only a successful search result that carries data is used. A null search text is ignored
        // rather than searched.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.REQUEST_SEARCH && data != null) {
            String text = data.getStringExtra("atws.selectcontract.local_search_text");
            if (text != null) {
                searchLocal(text);
            }
        }
    }

    public final void addSymbolToRow(QuotesAdapter adapter, QuoteRow row, String clazz) {
        // The current isEditable() value decides whether the contract details screen opens in
        // editable mode for this row.
        openContractDetails(adapter, row, isEditable(), clazz);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Every other branch, including the call to super, is skipped for cancelled or failed
        // results.
        if (Activity.RESULT_OK != resultCode) { // don't process results for unfinished activity runs.
            return;
        }

        // An edit result without data is ignored. The layout and reload branches do not need
        // extras and run on the result code alone.
        if (requestCode == RequestCodes.REQUEST_EDIT_TABS && data != null) {
            handleEditResult(data);
        } else if (requestCode == RequestCodes.REQUEST_EDIT_LAYOUT) {
            restoreLayoutAfterEdit();
        } else if (requestCode == RequestCodes.REQUEST_RELOAD_PAGES) {
            reloadPages();
        } else {
            super.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        if (ControlRegistry.isInteractiveLogin()) {
            Logger.debug(" QuotesFragment.onActivityResult() requestCode=" + requestCode + "; resultCode=" + resultCode + "; data=" + data);
        }

        // This runs for every result code, before super. Returning from the layout editor sets the
        // loading flag even when the editor was cancelled.
        if (requestCode == RequestCodes.REQUEST_EDIT_LAYOUT) {
            getQuotesSubscription().setLoadingFlag(true);
        } else if (requestCode == RequestCodes.REQUEST_SCANNER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ScannerParams scannerParams = ScannerController.readScannerParams(data);
                getQuotesSubscription().setScannerParams(scannerParams);
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                // A cancelled scanner run may carry an error text, which is shown as a snackbar
                // anchored to the hosting BaseActivity's anchor view. This requires the activity
                // to be a BaseActivity.
                String scannerError = data.getStringExtra("SCANNER_ERROR");
                BaseUIUtil.showSnackbarMessage(getActivity(), ((BaseActivity) getActivity()).getSnackbarAnchorView(), scannerError, false);
            }
        }

        super.onActivityResultGuarded(requestCode, resultCode, data);
    }

    public int getLayoutResId() {
        return R.layout.quotes_surrounds_multi;
    }

    /**
     * Null here, so rows get no long-press handling unless a subclass overrides this. PageHolder
     * installs whatever this returns on each page's recycler.
     */
    public BaseFixedColumnTableRowAdapter.RowLongClickListener createRowLongClickListener() {
        return null;
    }

    public boolean keepsPageOnRotate() {
        return false;
    }

    /**
     * The two arrays are read in parallel by index, so pageNames must be at least as long as
     * allPages. Each entry of allPages is looked up as a page through indexOfPage, and the
     * matching entry of pageNames is cast to a String[] of conids. Each conid is resolved against
     * the rows of the shown page only, never the target page.
     */
    public void addSymbolsToPages(String[] allPages, Object[] pageNames) {
        BaseFixedColumnTableRowAdapter adapter = getQuotesAdapter();
        for (int i = 0; i < allPages.length; i++) {
            String symbolsToAdd = allPages[i];
            String[] pageSymbols = (String[]) pageNames[i];

            int pageIndex = getPageManager().indexOfPage(symbolsToAdd);
            // Pages not found, with index -1, and empty symbol lists are skipped.
            if (pageSymbols.length > 0 && pageIndex >= 0) {
                QuotesPage page = getPageManager().getPageAt(pageIndex);
                for (String symbol : pageSymbols) {
                    Contract foundItem = BaseQuotesFragment.findContractByConid(adapter.getRows(), symbol);
                    // && binds before ||. A symbol is skipped with a warning when it was not found
                    // while no session is active, or when the page already holds that contract; in
                    // every other case it is added.
                    if (foundItem == null && !AppSession.getInstance().isSessionActive() || QuotesPageManager.containsContract(page, foundItem)) {
                        Logger.warning("onSymbolsEdited: Failed to add symbol to page " + symbol);
                    } else {
                        QuotesPageManager.addContract(page, foundItem);
                    }
                }
            }
        }
    }

    @Override
    public QuotesDataSource getQuotesDataSource() {
        // The shown page's adapter also serves as the data source, so this is null whenever
        // getQuotesAdapter is.
        return getQuotesAdapter();
    }

    public List getConfigItems() {
        return new ArrayList<>();
    }

    public void onAddPressed() {
    }

    /**
     * Shows the loading view and starts the dots animation.
     */
    @Override
    public void onPageClosed() {
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);

        // The dots runnable is started 300 ms after the loading view appears. It then reposts
        // itself until the watchlist is ready.
        if (loadingTextView != null) {
            loadingTextView.postDelayed(dotsAnimator, 300);
        }
    }

    /**
     * Hides the loading view and shows the quotes content.
     */
    @Override
    public void onPageLoaded() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void onAddButtonClick(View v) {
        onAddPressed();
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // requireViewById throws when the layout has no progress view. hideProgress depends on
        // this field.
        progressView = view.requireViewById(R.id.quotes_progress);
        setupTabs();

        // Tabs stay disabled until the first page change, when onBeforePageChange enables them.
        // That keeps a tap from reaching a swiper that has no page yet.
        if (getTableHolder() == null) {
            tabLayout.setEnabled(false);
        }

        // The observer is tied to the view lifecycle, so scroll-up broadcasts stop reaching this
        // fragment when its view is destroyed.
        getViewLifecycleOwner().getLifecycle().addObserver(new TwsLocalBroadcastObserver(Collections.singletonList("atws.SCROLL_UP_ACTION"), this::onScrollUpAction));
    }

    /**
     * Tabs are added before the listener is set, and the current tab is selected after it. That
     * final selection therefore reaches the listener and notifies the subscription of the current
     * page.
     */
    public void setupTabs() {
        tabLayout = (TabLayout) requireViewById(R.id.page_tabs);
        addTabs();

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reselecting the page already shown skips the swiper. Otherwise the swiper jumps
                // without animation, because the tab strip already shows the change.
                if (tab.getPosition() != getCurrentPageIndex()) {
                    pageSwiper.gotoPageNoAnimation(tab.getPosition());
                }

                // Posted so that the swiper has settled on the new page before the subscription is
                // told which page model is now shown.
                tabLayout.post(this::notifyPageSelected);
            }

            private void notifyPageSelected() {
                PageSwiper.PageEntry entry = pageSwiper != null ? pageSwiper.getCurrentPageEntry() : null;
                if (entry != null) {
                    getSubscription().onWatchlistPageChanged(entry.getModel());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        selectCurrentTab();
    }

    /**
     * Returns Unit.INSTANCE because the broadcast observer takes a Kotlin function. The scroll is
     * skipped when there is no swiper or no current page entry.
     */
    private Unit onScrollUpAction(Context context, Intent intent) {
        if (pageSwiper != null) {
            PageSwiper.PageEntry entry = pageSwiper.getCurrentPageEntry();
            if (entry != null) {
                scrollToTop(entry);
            }
        }

        return Unit.INSTANCE;
    }

    public void scrollToTop(PageSwiper.PageEntry entry) {
        RecyclerView recycler = entry.getRecycler();
        // Nothing happens when the page entry has no recycler.
        if (recycler != null) {
            recycler.smoothScrollToPosition(-10);
        }
    }

    @Override
    public int getCurrentPageIndex() {
        // The page manager owns the current index. The swiper, the tabs and resolvePageIndex all
        // read it from here.
        return getPageManager().getCurrentIndex();
    }

    @Override
    public PageSwiper.PageEntry createPageHolder(QuotesAdapter adapter, QuotesPage page) {
        // Each page gets its own inflated layout. Inflating with no parent means the root gets no
        // layout params from a container.
        View layout = getLayoutInflater().inflate(R.layout.multi_quotes_fragment, null, false);

        OneWayScrollPaceableRecyclerView recyclerView = (OneWayScrollPaceableRecyclerView) layout.findViewById(R.id.quotes_recycler_view);

        // The regular pages pass null for the extra view holder, the presenter binding and the app
        // bar.
        return new PageHolder(adapter, layout, recyclerView, null, page, null, null);
    }

    @Override
    public QuotesAdapter createAdapter(QuotesPage page, boolean isActive) {
        // All page adapters share the fragment's refreshState listener. onBeforePageChange
        // reassigns it, because the listener may have been replaced since the adapter was built.
        return new QuotesPageAdapter(this, page, isActive, refreshState, getQuotesSubscription(), getScreenName());
    }

    /** The rows of the page shown. */
    public List getRows() {
        return getQuotesAdapter().getRows();
    }

    public final void reloadPages() {
        // Runs on the UI thread and needs an attached activity. It clears the manager's dirty
        // flag, raises the loading flag and unhides quotes. onLoadingChanged(true) then rebuilds
        // everything, marking the state as restored so that an argument page index is not applied
        // again.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPageManager().setDirty(false);
                getQuotesSubscription().setLoadingFlag(true);
                getQuotesSubscription().setQuotesHidden(false);
                onLoadingChanged(true);
            }
        });
    }

    /**
     * The extras are applied in order. Symbols are added to other pages, the pages named in the
     * modified list are refreshed, the menus follow the content, and finally a new tab name, if
     * present, goes through addPage. addPage renames the current tab on success.
     */
    public void handleEditResult(Intent data) {
        Bundle extras = (data != null) ? data.getExtras() : null;
        if (extras != null) {
            if (extras.containsKey("atws.form.quotes.quotesOtherPageList")) {
                String[] allPages = extras.getStringArray("atws.form.quotes.quotesOtherPageList");
                Object[] symbolLists = (Object[]) extras.getSerializable("atws.form.quotes.quotesOtherPageListValues");
                // A missing or empty value array skips the symbol additions, even when the page
                // list key is present.
                if (symbolLists != null && symbolLists.length > 0) {
                    addSymbolsToPages(allPages, symbolLists);
                }
            }

            String[] refreshTitles = extras.getStringArray("atws.form.quotes.quotesPageContentModified");
            if (refreshTitles != null) {
                refreshSymbols(refreshTitles);
            }

            onPageContentChanged();

            if (extras.containsKey("NEW_TAB_NAME_KEY")) {
                addPage(extras.getString("NEW_TAB_NAME_KEY"));
            }
        }
    }

    public final void restoreLayoutAfterEdit() {
        final QuotesAdapter adapter = getQuotesAdapter();
        // The adapter is unsubscribed now and resubscribed on a later message of this thread's
        // looper. Scroll sync is switched back on before the rows are refreshed.
        adapter.unsubscribe(false);

        // A Handler built with no arguments binds to the calling thread's looper, so this must be
        // called on a thread with a looper, normally the UI thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                adapter.subscribe();

                RecyclerView recyclerView = null;
                PageSwiper.PageEntry entry = getTableHolder();
                if (entry != null) {
                    recyclerView = entry.getRecycler();
                }

                if (recyclerView != null) {
                    FixedColumnTableLayoutManager layoutManager = (FixedColumnTableLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.setScrollSynced(true);
                }
                // The rows are refreshed last, after the adapter has resubscribed and scroll sync
                // is back on.
                adapter.refreshRows();
            }
        });
    }

    public void openQuoteTabEdit() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ManageWatchlistsActivity.start(activity);
        }
    }

    public void showAddWatchlistSheet() {
        NewWatchlistBottomSheetFragment.show(getChildFragmentManager(), false);
    }

    @Override
    public QuotePageSwiper getTableLayout() {
        return pageSwiper;
    }

    /**
     * Starts the watchlist search screen for a REQUEST_SEARCH result. onPageResult looks for
     * exactly that code and hands the returned text to searchLocal. The method always reports the
     * event as handled.
     */
    public boolean handleActivityEvent(Activity activity) {
        startActivityForResult(IntentUtils.createSearchIntent(activity, ResourceStrings.getString(R.string.SEARCH_HINT_WATCHLIST), LightweightSearcher.SearchMode.WATCHLIST), RequestCodes.REQUEST_SEARCH);
        return true;
    }

    /**
     * Adds swiper entries for pages that have none before the tabs are rebuilt, so every new tab
     * has a page to switch to.
     */
    public final void resetTabs() {
        tabLayout.removeAllTabs();
        pageSwiper.addMissingPages();
        rebuildTabs();
    }

    public final void rebuildTabs() {
        addTabs();
        selectCurrentTab();
    }

    /**
     * A page index passed in the arguments is used once, and only when the state is not restored.
     * It is then removed, so later rebuilds fall back to the manager's current index. For example,
     * an argument index of 2 with four tabs selects tab 2 on first show. An index beyond the tab
     * count selects nothing.
     */
    public final void selectPageFromArguments() {
        int selectedPage = getCurrentPageIndex();
        int intentPage = -1;

        Bundle arguments = getArguments();
        if (arguments != null) {
            intentPage = arguments.getInt("atws.form.quotes.watchlist_page_index", -1);
        }

        if (intentPage > -1 && !isRestored()) {
            // arguments is non-null here, because intentPage only rises above -1 when it was read
            // from them.
            arguments.remove("atws.form.quotes.watchlist_page_index");
            selectedPage = intentPage;
            Logger.info(String.format("intent instruction to select %s Tab", selectedPage));
        }

        if (tabLayout.getTabCount() > selectedPage) {
            tabLayout.getTabAt(selectedPage).select();
        }
    }

    /**
     * Wraps one page's recycler. In the constructor it adds row dividers, turns off item
     * animations, routes horizontal scroll, click and long-click events, and stores the recycler
     * as the page layout's tag. release removes these listeners again.
     */
    public class PageHolder extends PageSwiper.PageEntry {
        public final OneWayScrollPaceableRecyclerView recyclerView;
        public final SimplifiedWatchlistPresenter extraBinding;
        public final AppBarLayout appBarLayout;
        public VisibleRowsScrollListener scrollListener; // can be null

        public PageHolder(QuotesAdapter adapter, View layout, OneWayScrollPaceableRecyclerView recyclerView, SimplifiedWatchlistViewHolder2 extra, QuotesPage page, SimplifiedWatchlistPresenter extraBinding, AppBarLayout appBarLayout) {
            super(adapter, layout, recyclerView, extra, page);
            this.recyclerView = recyclerView;

            this.recyclerView.addItemDecoration(new RowDividerDecoration(getContext()));
            this.recyclerView.setItemAnimator(null);

            this.recyclerView.setHScrollListener(this::onHScrollChanged);

            this.recyclerView.setOnRowClickListener(rowClickListener);
            this.recyclerView.setOnRowLongClickListener(createRowLongClickListener());

            // The visible-rows scroll listener exists only when selection is not locked. release
            // and onShown both check it for null.
            if (!isSelectionLocked()) {
                scrollListener = new VisibleRowsScrollListener();
                this.recyclerView.addOnScrollListener(scrollListener);
            }

            layout.setTag(recyclerView);

            this.extraBinding = extraBinding;
            this.appBarLayout = appBarLayout;
        }

        @Override
        public void release() {
            super.release();

            OneWayScrollPaceableRecyclerView recycler = getRecycler();
            recycler.setHScrollListener(null);
            recycler.setOnRowClickListener(null);
            recycler.setOnRowLongClickListener(null);
            if (scrollListener != null) {
                recycler.removeOnScrollListener(scrollListener);
            }
        }

        @Override
        public void onShown() {
            // After the base class shows the page, the visible rows are recomputed at once,
            // because no scroll event fires when the page is merely shown.
            super.onShown();
            if (scrollListener != null) {
                scrollListener.updateVisibleRows(recyclerView, true);
            }
        }

        public SimplifiedWatchlistPresenter getExtraBinding() {
            return extraBinding;
        }

        public AppBarLayout getAppBarLayout() {
            return appBarLayout;
        }

        /**
         * Swipe animation is off while the table scrolls horizontally, so a sideways drag moves
         * columns instead of turning the page.
         */
        public final void onHScrollChanged(boolean hScrolling) {
            getTableLayout().setAnimationEnabled(!hScrolling);
        }
    }

    /**
     * Differs from its base only in its spacer holder, which is a FakeRowViewHolder.
     */
    public class QuotesPageAdapter extends QuotesSubscriptionBase {

        public QuotesPageAdapter(ActivityCallbacks host, QuotesPage page, boolean isActiveAdapter, QuotesPageListener updateListener, QuotesSubscription subscription, String screenNameForTracking) {
            super(host, page, isActiveAdapter, updateListener, subscription, screenNameForTracking);
        }

        @Override
        public BaseFixedColumnTableRowAdapter.SpacerHolder createSpacerHolder(View itemView) {
            return new FakeRowViewHolder(itemView);
        }
    }

    public class FakeRowViewHolder extends BaseFixedColumnTableRowAdapter.SpacerHolder {
        /**
         * Bound to this holder's item view; refreshClarifications sends its requests through it.
         * The -1 is passed to the constructor as given.
         */
        public final ContractClarificationUILogic clarificationLogic = new ContractClarificationUILogic(itemView, -1);

        public FakeRowViewHolder(View itemView) {
            super(itemView);

            // hide owner-only views from the fake row
            if (!ControlRegistry.getInstance().getSessionTracker().isOwnerApproved()) {
                View gfisView = itemView.findViewById(R.id.watchlist_gfis);
                View fabPlaceholderView = itemView.findViewById(R.id.fab_placeholder);
                if (gfisView != null) {
                    gfisView.setVisibility(View.GONE);
                } else {
                    Logger.warning("Missing GFIS view from fake row - unexpected");
                }

                if (fabPlaceholderView != null) {
                    fabPlaceholderView.setVisibility(View.GONE);
                } else {
                    Logger.warning("Missing FAB placeholder view from fake row - unexpected");
                }
            }
        }

        public void refreshClarifications() {
            List shownConidExList = getQuotesSubscription().getAddedSymbols();

            // Only the subscription's added symbols are requested, and only when there are any,
            // with the contract list as origin.
            if (!shownConidExList.isEmpty()) {
                clarificationLogic.requestAll(shownConidExList, ContractClarificationOrigin.CONTRACT_LIST);

            }
        }
    }

    public class QuotePageSwiper extends PageSwiper {
        /**
         * Set in onPageChange only when PerfLogger is enabled. onSwitchStart and
         * onBeforePageChange use it to log elapsed milliseconds as nanoseconds divided by
         * 1,000,000.
         */
        public long animationStartTime;

        public QuotePageSwiper(QuotesUiHost host, ViewFlipper viewFlipper, boolean showOnlyCurrentPage) {
            super(host, viewFlipper, showOnlyCurrentPage);
        }

        public void onPageHolderChanged() {
            PageSwiper.PageEntry entry = getCurrentPageEntry();
            if (entry != null) {
                QuotesAdapter adapter = (QuotesAdapter) entry.getTag();
                scrollRowsIntoView(adapter);
            }
        }

        /**
         * With a column model, sorting is refreshed 1500 ms later through a post to the current
         * page's recycler; with no current page, nothing is scheduled. Without a column model, the
         * sort model is reset at once.
         */
        public final void scrollRowsIntoView(QuotesAdapter adapter) {
            if (adapter.hasColumnModel()) {
                PageSwiper.PageEntry currentPage = pageSwiper.getCurrentPageEntry();
                if (currentPage != null) {
                    RecyclerView recycler = currentPage.getRecycler();
                    recycler.postDelayed(() -> refreshSortingFor(adapter), 1500L);
                }
            } else {
                adapter.resetSortModel();
            }

        }

        /**
         * Delegates with no completion action. The equal-index case in gotoPageAnimated then shows
         * the page without animation.
         */
        public void gotoPageNoAnimation(int index) {
            gotoPageAnimated(index, null);
        }

        public static void refreshSortingFor(QuotesAdapter adapter) {
            adapter.refreshSorting();
        }

        /**
         * The animation follows the direction relative to the current index: a higher index uses
         * the prev animation and a lower one the next animation. For example, going from page 1 to
         * page 3 uses the prev animation. The same index redisplays the page without animation,
         * and the action still runs.
         */
        public void gotoPageAnimated(int index, Runnable pageChangingWithAnimationFinished) {
            PageIndex pageIndex = new PageIndex(index);
            int currentIndex = getCurrentPageIndex();
            if (index > currentIndex) { // next page
                showPageWithPrevAnimation(pageIndex, pageChangingWithAnimationFinished);
            } else if (index < currentIndex) {
                showPageWithNextAnimation(pageIndex, pageChangingWithAnimationFinished);
            } else { // equal
                Logger.info("QuotePageSwiper.gotoPage() no page change animation required");
                showPageWithoutAnimation(pageIndex, pageChangingWithAnimationFinished);
            }
        }

        @Override
        public void onSwitchStart() {
            if (PerfLogger.enabled) {
                Logger.warning("animationStarted in " + (System.nanoTime() - animationStartTime) / 1000000.0 + " ms");
                PerfLogger.dump("animationStarted");
            }
        }

        @Override
        public void onPageViewRemoved(View entryView) {
            if (PerfLogger.enabled) {
                PerfLogger.dumpAndReset("onAfterChange+");
            }
        }

        @Override
        public boolean canShowPrev() {
            // Both checks return false when there is no subscription, and therefore no page
            // manager.
            return getPageManager() != null && getPageManager().hasPrevPage();
        }

        @Override
        public boolean canShowNext() {
            return getPageManager() != null && getPageManager().hasNextPage();
        }

        /**
         * Returns early while detached. Otherwise it enables the tabs and sets the manager's
         * current index from pageIndex. Because that happens first, getCurrentPageEntry and
         * selectCurrentTab below both see the incoming page.
         */
        @Override
        public void onBeforePageChange(PageIndex pageIndex) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            tabLayout.setEnabled(true);

            int nextIndex = BaseRegularQuotesFragment.this.resolvePageIndex(pageIndex);

            QuotesPageManager model = getPageManager();
            model.setCurrentIndex(nextIndex);

            PageSwiper.PageEntry entry = getCurrentPageEntry();
            // When only the current page is populated, the incoming page may have no entry yet.
            // addMissingPages creates it before the adapter is read from its tag.
            if (entry == null) {
                addMissingPages();
                entry = getCurrentPageEntry();
            }

            QuotesAdapter adapter = (QuotesAdapter) entry.getTag();
            // The adapter's own page model is set again and the shared listener reassigned before
            // subscribing, so it reports to the current refreshState.
            adapter.setPageModel(adapter.getPageModel());
            adapter.setUpdateListener(refreshState);

            adapter.subscribe();
            selectCurrentTab();
            onPageContentChanged();

            RecyclerView recyclerView = entry.getRecycler();
            FixedColumnTableLayoutManager layoutManager = (FixedColumnTableLayoutManager) recyclerView.getLayoutManager();
            // The layout stays frozen while the saved layout state is restored, and scroll sync is
            // turned on for the page shown. onPageChange unfreezes the outgoing page.
            layoutManager.setLayoutFrozen(true);
            adapter.restoreLayoutState(recyclerView);
            layoutManager.setScrollSynced(true);

            scrollRowsIntoView(adapter);

            // After the incoming page is subscribed and laid out, the subscription's second row
            // subscription runs.
            getQuotesSubscription().subscribeRows2();

            if (PerfLogger.enabled) {
                Logger.warning("animationFinished in " + (System.nanoTime() - animationStartTime) / 1000000.0 + " ms");
            }

            // The activity's managed dialog with id 82 is dropped once the page change is done.
            activity.removeDialog(82);
        }

        @Override
        public void onPageChange(PageIndex pageIndex) {
            if (PerfLogger.enabled) {
                PerfLogger.dumpAndReset("onBeforeChange");
                animationStartTime = System.nanoTime();
            }

            // For the page being left, the scroll and column state is saved, the adapter is
            // detached and its pending refresh cancelled, and its layout manager is unfrozen. The
            // unfreeze pairs with the freeze that onBeforePageChange applied when this page came
            // in.
            if (getPageManager() != null) {
                PageSwiper.PageEntry entry = getCurrentPageEntry();
                if (entry != null) {
                    QuotesAdapter adapter = (QuotesAdapter) entry.getTag();
                    adapter.saveLayoutState(entry.getRecycler());
                    adapter.detachAndRefresh();
                    adapter.cancelPendingRefresh();

                    ((FixedColumnTableLayoutManager) entry.getRecycler().getLayoutManager()).setLayoutFrozen(false);
                }
            } else {
                Logger.error("onBeforeChange with no current page");
            }
        }

        @Override
        public void reset() {
            super.reset();
            // After the base reset, the swiper jumps without animation to the index the manager
            // already holds, which rebuilds that page's entry.
            int index = getPageManager().getCurrentIndex();
            Logger.info("QuotePageSwiper.refreshView() pageIndex=" + index);
            gotoPageNoAnimation(index);
        }
    }

    public void onSortChanged(TableRow row) {
        // Sorting is ignored while selection is locked, and when no page is shown.
        if (isSelectionLocked()) {
            return;
        }

        BaseFixedColumnTableRowAdapter adapter = getQuotesAdapter();
        if (adapter != null) {
            adapter.applySort(row);
        }
    }

    @Override
    public int resolvePageIndex(PageSwiper.PageIndex pageIndex) {
        // PREVIOUS maps to the next higher index and NEXT to the next lower one, matching
        // gotoPageAnimated, which uses the prev animation for a higher index. For example, on page
        // 2 PREVIOUS resolves to 3 and NEXT to 1. A null pageIndex stays on the current page.
        if (pageIndex == PageSwiper.PageIndex.PREVIOUS) {
            return getCurrentPageIndex() + 1;
        } else if (pageIndex == PageSwiper.PageIndex.NEXT) {
            return getCurrentPageIndex() - 1;
        } else {
            return (pageIndex == null) ? getCurrentPageIndex() : pageIndex.getIndex();
        }
    }

    @Override
    public QuotesPageManager getPageManager() {
        // Null when there is no subscription, which canShowPrev and canShowNext guard against.
        return getQuotesSubscription() == null ? null : getQuotesSubscription().getModel();
    }

    @Override
    public void onPlaceholderClick() {
        QuotesPage page = getPageManager().getCurrentPage();
        // For a valid page: a non-special page opens the default page when it has contracts or the
        // watchlist has loaded; a special page goes to the delete flow. An empty non-special page
        // whose watchlist is still loading does nothing.
        if (page.isValid()) {
            if (!page.isSpecial() && (!page.getContracts().isEmpty() || getQuotesSubscription().isWatchlistLoaded())) {
                openDefaultPage();
            } else if (page.isSpecial()) {
                onDeleteRequested();
            }
        }
    }

    @Override
    public void scrollToRow(QuotesAdapter adapter, int position, Contract contract) {
        QuoteRowItem rowItem = (QuoteRow) adapter.getRowAt(position);
        // Only expandable rows label their exchange's column, and this path never scrolls.
        if (rowItem.isExpandable()) {
            selectSymbolPage(rowItem.getContractInfo().getExchange(), false);
        }
    }

    @Override
    public void onRowSelected(QuoteRow row, QuotesAdapter adapter, int position) {
        // If the user presses a row ONCE, open contract details
        if (!row.isExpandable() || row.isExpanded()) {
            // Opening details needs the row's record. A row without one is logged and left as it
            // is.
            if (row.getRecord() == null) {
                Logger.warning("BaseRegularQuotesFragment.contractRowClicked. Attempt to open Contract Details: record is not set into the Row.");
                return;
            }

            showContractDetails(row, adapter, null);
        } else if (!row.isExpanded()) {
            // expand the row
            adapter.expandRow(position);
        }
    }

    public void onDeleteRequested() {
        QuotesPageManager model = getPageManager();
        QuotesPage currentPage = model.getCurrentPage();

        // On success, the current watchlist subscription, if any, reloads with false, and then
        // this screen's pages reload on the UI thread. On failure, the error text is shown as a
        // snackbar on this fragment's view.
        QuotesPageManager.fetchPage(currentPage, new ResultCallback() {
            @Override
            public void onError(String errorMsg) {
                BaseUIUtil.showSnackbarMessage(getActivity(), getView(), errorMsg, false);
            }

            @Override
            public void onSuccess(Object result) {
                handleSuccess((String) result);
            }

            public void handleSuccess(String oldName) {
                QuotesSubscription subscription = SubscriptionManager.getCurrentWatchlistSubscription();
                if (subscription != null) {
                    subscription.reloadPagesWith(false);
                }

                reloadPages();
            }
        });
    }

    @Override
    public boolean onDialogResult(final int id, Dialog dialog, Bundle args) {
        switch (id) {
            case 5:
                QuotesPageManager quotesPageManager = getPageManager();
                if (quotesPageManager != null) {
                    QuotesPage currentPage = quotesPageManager.getCurrentPage();
                    // The rename field is prefilled with the current page's name, cut to
                    // MAX_NAME_LENGTH characters to match the length filter set in
                    // createRenameDialog. A non-empty name is fully selected so typing replaces
                    // it. With no current page the field is cleared.
                    String tabLabel = currentPage != null ? quotesPageManager.getPageName(currentPage) : "";
                    int len = tabLabel.length();
                    if (len > WatchlistToCcpStorageMgr.MAX_NAME_LENGTH) {
                        tabLabel = tabLabel.substring(0, WatchlistToCcpStorageMgr.MAX_NAME_LENGTH);
                    }

                    searchEdit.setText(tabLabel);
                    if (StringUtils.isNotEmpty(tabLabel)) {
                        searchEdit.setSelection(0, searchEdit.getText().length());
                    }
                }
                return true;
            case 80:
                ((TextDialog) dialog).setMessage(ResourceStrings.getString(R.string.ARE_YOU_SURE_TO_DELETE_PAGE));
                return true;
            default:
                return false;
        }
    }

    @Override
    public Dialog createDialog(int dialogId, Bundle dialogArgs, Activity activity) {
        // Dialog ids 141, 80, 202 and 5 are built here; any other id goes to the base class.
        // onDialogResult fills ids 5 and 80 each time they are shown.
        switch (dialogId) {
            case 141:
                return createDialogImportWatchlistCloud(dialogArgs, activity);
            case 80:

                return BaseUIUtil.createTitledDialog(getContext(),
                        "",
                        R.string.QUOTES_SAVE_PAGE_WARNING_CONFIRM_KEEP_OPTION,
                        R.string.OK,
                        this::onKeepWatchlistsConfirmed,
                        null,
                        ResourceStrings.getString(R.string.QUOTES_SAVE_PAGE_WARNING_CONFIRM_KEEP_OPTION) + "?");

            case 202:
                return BaseUIUtil.createTitledDialog(getContext(),
                        ResourceStrings.getString(R.string.QUOTES_SES_CONFIRM_DELETE_LAYOUT_TITLE),
                        R.string.QUOTES_SES_CONFIRM_DELETE_WATCHLISTS_OPTION,
                        R.string.OK,
                        this::onDeleteWatchlistsConfirmed,
                        null,
                        ResourceStrings.getString(R.string.QUOTES_SES_CONFIRM_DELETE_WATCHLISTS_OPTION) + "?");

            case 5:
                return createRenameDialog(dialogId, dialogArgs);
            default:
                return super.createDialog(dialogId, dialogArgs, activity);
        }
    }

    /**
     * Both confirmation handlers differ only in the sync-columns setting they store. Each then
     * hides quotes and reruns refreshWatchlistFlags, which reuses the swiper built earlier.
     */
    public final void onKeepWatchlistsConfirmed() {
        PersistentSettings.instance.setSyncColumnsLayout(true);
        getQuotesSubscription().setQuotesHidden(true);
        refreshWatchlistFlags();
    }

    public final void onDeleteWatchlistsConfirmed() {
        PersistentSettings.instance.setSyncColumnsLayout(false);
        getQuotesSubscription().setQuotesHidden(true);
        refreshWatchlistFlags();
    }

    private Dialog createDialogImportWatchlistCloud(Bundle dialogArgs, Activity activity) {
        WatchlistToCcpStorageMgr.LibraryTab libraryTab = (WatchlistToCcpStorageMgr.LibraryTab) dialogArgs.getSerializable("atws.activity.ccp_cloud.watchlist.tab");
        Logger.infoAlways("BaseQuotesFragment: show WATCH_LIST_CCP_S3_IMPORT_DIALOG, libraryTab=" + libraryTab, true);

        boolean defaultImportAllowed = FeatureFlags.isDefaultImportAllowed();

        // A system-library import that the feature flag disallows gets the region-blocked text,
        // with the placeholder argument passed as it stands. Every other case gets the plain
        // import question.
        String dialogMessageText = (libraryTab == WatchlistToCcpStorageMgr.LibraryTab.SYSTEM && !defaultImportAllowed) ?
                ResourceStrings.getStringWithArg(R.string.WATCH_LIST_CCP_S3_IMPORT_DIALOG_REGION_BLOCKED_TOAST, "${mobileTws}") :
                ResourceStrings.getString(R.string.WATCH_LIST_CCP_S3_IMPORT_DIALOG_MSG);

        // The dialog cannot be cancelled, so it closes only through Yes or No, and both answers
        // clear the pending import.
        return BaseUIUtil.createAlertDialogBuilder(activity)
                .setMessage(dialogMessageText)
                .setPositiveButton(R.string.YES, (d, which) -> onImportConfirmed(defaultImportAllowed, activity, libraryTab, d, which))
                .setNegativeButton(R.string.NO, (d, which) -> onWatchlistImportRejected(activity, d, which))
                .setCancelable(false).create();
    }

    public final void onImportConfirmed(boolean defaultSystemWatchlistImportAllowed, Activity activity, WatchlistToCcpStorageMgr.LibraryTab libraryTab, DialogInterface d, int which) {
        Logger.info("BaseQuotesFragment: user confirmed WATCH_LIST_CCP_S3_IMPORT_DIALOG");

        // When default imports are allowed, the watchlist manager opens. Otherwise the library
        // opens on the tab that the dialog was created with.
        if (defaultSystemWatchlistImportAllowed) {
            ManageWatchlistsActivity.start(activity);
        } else {
            onLibraryTabSelected(libraryTab);
        }

        WatchlistToCcpStorageMgr.clearPendingImport();
    }

    public static void onWatchlistImportRejected(Activity activity, DialogInterface dialogInterface, int which) {
        Logger.info("BaseQuotesFragment: user rejected WATCH_LIST_CCP_S3_IMPORT_DIALOG");
        WatchlistToCcpStorageMgr.clearPendingImport();

        // Settings are refreshed only when the host is a BaseActivity; any other activity just has
        // its pending import cleared.
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.getBaseSettings().refresh();
        }
    }

    public void showContractDetails(QuoteRow row, QuotesAdapter adapter, String clazz) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        Record record = row.getRecord();
        if (record == null) {
            return;
        }

        // The subscription may show an alert first. The contract details screen opens through the
        // callback it is given.
        getSubscription().showAlertDialog(activity, record, () -> addSymbolToRow(adapter, row, clazz));
    }

    public Activity getHostActivityOrNull() {
        return getActivity();
    }

    /**
     * Selects the tab of the current page, if it exists.
     */
    public void selectCurrentTab() {
        int pageIndex = getCurrentPageIndex();
        // A missing tab layout, or an index beyond the tab count, leaves the selection unchanged.
        if (tabLayout != null && tabLayout.getTabCount() > pageIndex) {
            tabLayout.getTabAt(pageIndex).select();
        }
    }

    public final boolean addPage(String pageName) {
        // A duplicate name is rejected by the model and reported with a long toast. On success,
        // the current page and its tab take the name through renameCurrentTab.
        boolean result = getSubscription().getModel().addPageByName(pageName);
        if (result) {
            renameCurrentTab(pageName);
        } else {
            Toast.makeText(getContext(), R.string.FAV_PAGE_EXISTS, Toast.LENGTH_LONG).show();
        }
        return result;
    }

    public final void renameCurrentTab(String pageName) {
        // Empty or null names are ignored. The tab text is only updated when a tab exists at the
        // current index.
        if (!StringUtils.isEmpty(pageName)) {
            T model = getSubscription();
            model.getModel().renameCurrentPage(pageName);
            if (tabLayout != null && tabLayout.getTabCount() > getCurrentPageIndex()) {
                tabLayout.getTabAt(getCurrentPageIndex()).setText(pageName);
            }
        }
    }

    @Override
    public void subscribeRows() {
        // Only the shown page's saved layout state is reapplied. Without a current entry, nothing
        // happens.
        PageSwiper.PageEntry entry = getTableHolder();
        if (entry != null) {
            QuotesAdapter adapter = getQuotesAdapter();
            adapter.restoreLayoutState(entry.getRecycler());
        }
    }

    public boolean displayImportDialogIfNeeded() {
        boolean displayImportDialog;

        Bundle bundle = null;
        T subscription = getSubscription();
        // A subscription that can subscribe scanners gets the import dialog on the user library
        // tab. One that cannot subscribe watchlists gets no dialog. The remaining case gets the
        // dialog on the system library tab.
        if (subscription.canSubscribeScanners()) {
            Logger.info("displayImportDialogIfNeeded.reservedIdsFound");
            bundle = new Bundle();
            bundle.putSerializable("atws.activity.ccp_cloud.watchlist.tab", WatchlistToCcpStorageMgr.LibraryTab.USER);
            displayImportDialog = true;
        } else if (!subscription.canSubscribeWatchlists()) {
            displayImportDialog = false;
        } else {
            Logger.info("displayImportDialogIfNeeded.regionDefaultWatchlistsImported");
            bundle = new Bundle();
            bundle.putSerializable("atws.activity.ccp_cloud.watchlist.tab", WatchlistToCcpStorageMgr.LibraryTab.SYSTEM);
            displayImportDialog = true;
        }
        Logger.infoAlways("displayImportDialogIfNeeded:needImport=" + displayImportDialog, true);

        if (displayImportDialog) {
            showDialogWithArgs(141, bundle);
        }

        // The result is kept for onAttachGuarded2, which shows the library tooltip only after a
        // false answer.
        needImportDialog = displayImportDialog;
        return displayImportDialog;
    }

    @Override
    public void onAttachGuarded2(Context context) {
        super.onAttachGuarded2(context);
        // A null value means the import check has not run yet, so no tooltip is shown. The tooltip
        // is anchored to the options menu item, and the host must be a BaseActivity.
        if (needImportDialog != null && !needImportDialog) {
            Tooltip manageWatchlistsTooltip = TooltipManager.getInstance().createTooltip(context, TooltipType.WATCHLIST_LIBRARY, Gravity.TOP | Gravity.END);
            View optionsMenuItem = getActivity().findViewById(R.id.menu_options_menu_item);
            ((BaseActivity) getActivity()).showTooltip(manageWatchlistsTooltip, optionsMenuItem);
        }
    }

    public void applyPendingSearch() {
        // searchLocal clears the pending text after a real search. A blank pending query is left
        // in place.
        CharSequence pending = pendingSearchText;
        if (pending != null) {
            searchLocal(pending);
        }
    }

    public final Dialog createRenameDialog(int id, Bundle dialogArgs) {
        // The validator reads searchEdit, which is assigned below from this dialog's field, so
        // validation always uses the newest rename dialog.
        TextInputHandler nameValidator = this::validatePageName;
        int pageTitleResId = R.string.QUOTES_FAV_PAGE_NAME_TITLE;
        // The title can be overridden by a string resource id passed in the dialog arguments.
        if (dialogArgs != null && dialogArgs.containsKey("BaseQuotesFragment.Dialog.Rename.PageTitle")) {
            pageTitleResId = dialogArgs.getInt("BaseQuotesFragment.Dialog.Rename.PageTitle");
        }

        TextInputHandler.InputDialog dialog = AppUiUtil.createTextInputDialog(
                R.layout.quotes_add_tab,
                getHostActivityOrNull(),
                id,
                ResourceStrings.getString(pageTitleResId),
                ResourceStrings.getString(R.string.FAV_PAGE_INSTR),
                ResourceStrings.getString(R.string.ADD),
                ResourceStrings.getString(R.string.ADD),
                nameValidator
        );

        searchEdit = dialog.getEditText();
        // Input is limited by the page-name filter and capped at MAX_NAME_LENGTH characters, the
        // same cap used when prefilling the field.
        searchEdit.setFilters(new InputFilter[]{PageNameFilter.create(getHostActivityOrNull()), new InputFilter.LengthFilter(WatchlistToCcpStorageMgr.MAX_NAME_LENGTH)});
        return dialog.getDialog();
    }

    @Override
    public void onPageSwitched(QuotesPageManager model, final ContractDetailsData[] details, int pageIdx, final int indexOfEnlarged) {
        // rebuild the tabs when no target page is given
        if (pageIdx == -1) {
            model.clearPages();
            resetTabs();
            pageIdx = 0;
        }

        getTableLayout().gotoPageAnimated(pageIdx, new Runnable() {
            @Override
            public void run() {
                processContractDetails(details, indexOfEnlarged);
                ViewHelper.applyConfigState(getActivity().getWindow().getDecorView(), ActivityDialogs.isConfigMenuShowing(getActivity()));
            }
        });
    }

    public void openWatchlistLibraryFromMenu() {
        // For the app type checked here, the library is the watchlist manager, shown only when its
        // feature flag is on. Otherwise, the library web app opens on the user tab if a watchlist
        // can be added, and the new-watchlist sheet opens if not.
        if (AppType.impact()) {
            if (FeatureFlags.isManageWatchlistsEnabled()) {
                Activity activity = getHostActivityOrNull();
                if (activity != null) {
                    ManageWatchlistsActivity.start(activity);
                }
            }
        } else {
            Context context = getContext();
            if (context != null) {
                if (AddToWatchlistsUtils.canAddToWatchlist()) {
                    startActivity(WatchlistLibraryWebAppActivity.newIntent(context,
                            WatchlistLibraryWebAppSubscription.ScreenOpenMode.FROM_MONITOR, WatchlistToCcpStorageMgr.LibraryTab.USER));
                } else {
                    showAddWatchlistSheet();
                }
            }
        }
    }

    @Override
    public void onLibraryTabSelected(final WatchlistToCcpStorageMgr.LibraryTab libraryTab) {
        Logger.info(" openWatchlistLibrary:" + libraryTab);

        // The content is shown and the loading state reset, marked as not restored, before the
        // library opens. The top activity is the fallback host, and a failure is only logged.
        onPageLoaded();
        onLoadingChanged(false);

        Activity activity = getHostActivity();
        if (activity == null) {
            activity = ServiceLocator.getTopActivity();
        }
        if (activity != null) {
            activity.startActivity(WatchlistLibraryWebAppActivity.newIntent(activity, WatchlistLibraryWebAppSubscription.ScreenOpenMode.FROM_CONFIGURATION, libraryTab));
        } else {
            Logger.info("BaseRegularQuotesFragment.openWatchlistLibrary failed, no activity found");
        }
    }
}
