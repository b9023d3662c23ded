package orders;

import java.io.Serializable;
import java.util.Locale;

/**
 * An order type the rules allow for a contract, with what it allows: its key, then after '/' the
 * flags it has ("LMT/c,e,n,p": c size as cash, e outside regular hours, n overnight, p size as a
 * percent, u listed but not available now). Equal when the keys are.
 */
public class OrderAvailability implements Serializable {
    public final String key;
    public final boolean cashQuantity;
    public final boolean extendedHours;
    public final boolean overnight;
    public final boolean percentQuantity;
    public final boolean available;

    public OrderAvailability(String text) {
        String t = text != null ? text.trim() : "";
        int slash = t.indexOf('/');
        String flags = slash >= 0 ? "," + t.substring(slash + 1).toLowerCase(Locale.US) + "," : "";
        key = slash >= 0 ? t.substring(0, slash) : t;
        cashQuantity = flags.contains(",c,");
        extendedHours = flags.contains(",e,");
        overnight = flags.contains(",n,");
        percentQuantity = flags.contains(",p,");
        available = !flags.contains(",u,");
    }

    public OrderTypeToken getToken() {
        return OrderTypeToken.fromKey(key);
    }

    public OrderTypeToken token() {
        return getToken();
    }

    public OrderTypeToken orderTypeToken() {
        return getToken();
    }

    public OrderTypeToken getOrderType() {
        return getToken();
    }

    public String getKey() {
        return key;
    }

    public boolean isAvailable() {
        return available && OrderTypeToken.isSupported(getToken());
    }

    public boolean isCashAllowed() {
        return cashQuantity;
    }

    public boolean supportsCashQuantity() {
        return cashQuantity;
    }

    public boolean supportsPercentQuantity() {
        return percentQuantity;
    }

    public boolean allowsExtendedHours() {
        return extendedHours;
    }

    public boolean isOvernightEligible() {
        return overnight;
    }

    public static boolean isAvailable(OrderAvailability availability) {
        return availability != null && availability.isAvailable();
    }

    public static boolean isCashQuantityType(OrderAvailability availability) {
        return availability != null && availability.supportsCashQuantity();
    }

    /** No order type chosen. */
    public static boolean isEmpty(OrderAvailability availability) {
        return availability == null || OrderTypeToken.isEmpty(availability.getToken());
    }

    public static boolean isUnset(OrderAvailability availability) {
        return isEmpty(availability);
    }

    /** A key the app does not know. */
    public static boolean isInvalid(OrderAvailability availability) {
        return availability != null && OrderTypeToken.isUnknown(availability.getToken());
    }

    public static boolean isUndefined(OrderAvailability availability) {
        return availability == null || OrderTypeToken.isUndefined(availability.getToken());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OrderAvailability && ((OrderAvailability) o).getToken().equals(getToken())
                && (getToken() != OrderTypeToken.UNKNOWN || ((OrderAvailability) o).key.equalsIgnoreCase(key));
    }

    @Override
    public int hashCode() {
        return getToken().hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
