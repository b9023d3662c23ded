/*
 * Adapts order rows to a paged table. Each row's concrete class picks its view type, column layout
 * and row layout (item, summary or footer, otherwise the base class's choice), and the nested
 * RowModel handles sorting and row expansion. Rows marked fixed cannot be selected and are placed
 * after the sorted rows instead of being sorted. A selection change goes first to the base handler
 * and then to updateSelection. hasSelectedRows compares the manager's selected keys with the row
 * model's item keys.
 */
package app.orders.table;

import android.content.Context;

import app.ids.LayoutIds2;

import atws.activity.base.ActivityCallbacks;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.ExpandableRow;
import atws.shared.ui.table.ItemRowAdapter;
import atws.shared.ui.table.PageTableAdapter;
import atws.shared.ui.table.RowTableAdapter;
import atws.shared.ui.table.SummaryRowAdapter;
import atws.shared.ui.table.TableLayout;
import atws.shared.ui.table.TableModel;

import sorting.SortComparator;
import sorting.SortHelper;

import rows.TableRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import managers.ManagerHolder;

import utils.Logger;
import utils.SortableRow;

public class OrdersTableAdapter extends PageTableAdapter {

    /**
     * One column layout for each row kind, built once per adapter; adapterFor returns them for
     * view types 1 to 3.
     */
    public final TableLayout itemAdapter = new TableLayout(TableLayout.columnsOf(new ItemRowAdapter()));
    public final TableLayout summaryAdapter = new TableLayout(TableLayout.columnsOf(new SummaryRowAdapter()));
    public final TableLayout footerAdapter = new TableLayout(TableLayout.columnsOf(new RowTableAdapter()));

    public OrdersTableAdapter(ActivityCallbacks ctrl, OrdersModel page) {
        // Uses the orders_list layout and the shared orders layout manager.
        this(ctrl, page, LayoutIds2.orders_list, BaseLayoutManager.ordersLayout());
    }

    public OrdersTableAdapter(ActivityCallbacks controller, OrdersModel page, int layoutId, TableLayout layoutManager) {
        super(controller, page, layoutId, layoutManager);
    }

    @Override
    public boolean hasSelectedRows() {
        List rows = getSelectedRows();
        RowModel rowModel = getModel();
        OrdersModel page = getPage();
        // Returns false before the manager is touched when there is no page, no selected rows or
        // no row model.
        if (page == null || rows.isEmpty() || rowModel == null) {
            return false;
        }
        Set set = ((ManagerHolder) page.getManager()).getSelection().getSelectedKeys();
        // True only when at least one item key of this model is among the manager's selected keys;
        // a null key set counts as no selection.
        return set != null && rowModel.getItemKeys().stream().anyMatch(item -> set.contains(item));
    }

    @Override
    public void release() {
        // The listener is detached first, so it is already gone while cleanup and the base release
        // run.
        setListener(null);
        cleanup();
        super.release();
    }

    @Override
    public SortHelper createAdapterView(Context context) {
        // getModel casts the sort helper to RowModel, so it depends on this factory returning one.
        return new RowModel(context, this);
    }

    @Override
    public int getItemViewType(TableRow item) {
        // Casts to OrderRow; any other row type throws ClassCastException, and the same holds for
        // the layout methods below.
        return getViewType((OrderRow) item);
    }

    @Override
    public TableLayout getAdapterFor(TableRow item) {
        return adapterFor((OrderRow) item);
    }

    @Override
    public int getItemLayout(TableRow item) {
        return layoutFor((OrderRow) item);
    }

    @Override
    public TableModel createHeader(PageTableAdapter adapter) {
        return null;
    }

    /**
     * The classes are tested in order and the first match wins, so a row matching more than one
     * class gets the earlier type. Any other OrderRow falls back to the base type, and
     * getViewTypeCount reports 4 in all.
     */
    public int getViewType(OrderRow item) {
        if (item instanceof OrderItemRow) {
            return 1;
        } else if (item instanceof OrderSummaryRow) {
            return 2;
        } else if (item instanceof OrderFooterRow) {
            return 3;
        }
        return super.getItemViewType(item);
    }

    @Override
    public long getItemId(int position) {
        try {
            // Uses the row's own id, which hasStableIds relies on. Any failure, such as a position
            // out of range or a row that is not an OrderRow, falls back to the base id.
            return  ((OrderRow) getRows().get(position)).getId();
        } catch (Exception e) {
            return super.getItemId(position);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    public TableLayout adapterFor(OrderRow item) {
        if (item instanceof OrderItemRow) {
            return itemAdapter;
        } else if (item instanceof OrderSummaryRow) {
            return summaryAdapter;
        } else if (item instanceof OrderFooterRow) {
            return footerAdapter;
        }
        return super.getAdapterFor(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public int layoutFor(OrderRow item) {
        if (item instanceof OrderItemRow) {
            return LayoutIds2.order_item_row;
        } else if (item instanceof OrderSummaryRow) {
            return LayoutIds2.order_summary_row;
        } else if (item instanceof OrderFooterRow) {
            return LayoutIds2.order_footer_row;
        }
        return super.getItemLayout(item);
    }

    @Override
    public boolean isEnabled(int position) {
        // Fixed rows are disabled, so they cannot be clicked.
        return !((OrderRow) getRows().get(position)).isFixed();
    }

    public OrdersModel getPage() {
        return (OrdersModel) getTablePage();
    }

    public RowModel getModel() {
        return (RowModel) super.getSortHelper();
    }

    public void refreshRows() {
        rebuildRows(false, false);
    }

    @Override
    public void reload() {
        refreshRows();
        super.reload();
    }


    @Override
    public boolean onRowSelected(TableRow item, Boolean checked, boolean fromEvent, boolean fromUser) {
        // The base result is ignored; after passing the row data and checked state to
        // updateSelection the method always returns true.
        super.onRowSelected(item, checked, fromEvent, fromUser);
        updateSelection(null, item.getData(), checked);
        return true;
    }

    public static class RowModel extends SortHelper {

        /**
         * null defers to the base isSortable. It becomes false when the checked expandable row is
         * tapped again with no sort column and ends up collapsed, and it returns to null when that
         * row expands or a non-expandable row is checked.
         */
        public Boolean sortOverride;

        public RowModel(Context context, BaseTableAdapter adapter) {
            super(context, adapter);
        }

        @Override
        public boolean isSortable() {
            return sortOverride != null ? sortOverride : super.isSortable();
        }

        public SortComparator createComparator() {
            return new SortComparator() {
                @Override
                public int compareItems(SortableRow item1, SortableRow item2) {
                    // With no sort column the comparator falls back to SortComparator's own
                    // comparison.
                    if (RowModel.this.hasSortColumn()) {
                        return RowModel.compareRows(RowModel.this, RowModel.this.getSortColumn(), (OrderRow) item1, (OrderRow) item2);
                    }
                    return super.compareItems(item1, item2);
                }
            };
        }

        @Override
        public void onItemChecked(TableRow item) {
            // Read before super.onItemChecked, which may change the checked item.
            final TableRow old = getCheckedItem();
            if (item instanceof ExpandableRow && ((ExpandableRow) item).isExpandable()) {
                final ExpandableRow orderItem = (ExpandableRow) item;
                // Example: tapping the checked expandable row again with no sort column toggles
                // it, and if it is now collapsed isSortable reports false. With a sort column set,
                // the repeat tap changes nothing here. Tapping another expandable row toggles only
                // that row and leaves the old one open.
                if (old == item) {
                    if (getSortColumn() == null) {
                        orderItem.toggle();
                        sortOverride = !orderItem.isExpanded() ? false : null;
                    }
                } else {
                    orderItem.toggle();
                }
            } else {
                // A non-expandable row clears the override and collapses the previously checked
                // row if it could expand.
                sortOverride = null;
                if (old instanceof ExpandableRow && ((ExpandableRow) old).isExpandable()) {
                    ((ExpandableRow) old).collapse();
                }
            }

            super.onItemChecked(item);
        }

        // Fixed rows are kept out of sorting and appended after the sorted ones.
        @Override
        public List sortRows(List toSort) {
            final SortComparator c = createComparator();
            final List<OrderRow> sortableRows = new ArrayList();
            final List<OrderRow> fixedRows = new ArrayList();
            for (Object row : toSort) {
                // Every row must be an OrderRow, or the cast throws ClassCastException.
                final OrderRow item = (OrderRow) row;
                if (item.isFixed()) {
                    // Fixed rows keep their input order. Example: [A fixed, B, C fixed, D] becomes
                    // the sorted order of B and D, followed by A and C.
                    fixedRows.add(item);
                } else {
                    sortableRows.add(item);
                }
            }
            c.setItems(new ArrayList(sortableRows));
            // Copied into a new ArrayList so the fixed rows can be appended whatever kind of list
            // sort returns.
            List ret = new ArrayList(sort(sortableRows, c));
            if (Logger.isNotEmpty(fixedRows)) {
                ret.addAll(fixedRows);
            }
            return ret;
        }

        public static int compareRows(RowModel adapter, ColumnSpec sortColumn, TableRow item1, TableRow item2) {
            // The comparison is done by the model's compareByColumn for the given column.
            return adapter.compareByColumn(sortColumn, item1, item2);
        }
    }
}
