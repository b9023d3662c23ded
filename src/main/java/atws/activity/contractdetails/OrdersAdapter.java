package atws.activity.contractdetails;

import android.app.Activity;

import app.orders.table.AbstractOrdersPage;

import atws.shared.activity.orders.OrderViewCallback;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.ColumnSpec;

import orderlist.OrderRowAdapter;

/**
 * The orders list of a contract details section: the page's orders, each shown whole by the
 * section's one column (its row factory) in the section's row layout.
 */
public class OrdersAdapter extends OrderRowAdapter {

    public OrdersAdapter(Activity activity, AbstractOrdersPage page, OrderViewCallback callback, ColumnSpec rowFactory, int rowLayoutId) {
        super(activity, page, callback, rowLayoutId, BaseLayoutManager.singleColumnLayout(rowFactory));
    }
}
