/*
 * Adapter for a quotes table that keeps its rows and field provider shared with a
 * QuotesSubscription. On construction it either attaches to the subscription's existing provider
 * and copies its rows, or builds a new provider and loads rows from the page. It then sets up
 * columns and, when subscribing, hands its provider and rows back and restores the row selection.
 * Subscribe and unsubscribe flip the subscribed flag while pushing provider and rows to the
 * subscription. reload chains unsubscribe, row load, sort refresh and resubscribe.
 */
package app.quotes;

import app.attrs.AppContext;
import app.contract.SecurityType;
import app.layout.ProgressDialogBuilder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.shared.activity.base.SharedActionHost;
import atws.shared.sydalio.WebAppColumn;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.table.BaseRowFactory;
import atws.shared.ui.table.ColumnHeaderData;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.DualQuoteViewHolder;
import atws.shared.ui.table.RowFilter;
import atws.shared.util.BaseUIUtil;

import app.common.ScrollPosition;
import common.StringUtils;

import watchlist.QuoteRow;
import watchlist.QuotesPage;
import watchlist.QuotesRowAdapter;
import watchlist.QuotesPageListener;

import sorting.SortHelper;

import app.contract.Contract;

import rows.QuoteRowItem;
import rows.TableRow;

import columns.ColumnIds;

import java.util.Iterator;
import java.util.List;

import utils.Logger;

public abstract class QuotesAdapter extends QuotesRowAdapter {

    /**
     * Used by createRows: keeps contracts that have a listing which is not hidden, and whose sec
     * type is not in the option list.
     */
    public static final RowFilter VISIBLE_FILTER = item -> isItemVisible((Contract) item);
    public final QuotesSubscription page;
    public final QuotesFieldProvider observer;

    public QuotesAdapter(ActivityCallbacks callbacks, QuotesPage quotesPage, boolean subscribe, QuotesPageListener listener, QuotesSubscription subscription, String name) {
        // Delegates with default layout resources; user lists get a different spacer layout.
        this(callbacks, quotesPage, subscribe, listener, subscription, 2131625334, quotesPage.isUserList() ? 2131625370 : 2131625335, 2131625494, name);
    }

    public QuotesAdapter(ActivityCallbacks callbacks, QuotesPage quotesPage, boolean subscribe, QuotesPageListener listener, QuotesSubscription subscription, int rowLayoutId, int spacerLayoutId, int headerLayoutId, String name) {
        super(callbacks, quotesPage, listener, rowLayoutId, spacerLayoutId, headerLayoutId, ProgressDialogBuilder.create(quotesPage, name));
        // Attaching needs both a subscribe request and a provider already held by the
        // subscription. Its rows then replace the adapter's rows instead of loading from the page.
        boolean attach = subscribe && subscription.getPageStore() != null;
        subscribed = attach;
        this.page = subscription;
        if (attach) {
            this.observer = subscription.getPageStore();
            this.observer.setPage(this);
            getRows().clear();
            getRows().addAll(subscription.getRows());
        } else {
            this.observer = new QuotesFieldProvider(this);
            loadRows(quotesPage);
        }
        setupColumns(quotesPage);
        // Writing the provider and rows back lets a later adapter attach to them. The selection is
        // pointed at the displayed rows before the saved key is restored.
        if (subscribe) {
            subscription.setPageStore(this.observer);
            subscription.setRows(getRows());
            getRowSelection().setRows(getDisplayedRows());
            String selectedKey = getRowSelection().getSelectedKey();
            if (StringUtils.isNotEmpty(selectedKey)) {
                getRowSelection().restoreSelection(selectedKey, getRows());
            }
        }
    }

    @Override
    public boolean isQuotesAdapter() {
        return true;
    }

    public static boolean isItemVisible(Contract contract) {
        boolean listed = contract != null && contract.getListing() != null && !contract.getListing().isHidden();
        // When not listed, the ternary returns listed itself, so a null contract, missing listing
        // or hidden listing gives false.
        return listed ? !SecurityType.inOptionList(SecurityType.fromCode(contract.getSecType())) : listed;
    }

    public final void setupColumns(QuotesPage quotesPage) {
        initColumns(quotesPage.getColumnsKey());
    }

    public final void subscribeInternal(boolean silently) {
        // No-op when already subscribed; the silent form skips the reload-pending mark.
        if (!subscribed) {
            page.setPageStore(observer);
            page.setRows(getRows());
            if (!silently) {
                page.markReloadPending();
            }
            page.setSubscribed(true);
            subscribed = true;
        }
    }

    public final void updateRowPositions(ColumnHeaderData column, Boolean ascending) {
        // Sortable rows are numbered 0, 1, 2... in displayed order; excluded rows keep their old
        // position. The sort is applied after these positions are written.
        Iterator it = getDisplayedRows().iterator();
        int index = 0;
        while (it.hasNext()) {
            QuoteRowItem row = (QuoteRow) it.next();
            if (!isExcludedFromSort(row)) {
                // Without a sort direction every position is reset to -1
                row.getContract().setSortPosition(ascending != null ? index++ : -1);
            }
        }
        applySort(getQuotesPage().getColumnsKey(), column.getSortId(), ascending);
    }

    public void addItem(Contract contract, boolean lastItem) {
        // A contract already present is skipped, so duplicates never reach the subscription.
        int idx = indexOf(contract);
        if (idx != -1) {
            return;
        }

        page.addRow(pageName, contract, lastItem);
        refreshTable();
    }

    public void addItems(List<Contract> contracts) {
        for (int i = 0; i < contracts.size(); i++) {
            Contract contract = contracts.get(i);
            boolean lastItem = i == contracts.size() - 1;
            // Passes the negation: for three contracts the flags are true, true, false.
            addItem(contract, !lastItem);
        }
    }

    @Override
    public void loadRows(QuotesPage quotesPage) {
        super.loadRows(quotesPage);
        refreshTable();
    }

    @Override
    public List createRows(QuotesPage quotesPage) {
        // Rows built by the base class are narrowed by VISIBLE_FILTER.
        return BaseUIUtil.filter(super.createRows(quotesPage), VISIBLE_FILTER);
    }

    @Override
    public BaseRowFactory createRowFactory() {
        return new RowHolderFactory(null);
    }

    public void detachAndRefresh() {
        // Unsubscribes without marking a reload, then redraws.
        unsubscribe(true);
        refreshTable();
    }

    public void expandSingleRow() {
        if (!page.isSubscriptionSuspended()) {
            // Expands only a lone row that is collapsed and expandable. A lone aux row is logged
            // with a stack trace instead.
            if (getRowCount() == 1) {
                TableRow row = (TableRow) getRows().get(0);
                if (row.isAuxRow()) {
                    Logger.err("expandSingleRowIfNecessary of aux row!", new Exception());
                } else if (!row.isExpanded() && row.isExpandable()) {
                    expandRow(0);
                }
            }
        }
    }

    @Override
    public int getRowType(TableRow row) {
        return rowTypeOf((QuoteRow) row);
    }

    public int rowTypeOf(QuoteRow row) {
        // Expandable rows get row type 4, all others 3.
        return row.isExpandable() ? 4 : 3;
    }

    @Override
    public List getColumnIds() {
        // The superclass list is changed in place. Extended columns are dropped when the app lacks
        // them, the roll column is added only with the setting on and a page that has it, and the
        // two appended columns are added on every call.
        List columnIds = super.getColumnIds();
        if (!AppContext.instance().hasExtendedColumns()) {
            columnIds.remove(ColumnIds.EXTENDED_COLUMN);
            columnIds.remove(ColumnIds.EXTENDED_SECONDARY_COLUMN);
        }
        if (PersistentSettings.instance.isFutureRoll() && getQuotesPage().hasRollColumn()) {
            columnIds.add(ColumnIds.ROLL_COLUMN);
        }
        columnIds.add(ColumnIds.APPENDED_COLUMN);
        columnIds.add(ColumnIds.APPENDED_SECONDARY_COLUMN);
        return columnIds;
    }

    public List getBaseColumnIds() {
        // Column ids without the adjustments made in getColumnIds.
        return super.getColumnIds();
    }

    public boolean hasColumnModel() {
        // True only with a sort helper that is active.
        return this.sortHelper != null && this.sortHelper.isActive();
    }

    public boolean isInstrumentColumn() {
        ColumnHeaderData headerData;
        SortHelper helper = this.sortHelper;
        if (helper != null) {
            headerData = helper.getSortColumn();
        } else {
            headerData = null;
        }
        if (headerData == null) {
            return false;
        }
        // Web app columns are matched by their web app key, others by column id.
        if (headerData instanceof WebAppColumn) {
            return Logger.areEqual(headerData.getWebAppKey(), "INSTRUMENT");
        }
        return Logger.areEqual("q.sy", headerData.getColumnId());
    }

    public void removeRow(QuoteRow quoteRow) {
        // Removes the row from the subscription first, then from the displayed rows.
        page.removeRow(pageName, quoteRow);
        getDisplayedRows().remove(quoteRow);
        refreshTable();
    }

    public void reattach() {
        page.setPageStore(observer);
        page.setRows(getRows());
        // The loading state mirrors whether the adapter is subscribed.
        page.setLoading(subscribed);
    }

    public void refreshSorting() {
        resetSort();
        if (hasColumnModel()) {
            // A sort direction of 1 maps to ascending; any other value maps to descending.
            updateRowPositions(sortHelper.getSortColumn(), Boolean.valueOf(sortHelper.getSortDirection() == 1));
        }
    }

    public void restoreLayoutState(RecyclerView recyclerView) {
        // Does nothing while the subscription is suspended.
        if (!page.isSubscriptionSuspended()) {
            QuotesPage quotesPage = getQuotesPage();
            applyScrollState(recyclerView);
            // The scroll state is applied before the layout manager's saved state is restored.
            recyclerView.getLayoutManager().onRestoreInstanceState(quotesPage.getLayoutState());
        }
    }

    public final void applyScrollState(RecyclerView rv) {
        if (!page.isSubscriptionSuspended()) {
            ScrollPosition state = getQuotesPage().getScrollPosition();
            // With no saved scroll position, a lone row is expanded instead of restoring a
            // position.
            if (state == null) {
                expandSingleRow();
            } else {
                scrollHelper.restorePosition(getDisplayedRows(), state.getRowKey(), state.getOffset());
            }
            rv.requestLayout();
        }
    }

    public void saveLayoutState(RecyclerView recyclerView) {
        QuotesPage quotesPage = getQuotesPage();
        // Saves the pair that restoreLayoutState and applyScrollState read back.
        quotesPage.setLayoutState(recyclerView.getLayoutManager().onSaveInstanceState());
        quotesPage.setScrollPosition(scrollHelper.getPosition());
    }

    public void showInfo() {
        BaseActivity.showHelp();
    }

    public QuotesSubscription getPage() {
        return this.page;
    }

    public boolean isGrouped() {
        return false;
    }

    @Override
    public String toString() {
        return "QuotesAdapter [page=" + pageName + "]";
    }

    public void subscribe() {
        subscribeInternal(true);
    }

    public void unsubscribe(boolean noReload) {
        // Only acts while subscribed; the boolean result of the silent variant is dropped.
        if (subscribed) {
            unsubscribeSilently(noReload);
        }
    }

    public boolean unsubscribeSilently(boolean noReload) {
        if (subscribed) {
            // Provider and rows are handed back before the flag clears. With noReload false,
            // markReloadPending runs before setSubscribed(false) and clearReloadPending after it.
            // Returns whether the state changed.
            page.setPageStore(observer);
            page.setRows(getRows());
            if (!noReload) {
                page.markReloadPending();
            }
            page.setSubscribed(false);
            subscribed = false;
            if (noReload == false) {
                page.clearReloadPending();
            }
            return true;
        }
        return false;
    }

    @Override
    public void reload() {
        // Rows are rebuilt while unsubscribed. The new list is then pushed, sort positions are
        // recomputed, and the adapter subscribes again without a reload mark.
        unsubscribe(false);
        loadRows(getQuotesPage());
        page.setRows(getRows());
        refreshSorting();
        subscribe();
    }

    @Override
    public boolean sortBy(ColumnHeaderData column, Boolean ascending, boolean save, boolean notify) {
        // After the base sort, contract positions are renumbered and sortChanged is set; the
        // result is true on every call.
        super.sortBy(column, ascending, save, notify);
        updateRowPositions(column, ascending);
        sortChanged = true;
        return true;
    }

    @Override
    public void onColumnsUpdated() {
        super.onColumnsUpdated();
        // Rebuilds columns from the page's columns key after the base update.
        updateColumns(getQuotesPage().getColumnsKey());
    }

    public class RowHolderFactory extends BaseRowFactory {
        public RowHolderFactory(MarkerArg marker) {
            // The marker argument is ignored, so both constructors build the same factory.
            this();
        }

        public RowHolderFactory() {}

        @Override
        public ColumnViewHolder createHolder(View view, int viewType) {
            // Every view type gets a DualQuoteViewHolder.
            return new DualQuoteViewHolder(view);
        }

        @Override
        public ColumnViewHolder createRowHolder(View view, TableRow row) {
            return createItemHolder(view, (QuoteRow) row);
        }

        public ColumnViewHolder createItemHolder(View view, QuoteRow quoteRow) {
            return new DualQuoteViewHolder(view);
        }

        @Override
        public SharedActionHost getScreen() {
            // The action host comes from the subscription's state, not from the adapter.
            return QuotesAdapter.this.page.getSubscriptionState();
        }

        public void handleClick(QuoteRow quoteRow) {
            QuotesAdapter.this.onRowClicked(quoteRow);
        }

        @Override
        public void onInvalidate() {
            // Invalidation is forwarded to the adapter's table with a true flag.
            QuotesAdapter.this.invalidateTable(true);
        }

        @Override
        public void onRowClick(TableRow tableRow) {
            handleClick((QuoteRow) tableRow);
        }
    }
}
