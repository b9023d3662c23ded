package app.lorrevik;

import common.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import orders.OrderInfo;

/**
 * Helpers of the order lists.
 */
public class OrderListUtils {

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

    /** A list of its own with the same items, which the given list's later changes leave as it is. */
    public static List copyItems(List items) {
        return items != null ? new ArrayList<>(items) : new ArrayList<>();
    }
}
