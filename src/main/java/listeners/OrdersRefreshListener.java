package listeners;

import order.callbacks.OrderCallback;

/**
 * A screen that shows the orders of a contract (the chart's trader lines): it reloads them when
 * they change, and is told when one of them is cancelled, repriced on the screen or refreshed.
 */
public interface OrdersRefreshListener extends OrderCallback {

    void refreshOrders();
}
