package orderrows;

import common.StringUtils;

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

    public String getDescription() {
        return order != null ? order.getDescription() : null;
    }
}
