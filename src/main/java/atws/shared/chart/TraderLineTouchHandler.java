package atws.shared.chart;

import android.content.Context;
import android.view.MotionEvent;

import control.OrderSide;

import orders.OrderInfo;

/**
 * What a touch of a chart trader line does: it opens the order screen at the line's price, for the
 * line's working order (to change it) or for a new order on the line's side.
 */
public final class TraderLineTouchHandler {
    /** Opens the order screen for the chosen line. */
    public interface Callback {
        void onOrderSelected(Double price, OrderInfo order, Long orderId, OrderSide side);

        Context context();
    }

    private TraderLineTouchHandler() {
    }

    /** Acts on the first touch of the line (the chart hands on only touches that hit a line). */
    public static void handle(Callback callback, ChartTraderLine line, MotionEvent event, ChartView chart) {
        if (line == null || callback == null || callback.context() == null) {
            return;
        }
        if (event != null && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return;
        }
        callback.onOrderSelected(line.getPrice(), line.getOrder(), line.getOrderId(), line.isBuy() ? OrderSide.BUY : OrderSide.SELL);
        if (chart != null) {
            chart.invalidate();
        }
    }
}
