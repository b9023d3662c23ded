/*
 * Shared behaviour for the watchlist quote screens: it streams data only for rows near the
 * viewport, turns contract-details and search results into rows on the right page, and opens
 * contract details, search, swap and page-edit screens. Subclasses supply the page manager,
 * adapter, table holder and row-selection handling, and this class links them through the
 * QuotesSubscription reached with getSubscription or getOrCreateSubscription. Activity results are
 * held back in onActivityResult: page results run once the subscription reports ready, and the
 * others run during onRestoreHook. Market data availability messages build up in a
 * MarketDataAvailability object that survives state saves and feeds dialog 6.
 */
package atws.activity.quotes;

import app.quotes.QuotesSubscription;
import app.quotes.QuotesUpdateListener;
import app.quotes.QuotesPageCallbacks;
import app.quotes.QuotesAdapter;

import common.StringUtils;

import app.navigation.ServiceLocator;

import marketdata.MarketDataMessage;

import contract.ContractMessage;
import contracts.ContractSearchCallback;
import fields.FieldDefs;
import atws.shared.persistent.SharedPersistentStorage;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.attrs.AppContext;
import app.attrs.SubscriptionManager;
import app.layout.ProgressDialogBuilder;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseFragment;
import atws.activity.base.FragmentMode;
import atws.activity.base.RequestCodeHost;
import atws.activity.quotes.edit.QuotesPageEditActivity;
import atws.impact.quotes.ImpactQuotesPageEditActivity;
import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.activity.base.MarketDataAvailability;
import atws.shared.activity.base.SharedActionHost;
import atws.shared.activity.base.SharedFragmentCallbacks;
import atws.shared.options.OptionsUtils;
import atws.shared.orders.swap.SwapBottomSheetDialogFragment;
import atws.shared.ui.PageSwiper;
import atws.shared.ui.QuotesUiHost;
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.util.IntentUtils;
import atws.shared.util.ScreenMetrics;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RecordUtils;
import atws.shared.util.RequestCodes;

import control.AppType;
import control.ContractRecord;
import control.ControlRegistry;
import control.OrderTypes;
import control.Record;

import watchlist.QuotesDataSource;
import watchlist.QuotesPage;
import watchlist.QuotesPageManager;
import watchlist.QuotesProvider;
import watchlist.QuotesRowAdapter;
import watchlist.EmptyQuoteRow;
import watchlist.QuoteRow;
import rows.TableRow;

import app.contract.Contract;
import contractdetails.ContractDetailsData;
import matching.ContractMatcher;

import resources.ResourceStrings;

import utils.DialogParams;
import utils.FeaturesHelper;
import utils.Logger;
import utils.SimulationFlag;
import utils.AppSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for quotes fragments
 */
public abstract class BaseQuotesFragment<T extends QuotesSubscription> extends BaseFragment<T>
                                                                       implements QuotesUiHost,
                                                                                  SharedFragmentCallbacks,
                                                                                  SharedActionHost.SharedActionListener,
                                                                                  QuotesPageCallbacks,
                                                                                  QuotesProvider {
    /**
     * Static, so every quotes fragment shares it; when true, updateVisibleRows treats the first
     * visible row as the last one and subscribes only one extra row on each side.
     */
    public static boolean fullFrameMode;
    /**
     * Set in onCreateGuarded when a saved state bundle exists; prepareResume passes it on to
     * onLoadingChanged.
     */
    public boolean restored;
    /**
     * Zero means not yet computed; getViewportRowsCount fills it lazily and then returns the
     * cached value.
     */
    public int viewportRowsCount;
    /**
     * Picked once in onCreateGuarded from the fragment mode; openContractDetails, openComboWebApp
     * and callers of getQuotesNavigator go through it.
     */
    public QuotesNavigator navigator;
    /**
     * Restored from the bundle in onCreateGuarded and written back in onSaveState under the same
     * key, so collected messages survive recreation.
     */
    public MarketDataAvailability mktDataAvailability;
    public QuotesUpdateListener refreshState;
    public View rootView;
    /**
     * Non-null while dialog 6 is open: onMarketDataMessage then only updates its text.
     * dismissDialog sets it back to null so the next message opens the dialog again.
     */
    public AlertDialog detailsDialog;
    /**
     * Activity result waiting for onRestoreHook; a newer result replaces an older one that has not
     * run yet.
     */
    public Runnable pendingOtherAction;
    /**
     * PAGE_RESULT waiting for onSubscriptionReady, because adding its contracts needs a live
     * subscription; runPendingPageResult clears it.
     */
    public Runnable pendingContractAction;
    /**
     * Activity intent extra read by scrollToPendingContract; its value is passed to
     * findContractByConid as the row to scroll to.
     */
    private static final String ADDED_QUOTE_CONID_INDEX_EXTRA = "atws.quotes.addedquoteconidex";

    /**
     * Callback to handle row selection
     */
    public final BaseFixedColumnTableRowAdapter.RowClickListener rowClickListener = this::onRowClicked;

    /**
     * Creates new BaseQuotesFragment object
     */
    public BaseQuotesFragment() {
        // The constructor only logs, and only when the login is interactive.
        if(ControlRegistry.isInteractiveLogin()) {
            Logger.debug("BaseQuotesFragment()");
        }
    }

    /**
     * Returns array with symbols of rows
     * @param rows - source list of rows
     * @return array with symbols of rows
     */
    public static String[] extractSymbols(List<QuoteRow> rows) {
        // Placeholder rows leave a null in their slot, so indexes in the result match indexes in
        // rows; e.g. [AAPL, placeholder, IBM] gives ["AAPL", null, "IBM"].
        final String[] res = new String[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            if (!rows.get(i).isPlaceholder()) {
                res[i] = rows.get(i).getContract().getSymbol();
            }
        }
        return res;
    }

    /**
     * Returns index of symbol in given array
     * @param list - source array
     * @param symbol - symbol to search
     * @return index of symbol or <b>-1</b> in case there is no such symbol in array
     */
    public static int indexOfSymbol(final String[] list, final String symbol) {
        // Null slots never match, so placeholders are skipped; with duplicate symbols the first
        // index is returned.
        for(int i = 0; i < list.length; i++) {
            if(list[i] != null && list[i].equals(symbol)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns contract with specified <i>conid</i>
     * @param l - source list of rows
     * @param conid - contract conid to search
     * @return contract instance or <b>null</b> in case there is no contract with such conid
     */
    public static Contract findContractByConid(final List<? extends TableRow> l, String conid) {
        // Casts every row to QuoteRow and compares the contract's symbol with the given string;
        // rows without a contract are compared as null.
        for(int i=0; i<l.size(); i++) {
            Contract c = ((QuoteRow) l.get(i)).getContract();
            if(StringUtils.equals(c != null ? c.getSymbol() : null, conid)) {
                return c;
            }
        }
        return null;
    }

    public abstract int getCurrentPageIndex();

    public abstract PageSwiper.PageEntry getTableHolder();

    /**
     * Returns null when the subclass has no table holder yet, so callers must check for null.
     */
    public final OneWayScrollPaceableRecyclerView getRecyclerView() {
        PageSwiper.PageEntry h = getTableHolder();
        return h != null ? h.getRecycler() : null;
    }

    public abstract QuotesAdapter getQuotesAdapter();

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    public boolean isRestored() {
        return restored;
    }

    /**
     * Returns true here; subclasses may override it to forbid editing.
     */
    public boolean isEditable() {
        return true;
    }


    @Override
    public void onMarketDataMessage(String messageCode, MarketDataMessage marketDataMessage) {
        // The message is recorded first so that the dialog, whether newly created through
        // createDialog or already open, shows the updated text.
        mktDataAvailability.update(messageCode, marketDataMessage);
        if (detailsDialog == null) {
            showDialog(6);
        } else {
            detailsDialog.setMessage(mktDataAvailability.getDialogMessage());
        }

    }

    public boolean isSelectionLocked() {
        return false;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // A non-null bundle means the fragment is being recreated; prepareResume uses this flag
        // later.
        restored = savedInstanceState != null;
        this.navigator = FragmentMode.isSingleFragmentMode()
                ? new SingleFragmentNavigator()
                : new MultiFragmentNavigator();
        // Reads the parcel stored by onSaveState; a new instance is used on a first creation.
        mktDataAvailability = savedInstanceState != null ? savedInstanceState.<MarketDataAvailability>getParcelable("atws.form.quotes.mktDataAvailability") : new MarketDataAvailability();
        // Creates the subscription before any view exists, so later calls to getSubscription find
        // it.
        getOrCreateSubscription();
    }

    public final void resetScroll() {
        // onShown on the current page entry resets the table's scroll; nothing happens when there
        // is no holder.
        PageSwiper.PageEntry h = getTableHolder();
        if (h != null) {
            h.onShown();
        }
    }

    public final void runPendingPageResult(int requestCode, int resultCode, Intent data) {
        // The field is cleared before running so that a later onSubscriptionReady does not apply
        // the same result twice.
        pendingContractAction = null;
        onPageResult(requestCode, resultCode, data);
    }

    public final void runPendingActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared before handling so that the next onRestoreHook does not replay this result.
        pendingOtherAction = null;
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing here; subclasses override it to act on PAGE_RESULT data once the subscription
     * is ready.
     */
    public void onPageResult(int requestCode, int resultCode, Intent data) {
    }

    public int getViewportRowsCount() {
        // Computed once from the longer screen side including insets. If the computed count is 0,
        // it is recomputed on every call.
        if (viewportRowsCount == 0) {
            final int longerSide = ScreenMetrics.getLongerSideWithInset(getActivity(), true);
            viewportRowsCount = BaseUIUtil.getQuotesViewportRows(longerSide , true);
        }
        return viewportRowsCount;
    }

    @Override
    public void onPostCreate() {
        // Pages are reloaded before the base post-create runs, so they are current when the base
        // class continues.
        QuotesPageManager qm = getPageManager();
        if (qm != null) {
            qm.reload();
        }
        super.onPostCreate();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results from contract details or search results are used; those screens
        // are opened through the navigators under these codes.
        if (resultCode == Activity.RESULT_OK && (requestCode == RequestCodes.CONTRACT_DETAILS || requestCode == RequestCodes.SEARCH_RESULTS)) {
            if (data != null) {
                handleContractDetailsIntent(data);
            }
        }
    }

    public final void handleContractDetailsIntent(Intent data) {
        ContractDetailsData[] cds = null;
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            // A single details parcel takes precedence; the bulk array is read only when no single
            // parcel is present.
            ContractDetailsData cd = bundle.getParcelable("atws.contractdetails.data");
            if (cd != null) {
                cds = new ContractDetailsData[]{cd};
            }
            if (cds == null) {
                Parcelable[] p = bundle.getParcelableArray("atws.contractdetails.data.bulk");
                // An empty bulk array is ignored, like a missing one.
                if (p != null && p.length > 0) {
                    cds = new ContractDetailsData[p.length];
                    int i = 0;
                    for (Parcelable o : p) {
                        // Each element is cast, so an array holding another Parcelable type would
                        // throw ClassCastException.
                        cds[i++] = (ContractDetailsData) o;
                    }
                }
            }
        }
        if (cds != null) {
            // Processing starts at the first entry; processContractDetails may stop partway and
            // pass the rest to onPageSwitched.
            processContractDetails(cds, 0);
        }
    }

    public abstract void onRowSelected(QuoteRow row, QuotesAdapter adapter, int position);

    public abstract void onPlaceholderClick();

    /**
     * Updates rows based on provided <i>symbols</i> list
     * @param rowsList - rows to be updated
     * @param symbols - array of symbols to update rows with (only rows with not null symbols must be changed)
     * @return <b>true</b> in case the list was updated, or <b>false</b> in case the list of rows is empty
     * @see #extractSymbols(List)
     */
    public final boolean updateRowsFromSymbols(List<QuoteRow> rowsList, String[] symbols) {
        // Keeps the rows from rowsList whose symbol is in symbols, in the order of symbols; other
        // rows are removed from the subscription, and the current page is rebuilt to match.
        // Example: rows [A, B, C] and symbols [C, null, A] remove B, the page gets C then A, and
        // rowsList becomes [C, A, EmptyQuoteRow].
        ArrayList<QuoteRow> toRemove = new ArrayList<QuoteRow>();
        String[] symbolsOld = BaseQuotesFragment.extractSymbols(rowsList);

        for (int i = 0; i < symbolsOld.length; i++) {
            // A row is dropped when its symbol no longer appears; placeholders, which have null
            // symbols, are never dropped here.
            if (symbolsOld[i] != null && BaseQuotesFragment.indexOfSymbol(symbols, symbolsOld[i]) == -1) {
                toRemove.add(rowsList.get(i));
            }
        }

        ((QuotesSubscription) getSubscription()).removeRows(toRemove);
        // Symbols are extracted again after removal, so the indexes found below point into
        // rowsList as it stands now.
        symbolsOld = BaseQuotesFragment.extractSymbols(rowsList);

        final QuotesPage currentPage = ((QuotesSubscription) getSubscription()).getModel().getCurrentPage();
        currentPage.clearRows();
        // The list is reused to collect the kept rows in their new order.
        toRemove.clear();
        for (String symbol : symbols) {
            if (symbol != null) {
                int rowIndex = BaseQuotesFragment.indexOfSymbol(symbolsOld, symbol);
                // Symbols with no existing row are skipped, so this method never adds new
                // contracts.
                if (rowIndex != -1) {
                    QuoteRow row = rowsList.get(rowIndex);
                    QuotesPageManager.addContractToPage(currentPage, row.getContract());
                    toRemove.add(row);
                }
            }
        }

        // rowsList is replaced in place, so any adapter holding this list sees the new order.
        rowsList.clear();
        rowsList.addAll(toRemove);

        final boolean isQuotesUpdated = !rowsList.isEmpty();
        if (isQuotesUpdated) {
            // A trailing EmptyQuoteRow is added only when rows remain; an empty result stays
            // empty, and the caller resets the table.
            rowsList.add(new EmptyQuoteRow());
        }
        // The page manager is reloaded after the current page was rebuilt, then the adapter is
        // told to redraw.
        getPageManager().reload();
        getQuotesAdapter().notifyRowsUpdated();
        return isQuotesUpdated;
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Uses the same key that onCreateGuarded reads.
        outState.putParcelable("atws.form.quotes.mktDataAvailability", mktDataAvailability);
        final QuotesAdapter adapter = getQuotesAdapter();
        if (adapter != null) {
            OneWayScrollPaceableRecyclerView recycler = getRecyclerView();
            if (recycler != null) {
                // The layout state is saved only when both adapter and recycler exist, and the
                // adapter is then reattached to keep it in use.
                adapter.saveLayoutState(recycler);
                adapter.reattach();
            }
        }
    }

    /**
     * Updates the rows from the given symbols; resets the table if no rows are left
     */
    public void refreshSymbols(String[] symbols) {
        final QuotesAdapter adapter = getQuotesAdapter();
        // With a table and an adapter, the adapter's rows are rewritten; without them, the
        // subscription's rows are rewritten and the table is reset only if it exists.
        if (getTableLayout() != null && adapter != null) {
            if (updateRowsFromSymbols(adapter.getRows(), symbols)) {
                // When the instrument column is the sort column, the current sort is applied
                // again; otherwise sorting is reset, because the row order now comes from symbols.
                if (adapter.isInstrumentColumn()) {
                    adapter.refreshSorting();
                } else {
                    adapter.resetSorting();
                }
                adapter.refreshRows();
            } else {
                // No rows are left, so the table layout is reset to its empty state.
                getTableLayout().reset();
            }
        } else {
            if (!updateRowsFromSymbols(((QuotesSubscription) getSubscription()).getRows(), symbols) && getTableLayout() != null) {
                getTableLayout().reset();
            }
        }
    }

    public abstract PageSwiper getTableLayout();

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        // rootView must be set before scrollToPendingContract, which attaches a layout listener to
        // it; postRefreshTable and the scroll helpers also rely on it.
        this.rootView = view;
        scrollToPendingContract();
    }

    public void postRefreshTable() {
        // Posting runs resetScroll after the work already queued on the main thread, such as a
        // pending layout pass.
        rootView.post(this::resetScroll);
    }

    public void openContractDetails(QuotesAdapter adapter, QuoteRow row, boolean preserveState, String tabToOpen) {
        // Guards run in order: no adapter, a null row, a row without a contract, or a contract
        // without a data record each stop the method, and the last three log an error.
        if (adapter == null)
            return;

        if (row == null) {
            this.getLogger().error("Attempt to open Contract Details for null row");
            return;
        }

        Contract contract = row.getContract();
        if (contract == null) {
            this.getLogger().error("Failed to open Contract Details since row is undefined or fake.");
            return;
        }
        Record record = row.getDataRecord();
        if (record == null) {
            this.getLogger().error("Attempt to open Contract Details: record is not set into the Row.");
            return;
        }
        // The header is excluded from the count, and so is a trailing placeholder row; e.g. a
        // header plus 4 rows, the last being a placeholder, gives 5 - 1 - 1 = 3.
        int itemCount = adapter.getItemCount() - (adapter.hasHeader() ? 1 : 0);
        if (((QuoteRow) adapter.getRow(itemCount - 1)).isPlaceholder()) {
            itemCount--;
        }
        // A leading placeholder row is skipped when the ContractDetailsData list is filled.
        int start = ((QuoteRow) adapter.getRow(0)).isPlaceholder() ? 1 : 0;
        ContractDetailsData[] cds = new ContractDetailsData[itemCount];
        for (int i = start; i < itemCount; i++) {
            Contract c = ((QuoteRow) adapter.getRowAt(i)).getContract();
            cds[i] = new ContractDetailsData(c);
        }
        // cds carries every listed contract, while contract and record identify the one to open.
        Intent i = buildContractDetailsIntent(contract, record, cds, preserveState);
        if (tabToOpen != null) {
            // Asks contract details to open on the given tab; without a tab, the page's default
            // applies.
            i.putExtra("atws.contractdetails4.preSelectTabId", tabToOpen);
        }
        navigator.openContractDetails(i);
    }

    @Override
    public String getDialogText() {
        // Gives the availability message as plain text for the dialog.
        return mktDataAvailability.getDialogMessage().toString();
    }

    @Override
    public void dismissDialog() {
        // Resetting clears the collected messages, so the next onMarketDataMessage starts fresh
        // and, with detailsDialog null, opens the dialog again.
        mktDataAvailability.reset();
        detailsDialog = null;
        getActivity().removeDialog(6);
        // Rows are redrawn so they reflect the availability reset.
        getQuotesAdapter().notifyDataSetChanged();
    }

    @Override
    public Dialog createDialog(int dialogId, Bundle bundle, Activity activity) {
        switch (dialogId) {
            case 6: // market data availability dialog
                // The created dialog is kept so later market data messages only update its text.
                detailsDialog = MarketDataAvailability.createDialog(activity, this);
                return detailsDialog;
            case 182: // real time scanner errors dialog
                // Dialog 182 reads its message from the bundle, so callers must pass a bundle with
                // the rt_errors string.
                return BaseUIUtil.createProgressDialog(activity, 182,
                        new DialogParams(
                                ResourceStrings.getString(2132085713),
                                bundle.getString("atws.activity.scanner.rt_errors"),
                                true));
        }

        // Any other id is handled by the base fragment.
        return super.createDialog(dialogId, bundle, activity);
    }

    public void openEditPage(BaseActivity activity) {
        openEditPageWithTitle(activity, null);
    }

    /**
     * Sends the edit screen the current page's content and names, plus the names and row counts of
     * the other pages that can receive rows; the edit screen returns under EDIT_PAGE.
     */
    public void openEditPageWithTitle(BaseActivity activity, String title) {
        List<String> pageNames = new ArrayList<String>();
        QuotesPageManager pageManager = getPageManager();
        // One slot fewer than the page count, because the current page is never listed.
        int counters[] = new int[pageManager.getPages().size() - 1];

        int i = 0;
        for (QuotesPage page : (List<QuotesPage>) pageManager.getPages()) {
            String pageName = pageManager.getPageTitle(page);
            int pageIdx = pageManager.getPages().indexOf(page);
            // When the page object is not found in the list, its position is looked up by its
            // title instead.
            if (pageIdx < 0) {
                pageIdx = pageManager.indexOfTitle(pageName);
            }
            // Only pages other than the current one that are visible and selectable are listed;
            // counters[i] holds the row count for pageNames[i].
            if (pageIdx != getCurrentPageIndex() && !page.isHiddenPage() && page.isSelectable()) {
                String idOrName = page.getIdOrName();
                // A page's id-or-name is preferred, and the title is used when it is empty.
                pageNames.add(StringUtils.isNotEmpty(idOrName) ? idOrName : pageName);
                counters[i++] = page.getRows().size();
            }
        }
        // The impact app type uses its own edit screen.
        Intent intent = new Intent(activity, AppType.impact() ? ImpactQuotesPageEditActivity.class : QuotesPageEditActivity.class);
        QuotesPage currentPage = getQuotesAdapter().getQuotesPage();
        intent.putExtra("atws.form.quotes.quotesPageContent", currentPage.getContent());
        final String idOrName = currentPage.getIdOrName();
        // Falls back to the page name when the id-or-name is empty.
        intent.putExtra("atws.form.quotes.id_or_name", !StringUtils.isNotEmpty(idOrName) ? currentPage.getName() : idOrName);
        intent.putExtra("atws.form.quotes.quotesOtherPageList", pageNames.toArray(new String[pageNames.size()]));
        intent.putExtra("atws.form.quotes.quotesOtherPageListSize", counters);
        if (title != null) {
            intent.putExtra("atws.activity.title", title);
        }
        final String pageName = currentPage.getName();
        intent.putExtra("atws.quotes.pageName", pageName);

        intent.putExtra("PAGE_ID_KEY", currentPage.getPageId());
        intent.putExtra("NEW_TAB_NAME_KEY", pageName);

        if (activity != null) {
            // The edit result comes back through onActivityResult, which stores it as
            // pendingOtherAction.
            activity.startActivityForResult(intent, RequestCodes.EDIT_PAGE);
        } else {
            Logger.error("BaseQuotesFragment.openEditPage can't start page edit activity due no ref to activity");
        }
    }

    public void onSwapRequested(final Record r) {
        ((QuotesSubscription) getOrCreateSubscription()).setSelectedRecord(null);
        // When the account is unavailable, the record is parked on the subscription instead of
        // opening the sheet; createSwitch's handler later shows the sheet for it and clears it.
        if (ControlRegistry.getInstance().isAccountUnavailable()) {
            ((QuotesSubscription) getOrCreateSubscription()).setSelectedRecord(r);
            getSubscriptionRegistry().setPendingRecord(null);
        } else {
            showSwapSheet(r);
        }
    }

    public final void showSwapSheet(final Record r) {
        // The child fragment manager ties the sheet's lifetime to this fragment.
        SwapBottomSheetDialogFragment.show(r, getChildFragmentManager());
    }

    /**
     * Keeps a window [firstVisibleRow, lastVisibleRow] of row indexes whose rows are marked in
     * frame, and asks the subscription to subscribe them. The window is rebuilt only when the
     * visible rows leave it, and updates are held off while a fling settles.
     */
    public class VisibleRowsScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Last state from onScrollStateChanged; onScrolled compares it with SCROLL_STATE_SETTLING.
         */
        public int scrollState;
        /**
         * True after onScrolled saw a settling scroll; the deferred update then runs when the
         * state becomes idle.
         */
        public boolean flingBlocked;
        /**
         * Both bounds start at 0, so the first update whose last visible row is above 0 rebuilds
         * the window.
         */
        public int firstVisibleRow = 0;
        public int lastVisibleRow = 0;

        public void updateVisibleRows(RecyclerView recyclerView, boolean forceSubscribe) {
            FixedColumnTableLayoutManager lm = (FixedColumnTableLayoutManager) recyclerView.getLayoutManager();
            // The layout manager's row numbers are shifted down by one before they are compared
            // with the window and used as list indexes.
            int first = lm.getFirstVisibleRow() - 1;
            int last = fullFrameMode ? first : lm.getLastVisibleRow() - 1;
            if (Logger.isDebugEnabled() && SimulationFlag.isSimulationActive()) {
                Logger.info(" updateVisibleRows: force=" + forceSubscribe + "; first=" + first + "; last=" + last + "; current: first=" + firstVisibleRow + "; last=" + lastVisibleRow);
            }

            final QuotesRowAdapter adapter = (QuotesRowAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                List<QuoteRow> rowsList = adapter.getRowsList();
                // Works on a copy of the adapter's list, so changes to the adapter during this
                // pass do not affect the loop.
                List<QuoteRow> rows = new ArrayList<QuoteRow>(rowsList);
                boolean needSubscribe = false;
                int allRows = rows.size();
                // The window is rebuilt when the visible rows pass either bound, or when forced.
                if (first < firstVisibleRow || lastVisibleRow < last || forceSubscribe) {
                    int viewportRowsCount = getViewportRowsCount();
                    // Adds a margin on each side; e.g. a 20-row viewport gives max(5, 10) = 10, so
                    // rows 30..45 give a window of 20..55, capped at the item count. In full-frame
                    // mode with first 12, the window is 11..13.
                    int extraRowsToSubscribe = fullFrameMode ? 1 : Math.max(5, viewportRowsCount / 2);
                    int totalRows = adapter.getItemCount();
                    firstVisibleRow = Math.max(0, first - extraRowsToSubscribe);
                    lastVisibleRow = Math.min(last + extraRowsToSubscribe, totalRows);

                    Logger.infoAlways(" updateVisibleRows: new frame: firstVisibleRow=" + firstVisibleRow + "; lastVisibleRow=" + lastVisibleRow + "; viewportRowsCount=" + viewportRowsCount + "; extraRowsToSubscribe=" + extraRowsToSubscribe, true);

                    // update new visibility state for all rows
                    for (int i = 0; i < allRows; i++) {
                        final QuoteRow row = rows.get(i);
                        // Every row is flagged, so rows that left the window are marked out of
                        // frame and can be dropped by the subscription.
                        row.setInFrame(firstVisibleRow <= i && i <= lastVisibleRow);
                    }

                    needSubscribe = true;

                } else {
                    // When the window still covers the view, only visible rows that have no
                    // subscription state yet are flagged and trigger a subscribe.
                    for (int i = first; i < last && i < allRows; i++) {
                        QuoteRow row = rows.get(i);
                        if (row.getSubscriptionState() == null) {
                            row.setInFrame(firstVisibleRow <= i && i <= lastVisibleRow);
                            needSubscribe = true;
                        }
                    }
                }

                if (needSubscribe) {
                    // No subscribe is sent once the adapter has unsubscribed, for example after
                    // the page was left.
                    if (adapter.isSubscribed()) {
                        getQuotesSubscription().subscribeRows2();
                    } else {
                        Logger.warn("VScrollListener.updateVisibleRows skipped subscribe since already unsubscribed");
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            scrollState = newState;
            boolean isIdle = newState == RecyclerView.SCROLL_STATE_IDLE;

            // Runs one deferred update when a fling that was blocked comes to rest.
            if (flingBlocked && isIdle) {
                flingBlocked = false;
                if(ControlRegistry.isInteractiveLogin()) {
                    Logger.info("SCROLL_STATE_IDLE -> subscribeRows...");
                }
                updateVisibleRows(recyclerView, false);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            FixedColumnTableLayoutManager lm = (FixedColumnTableLayoutManager) recyclerView.getLayoutManager();
            int first = lm.getFirstVisibleRow();
            int last = lm.getLastVisibleRow();
            if(ControlRegistry.isInteractiveLogin()) {
                Logger.info("onScrolled: first=" + first + "; last=" + last + "; lastState=" + scrollState + "; flingBlock=" + flingBlocked);
            }

            // Scroll events during a fling settle are skipped, so the window is not rebuilt on
            // every frame; the update runs once the scroll is idle.
            if (RecyclerView.SCROLL_STATE_SETTLING == scrollState) {
                flingBlocked = true;
                return;
            }
            flingBlocked = false;
            updateVisibleRows(recyclerView, false);
        }
    }

    @Override
    public QuotesSubscription getQuotesSubscription() {
        return (QuotesSubscription) getSubscription();
    }

    @Override
    public ActivityResultHandler createSwitch() {
        // Adds swap handling to the base result switch: when the base declines the result, a
        // record parked by onSwapRequested gets its swap sheet and is then cleared.
        return new ActivityResultHandler(this) {
            @Override
            public String getLogTag() {
                return "BaseQuotesFragment.RoRwSwitchLogic";
            }

            @Override
            public boolean handleResult(Activity activity, Intent data) {
                if (super.handleResult(activity, data)) {
                    return true;
                }
                final Record r = ((QuotesSubscription) getOrCreateSubscription()).getSelectedRecord();
                if (r != null) {
                    showSwapDialogStatic(BaseQuotesFragment.this, r);
                    ((QuotesSubscription) getOrCreateSubscription()).setSelectedRecord(null);
                }
                // Reports the result as handled even when no record was parked.
                return true;
            }
        };
    }

    public void prepareResume() {
        // A hidden page is shown again: the current page index is reset and loading is flagged
        // before the page is unhidden.
        if (getQuotesSubscription().isQuotesHidden()) {
            getPageManager().resetCurrentIndex(false);
            getQuotesSubscription().setLoadingFlag(true);
            getQuotesSubscription().setQuotesHidden(false);
        }

        // Loading is reported as active only for a fragment recreated from saved state.
        onLoadingChanged(restored);

    }

    @Override
    public void onRestoreHook() {
        // Order matters: the page is made visible first, then any held activity result is applied,
        // then rows are subscribed and redrawn, before the base restore runs.
        prepareResume();

        // The pending action is not cleared here; runPendingActivityResult clears it when it runs.
        Runnable action = pendingOtherAction;
        if (action != null) {
            action.run();
        }

        refreshWatchlistFlags();
        subscribeRows();

        QuotesAdapter qa = getQuotesAdapter();
        qa.refreshRows();

        super.onRestoreHook();

        // When not logged in, the adapter is unsubscribed and then subscribed again behind a
        // progress dialog for the current page.
        if(!AppContext.getInstance().isLoggedIn()) {
            qa.unsubscribe(false);
            ProgressDialogBuilder.create(qa.getQuotesPage(), getScreenName()).show();
            qa.subscribe();
            qa.refreshRows();
        }

        qa.notifyRowsUpdated();

        if(ControlRegistry.isInteractiveLogin()) {
            Logger.info("BaseQuotesFragment.onResumeGuarded() -> subscribeRows...");
        }
        // Subscribes with the row sizes known now; the layout listener below repeats this once
        // real sizes are known.
        getQuotesSubscription().subscribeRows2();

        // subscribe once more after the view had been laid out
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself, so the extra subscribe happens on the first layout
                // change only.
                getRootView(BaseQuotesFragment.this).removeOnLayoutChangeListener(this);
                getQuotesSubscription().subscribeRows2();
            }
        });
    }

    @Override
    public void onSubscriptionReady() {
        // Runs the page result held back by onActivityResultPending; runPendingPageResult clears
        // the field itself.
        Runnable action = this.pendingContractAction;
        if (action != null) {
            action.run();
        }
    }

    public abstract void subscribeRows();

    /** The quotes' update is complete (QuotesUpdateListener): the rows are drawn again. */
    public void onQuotesUpdated() {
        if (getQuotesAdapter() != null) {
            getQuotesAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Looks up the underlying named by request (its symbol on its exchange) with a contract search and keeps the
     * first match of that symbol (SharedPersistentStorage.findUnderlying finds it then); the rows show it.
     */
    public void requestUnderlying(final int rowId, MarketDataMessage request) {
        // Symbol and exchange come from the request. Later matches are ignored, and an unmatched
        // search only logs, with the row id, symbol and exchange.
        final String symbol = FieldDefs.SYMBOL.get(request);
        final String exchange = FieldDefs.EXCHANGE.get(request);
        ControlRegistry.getInstance().sendContractSearch(null, ContractMessage.SearchBy.SYMBOL, symbol, new ContractSearchCallback() {
            @Override
            public void onData(JSONObject data) {
                JSONArray found = data.optJSONArray("contracts");
                for (int i = 0; found != null && i < found.length(); i++) {
                    JSONObject c = found.optJSONObject(i);
                    // The match must have exactly the requested symbol; its conidEx is stored
                    // under exchange and symbol.
                    if (c != null && StringUtils.equals(symbol, c.optString("symbol"))) {
                        SharedPersistentStorage.getInstance().putUnderlying(exchange, symbol, c.optString("conidEx"));
                        Activity a = getActivity();
                        if (a != null) {
                            // The redraw goes through runOnUiThread because adapter notifications
                            // must happen on the main thread; it is skipped if the fragment has no
                            // activity anymore.
                            a.runOnUiThread(() -> onQuotesUpdated());
                        }
                        return;
                    }
                }
                Logger.log("No underlying found for row " + rowId + ": " + symbol + "@" + exchange, true);
            }
        }, ContractMessage.SearchType.TRADITIONAL, null, null, null);
    }

    public void refreshWatchlistFlags() {
        // Flags are refreshed before the order-types check below reads them.
        AppContext.getInstance().refreshFlags();

        if (AppContext.getInstance().isOrderTypesEnabled()) {
            // restricted has priority over allowed
            Boolean displayOrderTypes = null;
            for (Object item : getQuotesAdapter().getRows()) {
                ContractRecord cr = ((QuoteRow) item).getRecord();
                String exch = cr == null ? null : cr.getExchangeName();

                // Rows without a record or an exchange name do not take part in the check.
                if (exch == null) {
                    continue;
                }
                // A restricted exchange ends the scan at once, so one restricted row outweighs any
                // number of allowed rows.
                if (OrderTypes.isRestricted(exch)) {
                    displayOrderTypes = Boolean.FALSE;
                    break;
                }

                if (OrderTypes.isAllowed(exch)) {
                    displayOrderTypes = Boolean.TRUE;
                }
            }
        }
    }

    /**
     * Shows Swap Dialog
     * @param r - record to be swapped
     */
    public static void showSwapDialogStatic(final BaseQuotesFragment bqf, final Record r) {
        // Static entry point for code that holds only the fragment, such as the result handler in
        // createSwitch.
        bqf.showSwapSheet(r);
    }

    public QuotesNavigator getQuotesNavigator() {
        return navigator;
    }

    public abstract String getScreenName();

    /** Each kind of quotes page finds its pages in its own way. */
    @Override
    public abstract QuotesPageManager getPageManager();

    public void scrollToRow(QuotesAdapter adapter, int index, Contract rowContract) {
        PageSwiper.PageEntry h = getTableHolder();
        if (h != null) {
            // Smooth scrolling is used only when a table holder exists; otherwise the call does
            // nothing.
            h.getRecycler().smoothScrollToPosition(index);
        }
    }

    @Override
    public QuotesDataSource getQuotesDataSource() {
        // The adapter doubles as the data source given to QuotesProvider users.
        return getQuotesAdapter();
    }

    @Override
    public void setAvailabilityLocked(boolean locked) {
        // The lock is set before dismissDialog, which also resets the collected messages and
        // redraws the rows.
        mktDataAvailability.setLocked(locked);
        dismissDialog();
    }

    public void onActivityResultPending(final int requestCode, final int resultCode, final Intent data) {
        // Only a successful PAGE_RESULT with data waits for the subscription; every other result,
        // failed ones included, waits for onRestoreHook.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.PAGE_RESULT && data != null) {
            pendingContractAction = () -> runPendingPageResult(requestCode, resultCode, data);
            return; //delayed until Subscription is ready
        }
        pendingOtherAction = () -> runPendingActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base fragment sees the result first; this class then only records it for later.
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultPending(requestCode, resultCode, data);
    }

    public static void scrollToContractStatic(BaseQuotesFragment quotesFragment, Contract contract) {
        quotesFragment.scrollToContractDelayed(contract);
    }

    public final void scrollToPendingContract() {
        final Intent i = getActivity().getIntent();
        // Runs only when the activity was started with the extra and the subscription's scanner
        // flag is still false.
        if (i.hasExtra(ADDED_QUOTE_CONID_INDEX_EXTRA) && !((QuotesSubscription) getSubscription()).isScannerFlag()) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Waits for the first global layout so the adapter has rows, then removes
                    // itself so it runs once.
                    getRootView(BaseQuotesFragment.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    String conid = getActivity().getIntent().getStringExtra(ADDED_QUOTE_CONID_INDEX_EXTRA);
                    Contract contract_i = BaseQuotesFragment.findContractByConid(getQuotesAdapter().getRows(), conid);
                    ((QuotesSubscription) getSubscription()).setScannerFlag(true);

                    if (contract_i != null) {
                        scrollToContractStatic(BaseQuotesFragment.this, contract_i);

                    } else {
                        Logger.error("Failed to locate scroll to item for conid!" + conid);
                    }
                }
            });

        }
    }

    public final void scrollToContractDelayed(final Contract contract) {
        // Waits 1000 ms and then checks that the fragment is attached and resumed; the row index
        // is found at that moment, because rows may have changed in the meantime.
        rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity a = getActivity();
                        if (a != null && isResumed()) {
                            final QuotesAdapter adapter = getQuotesAdapter();
                            int rowIndex = adapter.indexOfContract(contract);
                            if (rowIndex != -1) {
                                scrollToRow(adapter, rowIndex, contract);
                            }
                        }
                    }
                }
                , 1000L);
    }

    public static View getRootView(BaseQuotesFragment quotesFragment) {
        return quotesFragment.rootView;
    }

    public void onRowClicked(int row, RecyclerView.Adapter adapter) {
        QuotesAdapter quotesAdapter = (QuotesAdapter) adapter;
        final QuoteRow quoteRow = (QuoteRow) quotesAdapter.getRowAt(row);
        // A placeholder row goes to onPlaceholderClick; other rows reach onRowSelected only when
        // their contract is subscribable.
        if (quoteRow.isPlaceholder()) {
            onPlaceholderClick();
        } else {
            if (quoteRow.getContract().isSubscribable()) {
                onRowSelected(quoteRow, quotesAdapter, row);
            }
        }
    }

    public void openDefaultPage() {
        // A null ticker opens the combo screen without a preselected combo.
        openComboWebApp(null);
    }

    public void openComboWebApp(String comboTicker) {
        Context ctx = getContext();
        if (ctx != null) {
            // Starts with no preselected symbols in multiple-selection mode; the result returns
            // under CONTRACT_DETAILS and is handled by handleActivityResult.
            Intent i = IntentUtils.createComboWebAppIntent(ctx, false, new String[0], comboTicker, OptionsUtils.ComboWebAppStartupMode.MULTIPLE_SELECTION);
            navigator.openContractSearch(i);
        }
    }

    /**
     * Builds the intent which opens the Contract Details page
     *
     * @param contract - Contract instance
     * @param record - Record instance
     * @param cds - ContractDetailsData array
     * @param preserveState - whether the rows data is stored under the intent counter
     * @return intent for the page
     */
    public Intent buildContractDetailsIntent(Contract contract, Record record, ContractDetailsData[] cds, boolean preserveState) {
        // The combo details screen is used only when the contract is a combo and the feature is
        // supported.
        boolean isCombo = contract.isCombo() && FeaturesHelper.instance().isComboDetailsSupported();
        Class intentClass = ServiceLocator.getPageIntentFactory().getContractDetailsActivityClass(isCombo);

        Intent intent = new Intent(requireContext(), (Class<?>) intentClass);
        // The given contract is marked with the watchlist source before it is packed into the
        // intent.
        contract.setWatchlistSource("Watchlist");
        intent.putExtra("atws.contractdetails.data", new ContractDetailsData(contract, record.getContractKey()));
        // Each call takes a new request code; it goes into the intent counter, and when
        // preserveState is set it also keys the margin overrides built from cds.
        int requestCode = RequestCodeHost.nextRequestCode();
        if (preserveState) {
            RecordUtils.setMarginOverrides(requestCode, cds);
        }
        intent.putExtra("atws.intent.counter", requestCode);
        return intent;
    }

    /**
     * Lets the fragment open screens without knowing the fragment mode; onCreateGuarded picks the
     * implementation.
     */
    public interface QuotesNavigator {
        void openContractDetails(Intent intent);
        void openContractSearch(Intent intent);
        void openSearchResults(Intent intent);
    }

    /**
     * Used in single-fragment mode: each screen starts as an activity for a result, and search
     * results come back under SEARCH_RESULTS. Contract search shares the CONTRACT_DETAILS code, so
     * its result is handled the same way.
     */
    public class SingleFragmentNavigator implements QuotesNavigator {
        @Override
        public void openContractDetails(Intent intent) {
            Activity a = getActivity();
            if (a != null) {
                a.startActivityForResult(intent, RequestCodes.CONTRACT_DETAILS);
            } else {
                Logger.error("Activity is null, cannot open contract details.");
            }
        }

        @Override
        public void openContractSearch(Intent intent) {
            Activity a = getActivity();
            if (a != null) {
                a.startActivityForResult(intent, RequestCodes.CONTRACT_DETAILS);
            } else {
                Logger.error("Activity is null, cannot open contract search.");
            }
        }

        @Override
        public void openSearchResults(Intent intent) {
            Activity a = getActivity();
            if (a != null) {
                a.startActivityForResult(intent, RequestCodes.SEARCH_RESULTS);
            } else {
                Logger.error("Activity is null, cannot open search results.");
            }
        }
    }

    /**
     * Used outside single-fragment mode; search and search results start activities for results
     * under the same codes as in single-fragment mode.
     */
    public class MultiFragmentNavigator implements QuotesNavigator {
        @Override
        public void openContractDetails(Intent intent) {
        }

        @Override
        public void openContractSearch(Intent intent) {
            Activity a = getActivity();
            if (a != null) {
                a.startActivityForResult(intent, RequestCodes.CONTRACT_DETAILS);
            } else {
                Logger.error("Activity is null, cannot open contract search.");
            }
        }

        @Override
        public void openSearchResults(Intent intent) {
            Activity a = getActivity();
            if (a != null) {
                a.startActivityForResult(intent, RequestCodes.SEARCH_RESULTS);
            } else {
                Logger.error("Activity is null, cannot open search results.");
            }
        }
    }

    /**
     * Does nothing here; processContractDetails calls it when a contract belongs to another page,
     * passing the whole array, the target page index and the index of the entry to resume from.
     */
    public void onPageSwitched(QuotesPageManager pageManager, ContractDetailsData[] cds, int destIndex, int sourceIndex) {
    }

    /**
     * Adds each contract from index on to the page it belongs to. In tab mode, processing stops at
     * the first contract for another page and the rest goes to onPageSwitched; in single-page
     * mode, the current page is switched and the contract is added there. Afterwards the table is
     * forced to lay out again and scrolled to the first contract added.
     */
    public void processContractDetails(ContractDetailsData[] cds, int index) {
        QuotesPageManager qm = getPageManager();
        if (qm == null) {
            return;
        }
        Contract rowContract = null;
        for (int i = index; i < cds.length; i++) {
            Contract contract = cds[i].getContract();
            int pageIndex = qm.indexOfContract(contract);
            // A page index of -2 shows a short toast, and that contract is skipped.
            if (pageIndex == -2) {
                Toast.makeText(getContext(), 2132083121, Toast.LENGTH_SHORT).show();
                continue;
            }
            final PageSwiper pageSwiper = getTableLayout();
            if (pageSwiper != null) {//tab mode
                // The return leaves the remaining entries to onPageSwitched, which gets the source
                // index i to resume from.
                if (pageIndex != qm.getCurrentIndex()) {//add in which page should appear
                    onPageSwitched(qm, cds, pageIndex, i);
                    return;//will be processed on switching result
                }
                // Contracts already on the current page are skipped, so duplicates are never
                // added.
                if (ContractMatcher.containsContract(contract, qm.getCurrentPage().getRows())) {
                    continue;//already there
                }
                ((QuotesSubscription) getOrCreateSubscription()).addRow(qm.getCurrentPage(), contract, false);
                // When selection is locked, the row is added but the adapter is not refreshed and
                // no scroll target is kept.
                if (!isSelectionLocked()) {
                    QuotesAdapter qa = getQuotesAdapter();
                    if (qa == null) {
                        return;
                    }
                    // Only the first contract added becomes the scroll target.
                    if (rowContract == null) {
                        rowContract = contract;
                    }
                    qa.refreshRows();
                    // Re-sorts when sorted by instrument; otherwise sorting is reset so the new
                    // row keeps its added position.
                    if (qa.isInstrumentColumn()) {
                        qa.refreshSorting();
                    } else {
                        qa.resetSorting();
                    }
                }
            } else {//single page mode
                if (pageIndex != qm.getCurrentIndex()) { //add in which page should appear
                    ((QuotesSubscription) getOrCreateSubscription()).clearDialogs();
                    SubscriptionManager.clearStatus(getActivity());
                    qm.setCurrentIndex(pageIndex);
                    QuotesPageManager.addContractToPage(qm.getCurrentPage(), contract);
                } else {
                    ((QuotesSubscription) getOrCreateSubscription()).addRowWithoutSubscribe(new QuoteRow(contract));
                }
            }
        }

        final PageSwiper.PageEntry th = getTableHolder();
        if (th != null) {
            ((FixedColumnTableLayoutManager) th.getRecycler().getLayoutManager()).setForceLayout(true);
            if (rowContract != null) {
                scrollToContractDelayed(rowContract);
            }
        }
    }

    /**
     * Does nothing here; addLayoutCompletionListener calls it once after the next global layout.
     */
    public void onLayoutReady() {
    }

    public abstract String getTitle();

    public void addLayoutCompletionListener() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so onLayoutReady runs once for each call to
                // addLayoutCompletionListener.
                getRootView(BaseQuotesFragment.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onLayoutReady();
            }
        });
    }

}
