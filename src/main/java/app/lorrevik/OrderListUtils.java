package app.lorrevik;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import atws.activity.orders.AttachedOrderType;

import common.StringUtils;

import control.Formatting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import liveorders.LiveOrdersAdapter;

import orderrows.BaseOrderRow;

import orders.OrderChain;
import orders.OrderInfo;

import utils.NumberUtils;

/**
 * Helpers of the order lists.
 */
public class OrderListUtils {

    /** The colour that a colour code of the orders list (a colour resource, as OrderFooterRow.colorCode gives) stands for. */
    public static int colorFor(int colorCode, android.content.Context context) {
        return androidx.core.content.ContextCompat.getColor(context, colorCode);
    }

    /**
     * Whether the order belongs to a one-cancels-another group with another order of the list, so
     * that cancelling it cancels the others.
     */
    public static boolean isOcaMember(List<OrderInfo> orders, OrderInfo order) {
        String group = order != null ? order.getOcaGroup() : null;
        if (StringUtils.isEmpty(group) || orders == null) {
            return false;
        }
        for (OrderInfo other : orders) {
            if (other != null && other != order && !Objects.equals(other.getId(), order.getId()) && group.equals(other.getOcaGroup())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInOcaGroup(List<OrderInfo> orders, OrderInfo order) {
        return isOcaMember(orders, order);
    }

    /**
     * Joins each shown order with the orders attached to it (its chain: a parent order, then the
     * attached orders that follow it in the rows), as the rows' connectors draw it.
     */
    public static void prepareRows(List rows) {
        List<OrderInfo> chain = new ArrayList<>();
        for (Object row : rows) {
            OrderInfo order = row instanceof BaseOrderRow ? ((BaseOrderRow) row).getOrder() : null;
            if (order == null) {
                continue;
            }
            String parent = order.getParentOrderId();
            if (StringUtils.isEmpty(parent) || chain.isEmpty() || !parent.equals(String.valueOf(chain.get(0).getOrderId()))) {
                chain = new ArrayList<>();
            }
            chain.add(order);
            order.setAttachedOrder(new OrderChain(chain, chain.size() - 1));
        }
    }

    /** The symbol of a row's order; empty for a row without one. */
    public static String getSymbol(BaseOrderRow row) {
        OrderInfo order = row != null ? row.getOrder() : null;
        return order != null ? StringUtils.notNull(order.getSymbol()) : "";
    }

    /** The rows in the order of the sorting model's comparator (rows without an order last). */
    public static List applySorting(List rows, LiveOrdersAdapter.LiveOrdersSortingModel sortingModel) {
        return sortingModel.sort(rows);
    }

    /** A list of its own with the same items, which the given list's later changes leave as it is. */
    public static List copyItems(List items) {
        return items != null ? new ArrayList<>(items) : new ArrayList<>();
    }

    /**
     * An attached order's line (profit taker or stop loss) with its kind's icon: its order type before
     * its text; hidden when the order has none.
     */
    public static void setAttachedOrderText(TextView view, String text, String orderType, AttachedOrderType kind) {
        boolean present = StringUtils.isNotEmpty(text);
        view.setVisibility(present ? View.VISIBLE : View.GONE);
        if (!present) {
            return;
        }
        view.setText(StringUtils.isNotEmpty(orderType) ? orderType + " " + text : text);
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(kind != null ? kind.getIconResId() : 0, 0, 0, 0);
    }

    /** An attached order's price; hidden when there is none. */
    public static void setAttachedOrderPrice(TextView view, String price) {
        boolean present = StringUtils.isNotEmpty(price);
        view.setVisibility(present ? View.VISIBLE : View.GONE);
        view.setText(present ? price : "");
    }

    /** An order row's icon (a drawable resource, as the row's getIconType gives it); hidden when it has none (0). */
    public static void setIcon(ImageView view, int iconResId) {
        view.setVisibility(iconResId != 0 ? View.VISIBLE : View.GONE);
        if (iconResId != 0) {
            view.setImageResource(iconResId);
        }
    }

    /** The title of an order row: its order's symbol and time in force; null without an order. */
    public static String getTitle(BaseOrderRow row) {
        OrderInfo order = row != null ? row.getOrder() : null;
        return order != null ? Formatting.formatTitle(order.getSymbol(), order.getTifCode()) : null;
    }

    /** An order shown under another name (its override name) gets a footer with that name's colour. */
    public static boolean hasFooter(OrderInfo order) {
        return order != null && StringUtils.isNotEmpty(order.getOverrideName());
    }

    /** The footer colour of an override name: one hue per name, so that two names tell apart; grey without a name. */
    public static int getFooterColor(String overrideName, Context context) {
        if (StringUtils.isEmpty(overrideName)) {
            return androidx.core.content.ContextCompat.getColor(context, android.R.color.darker_gray);
        }
        return Color.HSVToColor(new float[]{Math.floorMod(overrideName.hashCode(), 360), 0.45f, 0.85f});
    }

    /**
     * An order's size as its row title shows it: the cash amount of an order sized in cash, else
     * "filled/size" while only part of it is filled, else its size; then its unit.
     */
    public static String formatQuantity(Number quantity, Number filled, String unit, Double displayQuantity) {
        String size;
        if (displayQuantity != null) {
            size = NumberUtils.format(displayQuantity, NumberUtils.defaultFormat);
        } else if (quantity == null) {
            size = "";
        } else if (filled != null && filled.doubleValue() > 0 && filled.doubleValue() < quantity.doubleValue()) {
            size = NumberUtils.format(filled.doubleValue(), NumberUtils.defaultFormat) + "/" + NumberUtils.format(quantity.doubleValue(), NumberUtils.defaultFormat);
        } else {
            size = NumberUtils.format(quantity.doubleValue(), NumberUtils.defaultFormat);
        }
        return StringUtils.isNotEmpty(unit) ? size + " " + unit : size;
    }

    /** The order type and price of a row's order ("LMT 12.50"; the type alone without a price). */
    public static String formatPrice(BaseOrderRow row) {
        OrderInfo order = row != null ? row.getOrder() : null;
        if (order == null) {
            return "";
        }
        String type = StringUtils.notNull(order.getOrderType());
        String price = order.getPriceText();
        return StringUtils.isNotEmpty(price) ? type + " " + price : type;
    }
}
