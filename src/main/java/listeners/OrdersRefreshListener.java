package listeners;

import orders.OrderInfo;

/**
 * A screen that shows the orders of a contract (the chart's trader lines): it reloads them when
 * they change, and edits an order whose price was moved on the screen.
 */
public interface OrdersRefreshListener {

    void refreshOrders();

    void onPriceChanged(OrderInfo order, Double price);
}
