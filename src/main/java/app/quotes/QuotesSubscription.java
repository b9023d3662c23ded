/*
 * Keeps the market-data subscriptions of a quotes screen's rows current and keeps its watchlist or
 * scanner page in step with CCP storage. Two listeners take CCP callbacks, mostly move to the main
 * thread, and then reload pages, refresh the fragment or call resubscribeAll. subscribeRows2
 * compares each row's subscribed flag with the subscribedVisibleRows and subscribedInvisibleRows
 * lists and sends every changed record in one propagateRecords batch. syncPending records whether
 * the page counts as synced, and compareAndSet(false, true) on it limits notifyRowsChanged to the
 * first callback after a reset. watchlistSubscription and subscriptionId change under the object
 * lock because subscribeWatchlist runs on a background thread.
 */
package app.quotes;

import common.StringUtils;

import app.contract.ConidExchange;
import app.contract.ContractDetailsOpener;
import app.contract.SecurityType;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.activity.contractdetails4.ContractDetails4ActionsBuilder;
import atws.activity.contractdetails4.config.ContractDetails4TabDescriptor;
import atws.activity.quotes.BaseQuotesFragment;
import atws.activity.quotes.QuotesFragment;
import atws.activity.quotes.longpresspopup.WatchlistLongPressPopupItem;
import atws.activity.quotes.longpresspopup.WatchlistPopupListBuilder;
import atws.activity.quotes.simplified.SimplifiedWatchlistScreenType;
import atws.chart.FullScreenChartActivity;
import atws.fragment.addtowatchlists.AddToWatchlistsBottomSheetDialogFragment;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.ActionHost;
import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.SharedActionHost;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.StartupManager;
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;
import atws.shared.options.OptionsUtils;
import atws.shared.persistent.WatchlistItem;
import atws.shared.ui.PageSwiper;
import atws.shared.ui.table.RowFilter;
import atws.shared.util.BaseUIUtil;

import ccpcloud.ScannerStorageAction;
import ccpcloud.WatchlistStorageMessage;
import ccpcloud.WatchlistSubscription;

import control.ContractRecord;
import control.FeatureFlags;
import control.Record;
import control.ControlRegistry;

import app.attrs.SubscriptionManager;

import app.trading.popup.OrderActions;

import watchlist.QuotesPage;
import watchlist.QuotesPageManager;
import watchlist.QuotesPageSource;
import watchlist.QuotesRowAdapter;
import watchlist.QuoteRow;

import resources.ResourceStrings;

import app.contract.Contract;

import scanners.ScannerParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import utils.ChangeTrackingList;
import utils.Logger;
import utils.SimulationFlag;

/**
 * Subscription/Unsub of Watchlist/Page rows to CCP
 */
public class QuotesSubscription extends BaseActivityScreen implements QuotesPageSource {

    public boolean loadingFlag;
    public boolean activeFlag;
    public boolean scannerFlag;
    public boolean quotesHidden;
    /**
     * Set by resubscribe just before it calls unsubscribe, so that unsubscribe skips
     * flushSubscriptions; unsubscribe clears it again on every call.
     */
    public boolean reloadPending;
    /**
     * Current rows of the page, assigned by setRows; unsubscribe, insertRow and removeRowFromModel
     * read it directly, so setRows has to run before them.
     */
    public List rows;
    public Record selectedRecord = null;
    /**
     * CCP watchlist subscription for the current page; subscribeForCurrentWatchlist replaces it
     * under the object lock, and unsubscribe and onScreenClosed set it to null.
     */
    public WatchlistSubscription watchlistSubscription;
    /**
     * Id returned by WatchlistToCcpStorageMgr.subscribe for watchlistSubscription;
     * unsubscribeWatchlist passes it to sendDispatcherText and then nulls it.
     */
    public String subscriptionId;
    /**
     * Supplies the page adapter and the field listener that rows use when they subscribe or
     * unsubscribe fields.
     */
    public QuotesFieldProvider pageStore;
    public QuotesUpdateListener rowsAdapter;
    public QuotesPageCallbacks quotesFragment;
    /**
     * Created by resubscribeAll for scanner pages; stopScannerRows stops it and
     * stopScannerSubscription releases it, but neither sets it to null.
     */
    public QuotesScannerModel scannerSubscription;
    /**
     * Rows whose full fields are subscribed. Together with subscribedInvisibleRows it holds the
     * state that subscribeRows2 compares against, and unsubscribeRow removes a row from both.
     */
    public final List subscribedVisibleRows = new ArrayList<>();
    /**
     * Rows for which only the hidden fields of the underlying record are subscribed.
     */
    public final List subscribedInvisibleRows = new ArrayList<>();
    /**
     * True once the page content counts as synced with CCP; isWatchlistLoaded reports it, and
     * resumeSyncIfPending flips it back to false.
     */
    public final AtomicBoolean syncPending = new AtomicBoolean();
    /**
     * Set by resubscribeAll when the page has rows with an unknown sec type; checkSecTypesArrived
     * reloads the rows and clears it once no such row is left.
     */
    public AtomicBoolean secTypesMissing = new AtomicBoolean();
    public final WatchlistPopupListBuilder longPressMenu = new WatchlistPopupListBuilder();
    /**
     * Started in onResume when no sync is pending and stopped in unsubscribe; its callbacks drive
     * page reloads and resubscription after a CCP sync.
     */
    public final WatchlistToCcpStorageMgr.CcpListSync ccpListener = new WatchlistToCcpStorageMgr.CcpListSync() {

        @Override
        public void onScannerAction(ScannerStorageAction action) {
            super.onScannerAction(action);

            // Only the first scanner action after syncPending was reset refreshes the rows; later
            // actions find it already true.
            if (syncPending.compareAndSet(false, true)) {
                notifyRowsChanged();
            }
        }

        @Override
        public void onWatchlistUpdate(WatchlistStorageMessage.WatchlistStorageAction action, List list) {
            super.onWatchlistUpdate(action, list);
            // A watchlist update is handled as a finished sync with a changed watchlist, so pages
            // reload and all rows resubscribe.
            onCcpSyncFinished(true, false);
        }

        /**
         * Called when watchlists or scanner symbols are finished loading.
         */
        @Override
        public void onCcpSyncFinished(boolean watchlistChanged, boolean scannersSymbolsChanged) {
            getLogger().debug(String.format(".m_ccpListSync.onCcpSyncFinished: watchlistChanged=%s, scannersChanged=%s", watchlistChanged, scannersSymbolsChanged));
            // Callbacks that arrive after the screen was destroyed are ignored.
            if (!isDestroyed()) {
                if (watchlistChanged || scannersSymbolsChanged) {
                    // Reloads without adding a default page and asks for the fragment's busy state
                    // to be cleared.
                    reloadPagesAndNotify(false, true);
                }
                // Runs even when nothing changed, so every finished sync re-sends the row
                // subscriptions.
                resubscribeAll();
            }
        }
    };

    // Symbols added while subscribed; cleared on unsubscribe.
    public List addedSymbols = new ArrayList<>();

    /**
     * Receives watchlist and scanner storage results for the subscription made in
     * subscribeWatchlist; the scanner and watchlist update handlers post their work to the main
     * thread.
     */
    public final WatchlistToCcpStorageMgr.IWatchlistFromCcpListener ccpWatchlistListener = new WatchlistToCcpStorageMgr.IWatchlistFromCcpListener() {
        @Override
        public void onScannersUpdate(final ScannerStorageAction action, final List list) {
            BaseUIUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // indexOf compares list items with watchlistSubscription by equality; -1 means
                    // the update is for another page.
                    int index = list.indexOf(watchlistSubscription);
                    if (Logger.isDebug()) {
                        Logger.debug(String.format("QuotesSubscription.onScannersUpdate:%s/data=%s/page index=%s", action, list, index));
                    }
                    if (index >= 0) {
                        WatchlistItem item = (WatchlistItem) list.get(index);
                        QuotesPage page = getModel().getPage();
                        page.update(item);
                        String name = item.getContent();
                        // An empty name leaves the page's current content as it is.
                        if (StringUtils.isNotEmpty(name)) {
                            page.setContent(name);
                        }
                        // The scanner model resubscribes so its rows follow the updated page
                        // definition.
                        if (scannerSubscription != null) {
                            scannerSubscription.subscribe();
                        }
                    } else if (syncPending.compareAndSet(false, true)) {
                        notifyRowsChanged();
                    }
                }
            });
        }

        @Override
        public void onScannerAction(ScannerStorageAction action) {
            if (syncPending.compareAndSet(false, true)) {
                notifyRowsChanged();
            }
        }

        @Override
        public void onScannerFailed(ScannerStorageAction action, String error) {
            // The snackbar is shown only while both the activity and the fragment are present.
            BaseActivity activity = (BaseActivity) getActivity();
            ActivityCallbacks fragment = getScreen();
            if (activity != null && fragment != null) {
                BaseUIUtil.showSnackbarMessage(activity, fragment.getFragment().getView(), ResourceStrings.getString(2132085715), false);
            }
        }

        @Override
        public void onWatchlistUpdate(final WatchlistStorageMessage.WatchlistStorageAction action, final List watchlist) {
            Logger.debug(String.format("QuotesSubscription.onWatchlistUpdate: action=%s, data:%s", action, watchlist));
            BaseUIUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    refreshFragmentLater();
                    // The flag is set before subscribeForCurrentWatchlist runs, because that
                    // method returns early while isListActionFinished is false.
                    boolean isInitaiListAction = action.initialListAction();
                    if (isInitaiListAction) {
                        WatchlistToCcpStorageMgr.setListActionFinished(true);
                    }
                    applyWatchlistAction(action, watchlist);
                    if (isInitaiListAction) {
                        subscribeForCurrentWatchlist();
                    }
                }
            });
        }

        @Override
        public void onWatchlistFailed(final WatchlistStorageMessage.WatchlistStorageAction action, String error) {
            // The fragment is refreshed on every failure; only the startup actions below get
            // further handling.
            refreshFragmentLater();
            // Only a failed initial list action or GET_AND_SUBSCRIBE is recovered here; any other
            // failure is only logged below.
            boolean isAppStartUpdateAction = action != null
                    && (action.initialListAction() || action == WatchlistStorageMessage.WatchlistStorageAction.GET_AND_SUBSCRIBE);
            if (isAppStartUpdateAction) {
                BaseUIUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed initial list action still marks the list action finished, so
                        // this and later calls to subscribeForCurrentWatchlist are not ignored.
                        if (action.initialListAction()) {
                            WatchlistToCcpStorageMgr.setListActionFinished(true);
                            subscribeForCurrentWatchlist();
                        } else if (action == WatchlistStorageMessage.WatchlistStorageAction.GET_AND_SUBSCRIBE) {
                            WatchlistSubscription s = watchlistSubscription;
                            QuotesPage page = model.getPage();
                            List watchlist = s != null ? s.getRows() : null;
                            List pageList = page != null ? page.getContracts() : null;
                            // Different row counts force a full adapter reload, equal counts only
                            // a refresh; for example 12 subscription rows against 10 page
                            // contracts calls reloadAllRows.
                            if (watchlist != null && pageList != null && watchlist.size() != pageList.size()) {
                                QuotesSubscription.this.reloadAllRows();
                            } else {
                                notifyRowsChanged();
                            }
                            // The page is marked loaded even after the failure, so
                            // isWatchlistLoaded reports true.
                            syncPending.set(true);
                        }
                    }
                });
            }

            if (StringUtils.isNotEmpty(error)) {
                Logger.err("QuotesSubscription.IWatchlistFromCcpListener failed" + error);
            }
        }

        @Override
        public void onWatchlistsChanged() {
            refreshFragment();
        }

        // Defers to refreshFragmentRows, which calls the fragment on the main thread.
        public void refreshFragment() {
            refreshFragmentRows();
        }

        @Override
        public void onLibraryTabSelected(final WatchlistToCcpStorageMgr.LibraryTab tab) {
            BaseUIUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Pages are reloaded without a default page before the fragment learns about
                    // the selected tab.
                    reloadPagesWith(false);
                    if (quotesFragment != null) {
                        quotesFragment.onLibraryTabSelected(tab);
                    }
                }
            });
        }
    };

    public final QuotesPageManager model;

    /**
     * Static, so it applies to every instance; when true, subscribeRows2 resets a record whose
     * visible fields it drops.
     */
    public static boolean resetRecordsOnUnsubscribe;

    /**
     * createModel is called from the constructor, so an override in a subclass runs before that
     * subclass's own field initializers.
     */
    public QuotesSubscription(BaseSubscription.SubscriptionKey key, String pageName) {
        super(key);
        model = createModel(pageName);

        // usesScannerSubscription returns true in this class, so construction registers with
        // SubscriptionManager; resubscribeAll registers again later.
        if (usesScannerSubscription()) {
            SubscriptionManager.addSubscription(this);
        }
    }

    /**
     * Hidden rows never count; a row with a null row type is treated as not hidden and checked by
     * its sec type code, which is unknown when SecurityType.fromCode gives an unknown or null
     * type.
     */
    public static boolean isRowWithoutSecType(Contract contract) {
        // hidden rows are skipped, the rest is checked for an unknown secType
        WatchlistStorageMessage.WatchlistRowType rowType = contract.getRowType();

        if (rowType != null && rowType.isHidden()) {
            return false;
        }
        return SecurityType.isUnknownOrNull(SecurityType.fromCode(contract.getSecTypeCode()));
    }

    /**
     * Both checks also require that this subscription holds the active watchlist key.
     */
    public boolean canSubscribeWatchlists() {
        return isWatchlistActive() && WatchlistToCcpStorageMgr.watchlistsEnabled();
    }

    public boolean canSubscribeScanners() {
        return isWatchlistActive() && WatchlistToCcpStorageMgr.scannersEnabled();
    }

    /**
     * Returns false in this class, so every guard on it proceeds; the unsubscribe, setRows and
     * removal paths all consult it.
     */
    public boolean isSubscriptionSuspended() {
        return false;
    }

    /**
     * With a CCP sync pending or running it only waits, and onCcpSyncFinished later calls
     * resubscribeAll; otherwise it starts the listener and resubscribes now. super.onResume is
     * reached only through resubscribeAll.
     */
    @Override
    public void onResume() {
        boolean pending = WatchlistToCcpStorageMgr.isPending(WatchlistToCcpStorageMgr.getState(ccpListener));
        boolean syncing = WatchlistToCcpStorageMgr.isSyncing(ccpListener);
        if (!pending && !syncing) {
            ccpListener.start();
            resubscribeAll();
        } else {
            ccpListener.waitForSync();
        }
    }

    @Override
    public List getRows() {
        return rows;
    }

    @Override
    public String getSubscriptionName() {
        return "QuotesSubscription";
    }

    @Override
    public void unsubscribe() {
        if (Logger.isDebug()) {
            Logger.debug("QuotesSubscription.unsubscribe() subscribedVisible " + subscribedVisibleRows.size() + "; subscribedInvisible " + subscribedInvisibleRows.size());
        }

        // super.unsubscribe runs first, then every row's field subscriptions are removed.
        if (!isSubscriptionSuspended()) {
            super.unsubscribe();

            // unsubscribeRow acts only on rows found in the tracking lists, so rows that were
            // never subscribed pass through unchanged.
            for (QuoteRow r : (List<QuoteRow>) rows) {
                unsubscribeRow(r);
            }

            // preventing double, triple or more unsubscription
            if (!reloadPending && !rows.isEmpty()) {
                // flushSubscriptions clears the registry's subscriptions; it is skipped when
                // resubscribe set reloadPending or when there are no rows.
                flushSubscriptions();
            }
        }

        // This cleanup runs even while subscriptions are suspended, so the CCP listener stops and
        // the screen hides on every call.
        reloadPending = false;
        ccpListener.stop();
        hide();
        watchlistSubscription = null;
        addedSymbols.clear();
        Logger.log("QuotesSubscription unsubscribed quotes", true);
    }

    /**
     * Order of release: CCP watchlist subscription, dispatcher id, adapter fragment, page, scanner
     * model, then super; rowsAdapter and pageStore must be set before this runs.
     */
    @Override
    public void onScreenClosed(ActivityCallbacks fragment) {
        if (watchlistSubscription != null) {
            WatchlistToCcpStorageMgr.unsubscribe(watchlistSubscription);
            watchlistSubscription = null;
        }

        unsubscribeWatchlist();
        rowsAdapter.setFragment(null);
        pageStore.refreshFields();
        pageStore.setPage(null);
        quotesFragment = null;
        stopScannerSubscription();
        super.onScreenClosed(fragment);
    }

    /**
     * Returns without subscribing when this is not the active watchlist, when the registry is
     * disconnected, when CCP storage is off for the page type, or when the initial list action has
     * not finished.
     */
    public final void subscribeForCurrentWatchlist() {
        if (!isWatchlistActive()) {
            return;
        }

        ControlRegistry controller = ControlRegistry.getInstance();
        if (!controller.isConnected()) {
            return;
        }

        QuotesPage page = getModel().getPage();

        boolean isWatchlist = page.isWatchlist();
        if (isWatchlist && !controller.ccpSettings().watchlistsOnCcp()) {
            return;
        }

        if (page.isScanner() && !controller.ccpSettings().scannersOnCcp()) {
            return;
        }

        if (!WatchlistToCcpStorageMgr.isListActionFinished()) {
            Logger.debug("IGNORED subscribeForCurrentWatchlist - ListAction is NOT finished");
            return;
        }

        String id = page.getId();
        // A page id for which storage returns no rows is treated as a wrong id and ignored.
        if (StringUtils.isNotEmpty(id) && Logger.isEmpty(WatchlistToCcpStorageMgr.getWatchlistRows(id))) {
            return; // ignore wrong watchlist id case
        }

        // Builds the candidate subscription from the page and compares ids, so repeated calls for
        // the same page, as from resubscribeAll and onScreenAttached, change nothing.
        WatchlistItem newSubscription = new WatchlistItem(page);
        String newId = newSubscription.getId();

        if (StringUtils.isNotEmpty(newId)) {
            if (watchlistSubscription == null
                    || !StringUtils.isEqualString(newId, watchlistSubscription.getId())) {
                // The old dispatcher id is released and the new subscription stored under one
                // lock, matching the lock that subscribeWatchlist takes for its check.
                synchronized (this) {
                    unsubscribeWatchlist();
                    watchlistSubscription = newSubscription;
                }
                // The page counts as unsynced until a GET_AND_SUBSCRIBE response or its failure
                // sets the flag again.
                syncPending.set(false);
                // The storage call runs in the background, while notifyRowsChanged runs at once,
                // before its result arrives.
                StartupManager.getInstance().runInBackground(() -> subscribeWatchlist());
                notifyRowsChanged();
            }
        } else {
            // Without an id there is nothing to sync, so the page counts as loaded and only
            // watchlist pages are refreshed.
            syncPending.set(true);
            if (isWatchlist) {
                notifyRowsChanged();
            }
            if (!newSubscription.hasCcpId()) {
                Logger.err("QuotesSubscription.subscribeForCurrentWatchlist: failed to subscribe for CCP Watchlist since ID is missing ");
            }
        }
    }

    public final void subscribeWatchlist() {
        // The field is read once so that a replacement during the blocking subscribe call can be
        // detected by reference comparison.
        WatchlistSubscription subscription = watchlistSubscription;
        if (subscription != null) {
            String id = WatchlistToCcpStorageMgr.subscribe(subscription, ccpWatchlistListener);
            synchronized (this) {
                // A subscription replaced while the call ran is released at once.
                if (subscription != watchlistSubscription) {
                    // The id belongs to a subscription that was replaced meanwhile, so it is
                    // passed straight to sendDispatcherText and not stored.
                    ControlRegistry.getInstance().sendDispatcherText(id);
                } else {
                    subscriptionId = id;
                }
            }
        }
    }

    public final void unsubscribeWatchlist() {
        // Shares the object lock with subscribeWatchlist, so the stored id can't change between
        // sending it and clearing it.
        synchronized (this) {
            ControlRegistry.getInstance().sendDispatcherText(subscriptionId);
            subscriptionId = null;
        }
    }

    public final void notifyRowsChanged() {
        // Without a page store or adapter the call does nothing.
        QuotesRowAdapter adapter = pageStore != null ? pageStore.getPageValue() : null;
        if (adapter != null) {
            adapter.onRefresh();
        }
    }

    @Override
    public void setActiveFlag(boolean flag) {
        activeFlag = flag;
    }

    public List getAddedSymbols() {
        return addedSymbols;
    }

    /**
     * Returns true in this class, so subscribeRows2 subscribes hidden fields for rows whose flag
     * is false.
     */
    public boolean shouldSubscribeHidden() {
        return true;
    }

    /**
     * The callbacks must be a BaseQuotesFragment; the fragment's adapter becomes the page value
     * only when none is set, and watchlist subscription is attempted before
     * super.onScreenAttached.
     */
    @Override
    public void onScreenAttached(ActivityCallbacks callbacks) {
        BaseQuotesFragment fragment = (BaseQuotesFragment) callbacks;
        quotesFragment = fragment;
        rowsAdapter.setFragment(fragment);
        if (pageStore != null && pageStore.getPageValue() == null) {
            pageStore.setPage(fragment.getQuotesAdapter());
        }
        subscribeForCurrentWatchlist();
        super.onScreenAttached(fragment);
    }

    public boolean isWatchlistReady() {
        // True when watchlists are not stored on CCP, otherwise only after the initial list action
        // has finished.
        return !ControlRegistry.getInstance().ccpSettings().watchlistsOnCcp() || WatchlistToCcpStorageMgr.isListActionFinished();
    }

    public WatchlistPopupListBuilder getLongPressMenu() {
        return longPressMenu;
    }

    public void setLoading(boolean val) {
        loadingFlag = val;
    }

    public boolean isActive() {
        return activeFlag;
    }

    public boolean isLoading() {
        return loadingFlag;
    }

    /**
     * Stores the argument as is; isQuotesHidden returns it.
     */
    public void setQuotesHidden(boolean visible) {
        quotesHidden = visible;
    }

    public boolean isQuotesHidden() {
        return quotesHidden;
    }

    public boolean isWatchlistLoaded() {
        // WL always loaded in case CCP switch is off
        return !ControlRegistry.getInstance().ccpSettings().watchlistsOnCcp() || syncPending.get();
    }

    public void reloadPages() {
        reloadPagesWith(true);
    }

    public void reloadPagesWith(boolean addDefaultPageIfNothingSelected) {
        reloadPagesAndNotify(addDefaultPageIfNothingSelected, false);
    }

    /**
     * Reloads the model and marks the subscription active; the busy reset is posted to the main
     * thread only when asked for and when the screen is a BaseQuotesFragment.
     */
    public void reloadPagesAndNotify(boolean addDefaultPageIfNothingSelected, boolean notifyLoadingChange) {
        getLogger().log(".reLoadPages(addDefPageIfNeeded=" + addDefaultPageIfNothingSelected + ")");
        getModel().reload(addDefaultPageIfNothingSelected);
        setActiveFlag(true);
        ActivityCallbacks activity = getScreen();
        if (notifyLoadingChange && activity instanceof BaseQuotesFragment) {
            final BaseQuotesFragment fragment = (BaseQuotesFragment) activity;
            BaseUIUtil.runOnMainThread(() -> resetFragmentBusy(fragment));
        }
    }

    public static void resetFragmentBusy(final BaseQuotesFragment fragment) {
        fragment.onLoadingChanged(false);
    }

    /**
     * Stores the rows and points the action host at the first visible row's conid and exchange.
     * For rows [hidden A, visible B] the key moves to B when it differs from the previous key, and
     * the previous key is flagged.
     */
    public void setRows(List<QuoteRow> quoteRows) {
        rows = quoteRows;
        if (isSubscriptionSuspended()) {
            return;
        }
        QuoteRow firstVisible = null;
        for (QuoteRow row : quoteRows) {
            if (row.isVisible()) {
                firstVisible = row;
                break;
            }
        }
        ActionHost subState = getSubscriptionState();
        Object prev = subState.key();
        // With no visible row the previous key is only flagged and no new key is set.
        if (firstVisible == null) {
            subState.setFlag(prev, true);
        } else {
            ConidExchange curr = firstVisible.getConidExchange();
            if (!StringUtils.isEqual(prev, curr)) {
                subState.setFlag(prev, true);
                subState.setValue(curr, firstVisible.getTag());
            }
        }
    }

    /**
     * Copies the tracking lists as unsubscription candidates and clears them; each row with a flag
     * is taken off the candidates, and true subscribes full fields while false subscribes hidden
     * fields of the underlying record. Rows left over, including those whose flag became null, are
     * unsubscribed. Example: before visible {A}; A true, B false, C null: A stays, B gets hidden
     * fields, C is skipped, records sent [B underlying].
     */
    public void subscribeRows2() {
        if (isSubscriptionSuspended()) {
            return;
        }
        List recordsToSubscribe = new ArrayList();
        List unsubscribeVisible = new ArrayList(subscribedVisibleRows);
        List unsubscribeInvisible = new ArrayList(subscribedInvisibleRows);
        subscribedVisibleRows.clear();
        subscribedInvisibleRows.clear();
        List<QuoteRow> visibleRows = new ArrayList<>();
        List<QuoteRow> invisibleRows = new ArrayList<>();
        // A snapshot of the rows keeps the loop stable while rows changes elsewhere.
        List<QuoteRow> allRows = rows == null ? new ArrayList<QuoteRow>() : new ArrayList(rows);
        int num = allRows.size();

        // Diagnostics are logged only when debug logging and simulation are both active.
        boolean isDebug = Logger.isDebug() && SimulationFlag.isSimulationActive();

        if (isDebug) {
            Logger.debug("subscribeRows() ----- allRows.num=" + num +
                    "; subscribedVisibleRows.num=" + unsubscribeVisible.size() +
                    "; subscribedInvisibleRows.num=" + unsubscribeInvisible.size()
            );
        }

        for (int i = 0; i < num; i++) {
            QuoteRow row = allRows.get(i);
            // Rows without a contract are skipped like rows with a null flag, so they stay among
            // the candidates and get unsubscribed.
            if (row == null || row.getContract() == null) {
                continue;
            }
            Boolean subscribeFlag = row.getSubscribedFlag();

            if (subscribeFlag != null) {
                // Both removals run, so a row is taken out of both candidate lists and is not
                // unsubscribed again at the end.
                boolean wasSubscribed = unsubscribeVisible.remove(row);
                boolean hiddenSubscribed = unsubscribeInvisible.remove(row);

                if (subscribeFlag) {
                    // A row that already had full fields is kept without sending its record again.
                    if (!wasSubscribed) {
                        row.subscribeFields(pageStore, true);
                        Record rec = row.getRecord();
                        recordsToSubscribe.add(rec);
                        visibleRows.add(row);

                        // A row that moves from hidden to visible drops its hidden fields, so both
                        // its record and the underlying record are sent.
                        if (hiddenSubscribed) { // unsubscribe hidden data from record
                            row.unsubscribeHiddenFields(pageStore.getListener(), true);
                            recordsToSubscribe.add(rec.getUnderlyingRecord());
                        }
                    }

                    subscribedVisibleRows.add(row);
                } else {
                    // non-visible rows get the hidden fields of the underlying record
                    if (!hiddenSubscribed) {
                        Record rec = row.getRecord();

                        if (shouldSubscribeHidden()) {
                            row.subscribeHiddenFields(pageStore.getListener(), true);
                            recordsToSubscribe.add(rec.getUnderlyingRecord());
                            invisibleRows.add(row);
                        }

                        // A row that moves from visible to hidden also drops its full fields, and
                        // its record is reset when resetRecordsOnUnsubscribe is set.
                        if (wasSubscribed) {
                            row.unsubscribeFields(pageStore, true);
                            recordsToSubscribe.add(rec);
                            if (resetRecordsOnUnsubscribe) {
                                rec.reset(false);
                            }
                        }
                    }
                    subscribedInvisibleRows.add(row);
                }
            }
        }

        if (isDebug) {
            int v = unsubscribeVisible.size();
            int i = unsubscribeInvisible.size();
            Logger.debug(" subscribedVisibleRows.num=" + v + "; subscribedInvisibleRows.num=" + i);
            if (v > 0) {
                Logger.debug("  subscribedVisibleRows=" + unsubscribeVisible);
            }
            if (i > 0) {
                Logger.debug("  subscribedInvisibleRows=" + unsubscribeInvisible);
            }
        }

        // Leftover candidates are unsubscribed now and their records added to the same batch.
        unsubscribeRowsInto(recordsToSubscribe, unsubscribeVisible);
        unsubscribeRowsInto(recordsToSubscribe, unsubscribeInvisible);
        int v = visibleRows.size();
        int i = invisibleRows.size();
        int recordsNum = recordsToSubscribe.size();

        if (isDebug) {
            Logger.debug("  newVisibleRows.num=" + v + "; newInvisibleRows.num=" + i + "; recordsToSubscribe.num=" + recordsNum);
            if (v > 0) {
                Logger.debug("  newVisibleRows=" + visibleRows);
            }
            if (i > 0) {
                Logger.debug("  newInvisibleRows=" + invisibleRows);
            }
            if (recordsNum > 0) {
                Logger.debug("   records[num=" + recordsNum + "]=" + recordsToSubscribe);
            }
        }

        // One batch holds every subscribe and unsubscribe change, and it is skipped when empty.
        saveRecordsSubscription(recordsToSubscribe);
    }

    public final void refreshFragmentRows() {
        BaseUIUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (quotesFragment != null) {
                    quotesFragment.onWatchlistsChanged();
                }
            }
        });
    }

    public void clearReloadPending() {
        // Clears the flag that makes unsubscribe skip flushSubscriptions.
        reloadPending = false;
    }

    public void markReloadPending() {
        reloadPending = true;
    }

    public void addPendingSymbol(String symbol) {
        // Duplicates are dropped by a linear contains check, so each symbol appears once.
        if (!addedSymbols.contains(symbol)) {
            addedSymbols.add(symbol);
        }
    }

    /**
     * The contract goes into the page first, then a new row is built for it and inserted into the
     * rows.
     */
    public void addRow(QuotesPage page, Contract c, boolean subscribe) {
        QuotesPageManager.addContract(page, c);
        QuoteRow row = new QuoteRow(c);
        insertRow(row, subscribe);
    }

    public void removeRow(QuotesPage page, QuoteRow row) {
        QuotesPageManager.removeContract(page, row.getContract());
        removeRowFromModel(row);
    }

    public void onWatchlistPageChanged(QuotesPage page) {
    }

    /**
     * Removes the row and its subscriptions and fires a model change; unlike removeRows, it does
     * not send the record to the registry.
     */
    public void removeRowFromModel(QuoteRow row) {
        rows.remove(row);
        if (!isSubscriptionSuspended()) {
            unsubscribeRow(row);
            unsubscribeFromScanner(row);
        }

        model.fireChanged();
    }

    public void onActivityAttached(BaseActivity activity) {
        // Attaching stops any running scanner rows after the base attach.
        super.onAttach(activity);
        stopScannerRows();
    }

    @Override
    public void onAttach(Activity activity) {
        onActivityAttached((BaseActivity) activity);
    }

    /**
     * The action host is flagged only when the row's record key equals the host's current key;
     * rows without a record reference are ignored.
     */
    public final void unsubscribeFromScanner(QuoteRow row) {
        ContractRecord contractRec = row.getRecordRef();
        if (contractRec != null && StringUtils.isEqual(contractRec.getKey(), getActionHost().key())) {
            getActionHost().setFlag(contractRec.getKey(), true);
        }
    }

    public void addRowWithoutSubscribe(QuoteRow row) {
        insertRow(row, false);
    }

    public void insertRow(QuoteRow row, boolean subscribe) {
        // New rows go in front of the last row: with 5 rows the index is 4, and an empty list uses
        // 0.
        int idx = getRows().size();
        if (idx > 0) {
            idx--;
        } else {
            idx = 0;
        }
        insertRowAt(row, subscribe, idx);
    }

    public void insertRowAt(QuoteRow row, boolean subscribe, int position) {

        // A position outside 0 to size appends the row and logs an error instead of throwing.
        if (position > rows.size() || position < 0) {
            rows.add(row);
            Logger.err(String.format("QuotesSubscription: error during added row's index=%s calculation, list size=%s", position, rows.size()));
        } else {
            rows.add(position, row);
        }
        row.bindListener(rowsAdapter);
        // Page fields are attached only while the loading flag is set and subscriptions are not
        // suspended.
        if (isLoadingFlagSet() && !isSubscriptionSuspended()) {
            row.attachPage(pageStore, subscribe);
        }

        model.fireChanged();
    }

    @Override
    public QuotesPageManager getModel() {
        return model;
    }

    /** The contracts of the current page whose records ask for a clarification (see Record.clarificationType). */
    public List<Contract> getClarificationContracts() {
        // A null current page yields an empty list; only contracts that have a conid and exchange
        // are looked up in the registry.
        List<Contract> out = new ArrayList<>();
        QuotesPage page = getModel().getCurrentPage();
        if (page == null) {
            return out;
        }
        for (Contract contract : page.getContracts()) {
            if (contract.hasConidExchange() && ControlRegistry.getInstance().getRecord(contract).clarificationType() != null) {
                out.add(contract);
            }
        }
        return out;
    }

    /**
     * Order of steps: sec type check, row subscription diff, registration, base resume, watchlist
     * subscription, then scanner handling; the page must not be null because page.isScanner() runs
     * without a check.
     */
    public void resubscribeAll() {
        QuotesPage page = getModel().getPage();

        if (FeatureFlags.checkSecTypes()) {
            List filteredRows = getSecTypeRows(page);
            secTypesMissing.set(!Logger.isEmpty(filteredRows));
            if (secTypesMissing.get()) {
                Logger.log("QuotesSubscription.NO SecTypes: detected rows with NO SecTypes", true);
            }
        }

        List rows = getRows();
        if (rows != null) Integer.toString(rows.size());

        subscribeRows2();
        if (usesScannerSubscription()) {
            SubscriptionManager.addSubscription(this);
        }
        if (!isSubscriptionSuspended()) {
            super.onResume();
        }

        if (isWatchlistActive()) {
            subscribeForCurrentWatchlist();
        }

        if (page.isScanner()) {
            // A scanner model for the same page id is reused and resubscribed; otherwise a new
            // model replaces it and the page counts as unsynced.
            if (scannerSubscription != null && StringUtils.isEqualString(scannerSubscription.getPageIdValue(), page.getId())) {
                scannerSubscription.subscribe();
            } else {
                scannerSubscription = new QuotesScannerModel(this);
                syncPending.set(false);
                notifyRowsChanged();
            }
        } else {
            // On a page that is not a scanner, scanner rows stop.
            stopScannerRows();
        }

        Logger.log("QuotesSubscription  subscribed quotes", true);

        rows = getRows();
        if (rows != null) Integer.toString(rows.size());
    }

    /**
     * Stops a scanner model that keeps its instance, while stopScannerSubscription releases it on
     * screen close.
     */
    public final void stopScannerRows() {
        if (scannerSubscription != null) {
            scannerSubscription.stop();
        }
    }

    public final void stopScannerSubscription() {
        if (scannerSubscription != null) {
            scannerSubscription.release();
        }
    }

    public final boolean reloadAllRows() {
        // Returns whether an adapter existed; saveScannerRows sets the active flag when this
        // returns false.
        QuotesAdapter adapter = pageStore != null ? pageStore.getPageValue() : null;
        if (adapter != null) {
            adapter.reload();
            return true;
        }
        return false;
    }

    public final List getSecTypeRows(QuotesPage page) {
        // Collects the page contracts for which isRowWithoutSecType holds.
        return BaseUIUtil.filterList(page.getContracts(), row -> isRowWithoutSecType((Contract) row));
    }

    public SharedActionHost getSubscriptionState() {
        // The cast holds because createActionHost in this class returns a SharedActionHost.
        return (SharedActionHost) getActionHost();
    }

    /**
     * An add goes to the page that gets selected later: the screen shows a single page (no tabs), so
     * a contract of another page switches to it (BaseQuotesFragment.processContractDetails).
     */
    public boolean isAddToSelectedLater() {
        ActivityCallbacks screen = getScreen();
        return screen instanceof BaseQuotesFragment && ((BaseQuotesFragment) screen).getTableLayout() == null;
    }

    /** The scanner picked for the current page (a scanner page) becomes its definition. */
    public void setScannerParams(ScannerParams scannerParams) {
        saveChangedScanner(scannerParams);
    }

    public void saveChangedScanner(final ScannerParams scannerConfig) {
        // Applied after a 300 ms delay; a watchlist page is rejected, and a JSON failure returns
        // before the page is saved or a change is fired.
        BaseTwsPlatform.postDelayed(new Runnable() {
            @Override
            public void run() {
                QuotesPage page = getModel().getPage();
                if (page.isWatchlist()) { // ignore scanner for watchlist case
                    Logger.err("QuotesSubscription.saveChangedScanner: got saveScanner for Watchlist=" + page);
                    return;
                }
                try {
                    page.setContent(scannerConfig.getDefinition().toString());
                } catch (org.json.JSONException e) {
                    Logger.err("QuotesSubscription.saveChangedScanner: " + e);
                    return;
                }
                page.save();
                getModel().fireChanged();
            }
        }, 300L);
    }

    public void saveRecordsSubscription(List recordsToSubscribe) {
        // An empty batch is not propagated.
        if (!recordsToSubscribe.isEmpty()) {
            ControlRegistry.getInstance().propagateRecords(recordsToSubscribe);
        }
    }

    public void flushSubscriptions() {
        // Clears every subscription held by the registry.
        ControlRegistry.getInstance().clearSubscriptions();
    }

    /**
     * Unsubscribe for row fields
     */
    public final void unsubscribeRowsInto(List unsubRecords, List<QuoteRow> rows) {
        // Rows that were in neither tracking list return null and add nothing.
        for (QuoteRow row : rows) {
            Record rec = unsubscribeRow(row);

            if (rec != null) {
                unsubRecords.add(rec);
            }
        }
    }

    /**
     * Unsubscribe for row fields
     * @return unsubscribed record
     */
    public final Record unsubscribeRow(QuoteRow row) {
        // A row in both lists ends with the underlying record, because the hidden branch runs
        // second and overwrites the result.
        Record rec = null;

        if (subscribedVisibleRows.remove(row)) {
            row.unsubscribeFields(pageStore, true);
            rec = row.getRecord();
        }

        if (subscribedInvisibleRows.remove(row)) {
            row.unsubscribeHiddenFields(pageStore.getListener(), true);
            // A row without a record returns null here.
            rec = row.getRecord() != null ? row.getRecord().getUnderlyingRecord() : null;
        }

        return rec;
    }

    /**
     * Collects one record per deleted row, using the row's own record when unsubscribeRow returns
     * none, and sends them in a single propagateRecords call; no model change is fired here.
     */
    public void removeRows(List rowsToDelete) {
        if (!rowsToDelete.isEmpty()) {
            List removeRec = new ArrayList<>();
            for (QuoteRow row : (List<QuoteRow>) rowsToDelete) {
                Record rec = null;
                if (!isSubscriptionSuspended()) {
                    rec = unsubscribeRow(row);
                }
                rows.remove(row);
                if (!isSubscriptionSuspended()) {
                    unsubscribeFromScanner(row);
                }
                removeRec.add(rec != null ? rec : row.getRecord());
            }
            if (!isSubscriptionSuspended()) {
                ControlRegistry.getInstance().propagateRecords(removeRec);
            }
        }
    }

    public Record getSelectedRecord() {
        return selectedRecord;
    }

    public void setSelectedRecord(Record selectedRecord) {
        this.selectedRecord = selectedRecord;
    }

    public final void refreshFragmentLater() {
        // Posts onCcpResponse to the main thread; it does nothing once quotesFragment is null.
        BaseUIUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (quotesFragment != null) {
                    quotesFragment.onCcpResponse();
                }
            }
        });
    }

    public boolean isScannerFlag() {
        return scannerFlag;
    }

    public void setScannerFlag(boolean flag) {
        scannerFlag = flag;
    }

    public QuotesUpdateListener getRowsAdapter() {
        return rowsAdapter;
    }

    public void setRowsAdapter(QuotesUpdateListener rowsAdapter) {
        this.rowsAdapter = rowsAdapter;
    }

    public boolean usesScannerSubscription() {
        // Returns true in this class, so construction and resubscribeAll register with
        // SubscriptionManager.
        return true;
    }

    public void saveScannerRows(final List symbols) {
        final QuotesPage page = getModel().getPage();
        // compareAndSet runs before the page type check, so a call on a page that is not a scanner
        // still marks the page synced.
        final boolean started = syncPending.compareAndSet(false, true);

        if (!page.isScanner()) {
            Logger.debug(String.format("QuotesSubscription.syncScannerRows: ignored sine page type=%s", page.getType()));
            return;
        }

        // rows are compared off the main thread, changes are applied on it
        StartupManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // Rows are diffed in the background: page [A, B] with symbols [B, C] removes A and
                // adds C, matching by conid and exchange.
                final ChangeTrackingList pageContracts = page.getContracts();
                final List contractsToRemove = BaseUIUtil.filterList(pageContracts,
                        new RowFilter() {
                            @Override
                            public boolean accept(Object row) {
                                return !symbols.contains(((Contract) row).getConidExchange());
                            }
                        });
                final List symbolsToAdd = BaseUIUtil.filterList(symbols,
                        new RowFilter() {
                            @Override
                            public boolean accept(Object row) {
                                return !pageContracts.contains(new Contract((ConidExchange) row));
                            }
                        });
                Logger.log(String.format("QuotesSubscription.syncScannerRows: toRemove=%s, toAdd=%s, income=%s", contractsToRemove.size(), symbolsToAdd.size(), symbols), true);

                // Changes are applied on the main thread, where the model and the page are
                // notified and the adapter reloads.
                if (!Logger.isEmpty(symbolsToAdd) || !Logger.isEmpty(contractsToRemove)) {
                    BaseUIUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!Logger.isEmpty(contractsToRemove)) {
                                page.getContracts().removeAll(contractsToRemove);
                            }

                            for (ConidExchange symbol : (List<ConidExchange>) symbolsToAdd) {
                                Contract contract = new Contract(symbol);
                                QuotesPageManager.addContract(page, contract);
                            }
                            model.fireChanged();
                            page.notifyChanged();

                            if (pageStore != null) {
                                pageStore.getPageValue();
                            }

                            // Without an adapter to reload, only the active flag is set.
                            if (!reloadAllRows()) {
                                setActiveFlag(true);
                            }
                        }
                    });
                } else if (started) {
                    BaseUIUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadAllRows();
                        }
                    });
                }
            }
        });
    }

    public void checkSecTypesArrived() {
        // Does nothing unless the sec type check feature is on.
        if (!FeatureFlags.checkSecTypes()) {
            return;
        }
        // Reloads only when rows were missing sec types earlier and none are missing now.
        if (secTypesMissing.get() && Logger.isEmpty(getSecTypeRows(getModel().getPage()))) {
            Logger.log("QuotesSubscription.NO SecTypes: All SecTypes arrived, reloading page", true);
            reloadAllRows();
            secTypesMissing.set(false);
        }
    }

    /**
     * Validates the item against the current page, lets native order actions handle the id first,
     * then runs the matching case; the cases work on the page argument, which can differ from the
     * current page.
     */
    public void handleLongPressItem(final Record record, final String popupItemId, final SimplifiedWatchlistScreenType screenType, final QuotesPage page) {
        final WatchlistLongPressPopupItem targetItem = WatchlistLongPressPopupItem.getById(popupItemId);
        final QuotesPageManager manager = getModel();
        final QuotesPage currentPage = manager.getPage();
        if (currentPage == null || targetItem == null || !targetItem.allowed(record, currentPage, screenType)) {
            return;
        }

        if (OrderActions.INSTANCE.handleNativeAction(popupItemId, record, (BaseActivity) getActivity(), "Watchlist")) {
            return;
        }

        switch (targetItem) {
            case REMOVE:
                removeRecordFromFragment(record, page);
                break;
            case CREATE_ALERT:
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    ContractDetails4ActionsBuilder.startPriceAlertFromRecord(activity, record, null);
                }
                break;
            case SWAP:
                BaseQuotesFragment fragment = (BaseQuotesFragment) getScreen();
                if (fragment != null) {
                    fragment.onSwapRequested(record);
                }
                break;
            case CHART:
                BaseActivity baseActivity = (BaseActivity) getActivity();
                if (baseActivity != null) {
                    FullScreenChartActivity.launchChart(baseActivity, record);
                }
                break;
            case ADD_TO_MORE_WATCHLISTS:
                BaseQuotesFragment activityCallbacks = (BaseQuotesFragment) getScreen();
                if (activityCallbacks != null) {
                    List<Contract> selectedContract = new ArrayList<>();
                    List<Contract> rows = page.getContracts();
                    for (int i = 0; i < rows.size(); i++) {
                        Contract contract = rows.get(i);
                        // Conids are compared as strings, and only the first matching contract is
                        // used.
                        if (String.valueOf(contract.getConid()).equals(record.getConid())) {
                            selectedContract.add(contract);
                            break;
                        }
                    }
                    if (!selectedContract.isEmpty()) {
                        AddToWatchlistsBottomSheetDialogFragment.launcher
                                .show(
                                        selectedContract,
                                        activityCallbacks.getChildFragmentManager(),
                                        false,
                                        false,
                                        null,
                                        true,
                                        false,
                                        true);
                    }
                }
                break;
            case CONNECTIONS:
                openRelatedContracts(record.getConid());
                break;
            case OPTION_CHAIN:
                OptionsUtils.openOptionChain(record, record.getSecType(), getActivity(), getLogger());
                break;
            default:
                break;
        }
    }

    public boolean isNavMenuAvailable() {
        return false;
    }

    public final void openRelatedContracts(String conId) {
        // Returns without a screen; otherwise its fragment must be a QuotesFragment and gets the
        // related tab code for the conid.
        ActivityCallbacks activityCallbacks = getScreen();
        if (activityCallbacks == null) {
            return;
        }
        ((QuotesFragment) activityCallbacks.getFragment()).refreshSymbolRow(conId, String.valueOf(ContractDetails4TabDescriptor.related.code()));
    }

    public void removeRecordFromFragment(Record record, QuotesPage currentPage) {
        // Rows are removed only when the fragment's table shows the page with the same key;
        // matching rows go through the adapter's removeRow.
        final BaseQuotesFragment fragment = (BaseQuotesFragment) getScreen();
        if (fragment != null) {
            PageSwiper.PageEntry tableHolder = fragment.getTableHolder();
            if (tableHolder != null && tableHolder.getPage().getKey().equals(currentPage.getKey())) {
                QuotesAdapter adapter = (QuotesAdapter) tableHolder.getTag();
                List<QuoteRow> rowsToDelete = (List<QuoteRow>) rows
                        .stream()
                        .filter(row -> isSameRecord(record, (QuoteRow) row))
                        .collect(Collectors.toList());

                rowsToDelete.forEach(adapter::removeRow);
            }
        }
    }

    public static boolean isSameRecord(Record record, QuoteRow row) {
        // Compares by identity, not equals, so only the row holding this exact record instance
        // matches.
        return record == row.getRecord();
    }

    public final void applyWatchlistAction(WatchlistStorageMessage.WatchlistStorageAction action, final List watchlist) {
        // Since && binds tighter than ||, an update happens for the initial action, or for a
        // save-hash action with a non-empty list; an empty list with a save-hash action is not
        // one.
        boolean isAppStartUpdateAction = action.initialListAction();
        boolean shouldUpdate = isAppStartUpdateAction || action.saveHashValue() && !Logger.isEmpty(watchlist);
        if (shouldUpdate && getModel().isLoaded()) {
            setActiveFlag(true);
        }
        // GET_AND_SUBSCRIBE marks the page synced and refreshes the rows.
        if (action.equals(WatchlistStorageMessage.WatchlistStorageAction.GET_AND_SUBSCRIBE)) {
            syncPending.set(true);
            notifyRowsChanged();
        }
        if (quotesFragment != null) {
            quotesFragment.onLoadingChanged(true);
        }
    }

    public void resumeSyncIfPending() {
        // Only a change from true to false refreshes, so repeated calls refresh once.
        if (syncPending.compareAndSet(true, false)) {
            notifyRowsChanged();
        }
    }

    public final boolean isWatchlistActive() {
        // This is the active watchlist when SubscriptionManager's watchlist key equals this
        // subscription's key.
        return StringUtils.isEqual(SubscriptionManager.getWatchlistKey(), getKey());
    }

    public void setPageStore(QuotesFieldProvider pageStore) {
        this.pageStore = pageStore;
    }

    public QuotesFieldProvider getPageStore() {
        return pageStore;
    }

    @Override
    public WatchlistToCcpStorageMgr.IWatchlistFromCcpListener getCcpWatchlistListener() {
        return ccpWatchlistListener;
    }

    public void showAlertDialog(FragmentActivity activity, Record record, Runnable dialogCloseListener) {
        // Opens contract details for the record's conid and exchange and passes
        // dialogCloseListener on.
        new ContractDetailsOpener().open(new ActionHelper.DialogOptions(), activity, new Contract.ContractDetailsLaunchBuilder(new ConidExchange(record.getConid())).withExchange(record.getExchange()), dialogCloseListener);
    }

    @Override
    public void onScreenShown(ActivityCallbacks fragment) {
        super.onScreenShown(fragment);
        // Scanner rows stop after the base class shows the screen.
        stopScannerRows();
    }

    @Override
    public void resubscribe() {
        // Setting reloadPending first makes unsubscribe skip flushSubscriptions; onResume then
        // starts subscribing again or waits for a running sync.
        reloadPending = true;
        unsubscribe();
        stopScannerRows();
        onResume();
    }

    @Override
    public ActionHost createActionHost() {
        return new SharedActionHost(this);
    }

    public QuotesPageManager createModel(String pageName) {
        // Called once from the constructor; the result is stored in model.
        return new QuotesPageManager(pageName);
    }
}
