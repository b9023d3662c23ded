package orderlist;

import android.app.Activity;
import android.widget.ListView;

import app.ids.LayoutIds2;
import app.orders.table.AbstractOrdersPage;

import atws.shared.activity.orders.OrderViewCallback;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.FixedTableModelView;
import atws.shared.ui.table.RecordRow;
import atws.shared.ui.table.TableLayout;
import atws.shared.ui.table.TableModel;

import java.util.ArrayList;
import java.util.List;

import orderrows.BaseOrderRow;

import orders.OrderInfo;

import rows.TableRow;

/**
 * The list of an orders page: one row per row of the page, in the orders table layout. Bound, it
 * is the page's adapter and shows each change of the page; its host hears of every change.
 */
public class OrderRowAdapter extends BaseTableAdapter implements FixedTableModelView {
    public final AbstractOrdersPage page;
    public final OrderViewCallback callback;

    public OrderRowAdapter(Activity activity, AbstractOrdersPage page, OrderViewCallback callback) {
        this(activity, page, callback, LayoutIds2.order_item_row, BaseLayoutManager.ordersLayout());
    }

    /** An orders list in its own row layout and table layout (a section's compact rows). */
    public OrderRowAdapter(Activity activity, AbstractOrdersPage page, OrderViewCallback callback, int rowLayoutId, TableLayout layout) {
        super(activity, rowLayoutId, layout);
        this.page = page;
        this.callback = callback;
    }

    @Override
    public List loadRows() {
        return new ArrayList(page.getRows());
    }

    /** The orders of the rows that show one. */
    public List<OrderInfo> getOrders() {
        List<OrderInfo> orders = new ArrayList<>();
        for (Object row : getRows()) {
            if (row instanceof BaseOrderRow && ((BaseOrderRow) row).getOrder() != null) {
                orders.add(((BaseOrderRow) row).getOrder());
            }
        }
        return orders;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (callback != null) {
            callback.onOrderChanged();
        }
    }

    @Override
    public void bindModel() {
        page.attachAdapter(this);
    }

    @Override
    public void onUnbind() {
        if (page.getAdapter() == this) {
            page.attachAdapter(null);
        }
    }

    @Override
    public void onBindDone() {
    }

    @Override
    public TableModel getModel() {
        return null;
    }

    /** The list has no column header. */
    @Override
    public void setColumnLabel(String label, int index) {
    }

    @Override
    public void bindRow(RecordRow row) {
        if (row instanceof TableRow) {
            notifySingleRow((TableRow) row);
        }
    }

    @Override
    public void showRow(TableRow row) {
        int index = getRows().indexOf(row);
        if (index >= 0) {
            showRowAt(index);
        }
    }

    @Override
    public void showRowAt(int index) {
        ListView list = listView;
        if (list != null) {
            list.setSelection(index);
        }
    }

    @Override
    public void showRows(int[] indices) {
        for (int index : indices) {
            showRowAt(index);
        }
    }

    @Override
    public boolean isRowVisible(int index) {
        ListView list = listView;
        return list != null && index >= list.getFirstVisiblePosition() && index <= list.getLastVisiblePosition();
    }

    @Override
    public boolean isExpanded(int index) {
        return index < getCount() && getItem(index).isExpanded();
    }

    @Override
    public void expandRow(int index) {
        if (index < getCount()) {
            getItem(index).setExpanded(true);
            notifyDataSetChanged();
        }
    }

    @Override
    public void runExpandActionAsync(boolean expand, int index, Runnable callback) {
        runOnUiThread(() -> {
            if (index < getCount()) {
                getItem(index).setExpanded(expand);
                notifyDataSetChanged();
            }
            if (callback != null) {
                callback.run();
            }
        });
    }

    @Override
    public void refreshExpanded() {
        notifyDataSetChanged();
    }

    @Override
    public void refreshRows() {
        notifyDataSetChanged();
    }

    @Override
    public void onExpandedKeyDeleted() {
        notifyDataSetChanged();
    }
}
