package atws.shared.activity.orders;

import java.util.Comparator;
import java.util.List;

import orders.OrderAvailability;

/**
 * Order type helpers of the ticket's order type fields.
 */
public class OrderTypeUtils {
    /** Two order types are the same when their tokens are. */
    public static final Comparator<Object> SAME_TYPE = (a, b) -> {
        Object ta = a instanceof OrderAvailability ? ((OrderAvailability) a).getToken() : null;
        Object tb = b instanceof OrderAvailability ? ((OrderAvailability) b).getToken() : null;
        return ta == tb ? 0 : 1;
    };

    /** The item of types equal to type, or null when none is. */
    public static OrderAvailability findMatching(OrderAvailability type, List types) {
        int index = type != null && types != null ? types.indexOf(type) : -1;
        return index >= 0 ? (OrderAvailability) types.get(index) : null;
    }
}
