/*
 * Base for activities that hold an orders table. Table refreshes and order changes both recompute
 * the list height, and the empty view is shown only when the adapter has no rows. Clicking a row
 * opens the order editor, launched through the subscription registry with no price, when the order
 * has contract json and its FA group allows cancellation.
 */
package app.lorrevik;

import atws.app.R;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import atws.shared.activity.orders.BaseOrderEditFragment;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.activity.orders.OrderViewCallback;
import atws.shared.ui.table.FixedTableModelView;
import atws.shared.util.BaseUIUtil;

import layout.BaseLayoutActivity;

import orders.OrderInfo;

import app.orders.table.OrderRow;

import resources.ResourceStrings;

import utils.Logger;

/**
 * Base activity showing a table of orders.
 */
public abstract class OrderTableActivityBase extends BaseLayoutActivity implements OrderViewCallback {

    public orderlist.OrderRowAdapter ordersModel;

    public View emptyView;

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter item at the clicked position is taken to be an OrderRow.
            OrderRow row = (OrderRow) ordersModel.getItem(position);
            onOrderClicked(row);
        }
    };

    public boolean hasOrders() {
        // False while no adapter is set, so the empty view shows before data arrives.
        return ordersModel != null && ordersModel.getCount() > 0;
    }

    @Override
    public void onRefresh2() {
        updateTable();
    }

    @Override
    public FixedTableModelView getTable() {
        return ordersModel;
    }

    /** The rows of the orders table changed. */
    @Override
    public void onOrderChanged() {
        updateTable();
    }

    public void onOrderClicked(OrderRow row) {
        OrderInfo order = row.getOrder();
        // Orders without contract json cannot be edited: the order is logged and a short toast is
        // shown instead.
        if (common.StringUtils.isEmpty(order.getContractJson())) {
            Logger.error("Click on order without conidExch: " + order);
            Toast.makeText(this, ResourceStrings.getString(R.string.BB_CANNOT_MODIFY), Toast.LENGTH_SHORT).show();
        } else if (OrderUtils.isCancellationAllowed(order.getFaGroup())) {
            onPriceChanged(order, null);
        }
    }

    public void updateTable() {
        BaseUIUtil.updateListHeight(ordersModel, getListView(), true);
        boolean hasOrders = hasOrders();
        BaseUIUtil.setVisibleOrGone(emptyView, !hasOrders);
    }

    public void onPriceChanged(orders.OrderInfo orderInfo, Double price) {
        // Clicks pass a null price, so the editor builds the intent from the order as it stands.
        Intent intent = BaseOrderEditFragment.buildIntentFromOrder(this, orderInfo, Boolean.TRUE, price );
        getSubscriptionRegistry().launch(intent);
    }
}
