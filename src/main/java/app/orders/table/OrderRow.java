package app.orders.table;

import android.content.Context;

import app.lorrevik.OrderListUtils;

import orderrows.BaseOrderRow;

import orders.OrderInfo;

import utils.TextFormatter;

/**
 * A row of the orders table. A row built for a newer state of an order keeps the table state
 * (selected, checked, expanded) of the row it replaces.
 */
public class OrderRow extends BaseOrderRow {

    public OrderRow() {
        super(null);
    }

    public OrderRow(OrderInfo order, BaseOrderRow previous) {
        super(order);
        if (previous != null) {
            selected = previous.isSelected();
            checked = previous.isChecked();
            expanded = previous.isExpanded();
        }
    }

    /** The order's display title. */
    public String getTitle() {
        return OrderListUtils.getTitle(this);
    }

    /** The order id; -1 for a row without an order. */
    public long getId() {
        Long id = order != null ? order.getOrderId() : null;
        return id != null ? id : -1;
    }

    public long getOrderId() {
        return getId();
    }

    /** The account of the row's order; null for a row without an order. */
    public String getAccountId() {
        return order != null ? order.getAccount() : null;
    }

    /** A fixed row (summary, footer) is no order: it is not sorted and can't be selected. */
    public boolean isFixed() {
        return order == null;
    }

    /** A row between the orders (summary, footer, clarification): it holds no order to open. */
    public boolean isSeparator() {
        return isFixed();
    }

    /** The text the row's symbol cell shows: the order's display title. */
    public String getDisplayText() {
        return getTitle();
    }

    /**
     * The order's size as a level for the size bar: the number of digits of its whole quantity
     * (1 to 9: 1, 10 to 99: 2 ...), at most 5; 0 for a row without an order or quantity.
     */
    public int getSizeLevel() {
        Number quantity = order != null ? order.getQuantity() : null;
        long size = quantity != null ? Math.abs(quantity.longValue()) : 0;
        return size == 0 ? 0 : Math.min(5, String.valueOf(size).length());
    }

    public boolean isSummary() {
        return false;
    }

    /** A row over the orders of several symbols (symbols() names them); an order's row is of one. */
    public boolean isMultiSymbol() {
        return false;
    }

    /** The symbols of a row over several symbols; null for a row of one. */
    public java.util.List<String> symbols() {
        return null;
    }

    /** The side (right) code of the row's order; null for a row without an order. */
    public Character getRightChar() {
        return order != null ? order.getRightChar() : null;
    }

    /** The colour of the order's side: the theme's buy or sell colour. */
    public int getColorFor(Context context) {
        return TextFormatter.getSideColor(getRightChar(), context);
    }
}
