package orderrows;

import atws.app.R;

import common.StringUtils;

import control.OrderSide;

import orders.Order;
import orders.OrderInfo;

import rows.TableRow;

/**
 * A row of an orders list that shows one order. Its key is the order id, so a row built for a
 * newer state of the same order takes the old row's place.
 */
public class BaseOrderRow extends TableRow {
    public OrderInfo order;

    public BaseOrderRow(OrderInfo order) {
        this.order = order;
    }

    public OrderInfo getOrder() {
        return order;
    }

    public OrderInfo getOrderInfo() {
        return order;
    }

    public OrderInfo orderInfo() {
        return order;
    }

    /** The order id as text; null for a row without an order. */
    public String orderId() {
        Long id = order != null ? order.getOrderId() : null;
        return id != null ? id.toString() : null;
    }

    /** The order id as text: the row's id, by which a newer row of the same order is found. */
    public String id() {
        return orderId();
    }

    /** The row's order as an order the server holds; null for a row without an order. */
    public Order order() {
        return order != null ? new Order.ActiveOrder(order, null) : null;
    }

    /** The order's status id (OrderStatus ids); null for a row without an order. */
    public String status() {
        return order != null ? order.getStatus() : null;
    }

    /** The order's account; null for a row without an order. */
    public String account() {
        return order != null ? order.getAccount() : null;
    }

    /** A submitted order is one the server gave an id. */
    public boolean isSubmitted() {
        return order != null && order.getOrderId() != null;
    }

    @Override
    public String getKey() {
        String id = orderId();
        return id != null ? id : super.getKey();
    }

    /** 0 for an order of its own, 1 for an order attached to a parent order. */
    public int getRowType() {
        return order != null && StringUtils.isNotEmpty(order.getParentOrderId()) ? 1 : 0;
    }

    /** The side's code letter (B, S, ...), or null when the order has none. */
    public Character getSide() {
        String code = order != null ? order.getSideCode() : null;
        return StringUtils.isEmpty(code) ? null : code.charAt(0);
    }

    /** The row's icon, a drawable of its side (buy, sell); 0 (none) for another side. */
    public int getIconType() {
        OrderSide side = OrderSide.fromCode(getSide());
        return side.isBuy() ? R.drawable.material_ic_buy : side.isSell() ? R.drawable.material_ic_sell : 0;
    }

    public String getDescription() {
        return order != null ? order.getDescription() : null;
    }
}
