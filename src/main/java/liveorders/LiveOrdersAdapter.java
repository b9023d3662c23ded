package liveorders;

import android.content.Context;

import app.lorrevik.OrderListUtils;
import app.orders.table.OrderRow;
import app.orders.table.OrderSummaryRow;
import app.orders.table.OrdersModel;
import app.orders.table.OrdersTableAdapter;

import atws.activity.base.ActivityCallbacks;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.TableLayout;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import sorting.SortHelper;

/**
 * The live orders table: the orders page's rows sorted by the table's sorting model, then narrowed
 * by the filtering modifier (a page's local search); summary rows show only while grouping is on.
 */
public class LiveOrdersAdapter extends OrdersTableAdapter {
    public List sortedRows;
    private Predicate<OrderRow> filteringModifier;

    public LiveOrdersAdapter(ActivityCallbacks context, OrdersModel model, int layoutId, TableLayout layout) {
        super(context, model, layoutId, layout);
        setRowFilter(row -> (isGroupingEnabled() || !(row instanceof OrderSummaryRow))
                && (filteringModifier == null || filteringModifier.test((OrderRow) row)));
    }

    /**
     * Sorts and filters the rows, now and at each change of the page's rows, once a subclass has
     * set what its sorting model reads.
     */
    public void initTable() {
        setListener(this::resort);
        resort();
    }

    public void setFilteringModifier(Predicate<OrderRow> modifier) {
        filteringModifier = modifier;
    }

    /** The shown rows are the sorted rows that the filter keeps; true when their count changed. */
    public boolean applyFilter() {
        return super.applyRowFilter();
    }

    @Override
    public boolean applyRowFilter() {
        return applyFilter();
    }

    public boolean isGroupingEnabled() {
        return true;
    }

    @Override
    public SortHelper createAdapterView(Context context) {
        return createSortingModel(context);
    }

    public SortHelper createSortingModel(Context context) {
        return new LiveOrdersSortingModel(context, this);
    }

    public SortHelper getSortingModel() {
        return getSortManager();
    }

    @Override
    public void refreshCachedRows() {
        resetCachedRows();
        sortRows();
        cachedRows = sortedRows;
    }

    public void sortRows() {
        sortedRows = OrderListUtils.applySorting(getRows(), (LiveOrdersSortingModel) getSortingModel());
    }

    /** The rows are sorted and filtered again (the order changed) and drawn. */
    public void resort() {
        rebuildRows(false, true);
    }

    /** The order of the live orders: by the chosen column, else the server's, unless a subclass compares otherwise. */
    public static class LiveOrdersSortingModel extends OrdersTableAdapter.RowModel {

        public LiveOrdersSortingModel(Context context, BaseTableAdapter adapter) {
            super(context, adapter);
        }

        /** The order fields (tags) that the comparator reads; the server's order needs none. */
        public Set<String> requiredTags() {
            return Collections.emptySet();
        }
    }
}
