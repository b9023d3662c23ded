package atws.shared.chart;

import android.content.Context;
import android.view.MotionEvent;

import control.ModifyOrderListener;

import orders.Order;
import orders.OrderInfo;

import utils.Logger;

/**
 * A tap on a chart trader line: the line of an order opens that order's editor at the line's price
 * (where the user may have dragged it); other lines (a position's) do nothing.
 */
public final class ChartTraderLineHandler {

    /** The screen that edits the tapped line's order. */
    public interface Callback {
        void onOrderEdit(Double price, Order order, Long lineOrderId, ModifyOrderListener modifyOrderDialogListener);

        Context getContext();
    }

    private ChartTraderLineHandler() {
    }

    public static void handle(Callback callback, ChartTraderLine line, MotionEvent event, ChartView chartView) {
        if (line == null) {
            return;
        }
        OrderInfo info = line.getOrder();
        if (info == null) {
            if (ChartUIHelper.isLoggingEnabled()) {
                Logger.logDebug("ChartTraderLineHandler: " + line + " has no order");
            }
            return;
        }
        callback.onOrderEdit(line.getPrice(), new Order.ActiveOrder(info, null), line.getOrderId(), null);
    }
}
