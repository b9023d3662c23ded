package atws.shared.activity.orders;

import android.view.View;
import android.view.ViewGroup;

import control.Record;

import orders.OrderAvailability;
import orders.OrderParamValue;

/**
 * What an order screen tells the code of its order's parameters (OrderEntryContext): the
 * contract's record, the side, the order type and preset, the screen's views, and whether it
 * takes input.
 */
public interface OrderParamsProvider {
    Record getRecord();

    /** The record of the order being modified; null for a new order. */
    Record getOrderRecord();

    char getSideCode();

    OrderParamValue getOrderType();

    OrderAvailability getOrder();

    ViewGroup getView();

    View findViewById(int viewId);

    boolean isActive();
}
