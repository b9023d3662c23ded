/*
 * Describes one time-in-force choice parsed from text such as "DAY/o,a". The part before the slash
 * becomes a TimeInForce. Each comma-separated token after it becomes either an "o" or "a"
 * capability or an order type. Destinations sort by priority, but equality and hashing use only
 * the time in force, so entries with the same TIF and different capabilities are equal.
 * createDefault builds the NONE entry that isEmpty and isNoneDestination recognize.
 */
package orders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import common.StringUtils;

import utils.Tokenizer;

import utils.CapabilitySet;
import utils.ContractPredicate;
import utils.Logger;

public class OrderDestination implements Comparable, Serializable {
    /**
     * Filters passed to CapabilitySet.findIndex, used to test for each capability flag.
     */
    public static final ContractPredicate oCapabilityFilter = new ContractPredicate() {
        @Override
        public boolean accept(Object o) {
            return StringUtils.objectsEqual(o, "o");
        }
    };

    public static final ContractPredicate aCapabilityFilter = new ContractPredicate() {
        @Override
        public boolean accept(Object o) {
            return StringUtils.objectsEqual(o, "a");
        }
    };

    /**
     * Comparator form of comparePriority, for sorting by ascending priority.
     */
    public static final Comparator byPriority =
            new Comparator() {
                public int compare(OrderDestination o1, OrderDestination o2) {
                    return o1.comparePriority(o2);
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compare((OrderDestination) o1, (OrderDestination) o2);
                }
            };

    public final TimeInForce destination;
    public final CapabilitySet capabilities = new CapabilitySet();
    public final List orderTypes = new ArrayList();

    /**
     * The default entry uses -1, while TimeInForce's default list uses 0 for DAY and 1 for GTC.
     */
    public int priority = -1;

    public OrderDestination(String destination, int priority) {
        this (destination, priority, false);
    }

    public OrderDestination(String destination, int priority, boolean validatePreviouslyValidated) {
        // For example, "GTC/o,a" gives TIF text "GTC" and tokens "o" and "a", while "GTC" alone
        // has no tokens.
        int ix = destination.indexOf('/');
        // When validatePreviouslyValidated is false, unrecognized TIF text becomes DAY. When it is
        // true, the text is kept as a new TimeInForce.
        this.destination = TimeInForce.parse((ix == -1 ? destination : destination.substring(0, ix)), validatePreviouslyValidated);

        this.priority = priority;
        Tokenizer t = ix == -1 ? null : new Tokenizer(destination.substring(ix + 1), ",");
        if (t != null) {
            while (t.hasMoreTokens()) {
                String tk = t.nextToken();
                if (StringUtils.stringsEqual(tk, "o")) {
                    capabilities.add("o");
                } else if (StringUtils.stringsEqual(tk, "a")) {
                    capabilities.add("a");
                } else {
                    // Any other token is looked up as an order type; unknown tokens are logged and
                    // dropped, and parsing continues.
                    OrderTypeToken ot = OrderTypeToken.fromCode(tk);
                    if (!OrderTypeToken.isUnknown(ot)) {
                        orderTypes.add(ot);
                    } else {
                        Logger.warning("Unknown TIFs specific capability token '" + tk + "' in " + destination);
                    }
                }
            }
        }
    }

    public static OrderDestination createDefault() {
        // Builds a destination from NONE's code, with no capabilities and priority -1.
        return new OrderDestination(TimeInForce.NONE.getCode(), -1);
    }

    /** A destination with no time in force (createDefault's). */
    public static OrderDestination empty() {
        return createDefault();
    }

    /** No destination, or one with no time in force. */
    public static boolean isEmpty(OrderDestination od) {
        return od == null || isNoneDestination(od);
    }

    public static boolean isNoneDestination(OrderDestination od) {
        // Compares with TimeInForce.equals, which checks the code only, so any TIF whose code is "
        // " counts.
        return od != null && StringUtils.objectsEqual(od.getDestination(), TimeInForce.NONE);
    }

    /**
     * Checks only the text before the first slash against known codes and descriptions; capability
     * tokens are not checked. Null or empty text is invalid.
     */
    public static boolean isValidDestination(String destination) {
        if (StringUtils.isEmpty(destination)) {
            return false;
        }
        int ix =  destination.indexOf('/');
        return TimeInForce.isKnown(ix != -1 ? destination.substring(0, ix) : destination);
    }

    public CapabilitySet getCapabilities() {
        return capabilities;
    }

    public int comparePriority(OrderDestination that) {
        // Ascending: a lower number sorts first, so DAY (0) comes before GTC (1).
        return Integer.compare(this.priority, that.getPriority());
    }

    @Override
    public int compareTo(Object o) {
        return comparePriority((OrderDestination) o);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OrderDestination that = (OrderDestination) o;
        // Capabilities, order types and priority are ignored, matching hashCode.
        return StringUtils.objectsEqual(destination, that.getDestination());
    }

    @Override
    public int hashCode() {
        return destination == null ? 0 : destination.hashCode();
    }

    public boolean supportsOCapability() {
        return capabilities.findIndex(oCapabilityFilter) >= 0;
    }
    public boolean supportsACapability() {
        return capabilities.findIndex(aCapabilityFilter) >= 0;
    }

    public int getPriority() {
        return priority;
    }

    public List getOrderTypes() {
        return orderTypes;
    }

    public TimeInForce getDestination() {
        return destination;
    }

    public TimeInForce getTimeInForce() {
        return destination;
    }

    @Override
    public String toString() {
        // Produces text like "DAY;supported=true;", since the TIF contributes its own toString,
        // followed by capabilities and order types only when present.
        return    destination
                + ";"
                + (capabilities.size() > 0 ? ("capabilities=" + capabilities.toString() + ",") : "")
                + (orderTypes.size() > 0 ? ("order types=" + orderTypes.toString() + ",") : "")
                ;
    }

}
