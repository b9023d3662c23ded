/*
 * Decides which MarketHours choices may be offered, using three values that subclasses supply; as
 * a Predicate it can filter a collection of MarketHours items directly.
 */
package atws.shared.activity.orders;

import atws.shared.activity.orders.oe2.MarketHours;

import java.util.function.Predicate;

import orders.OrderAvailability;
import orders.OrderRulesResponse;

public abstract class MarketHoursFilter implements Predicate {

    public abstract boolean isHoursEnabled();

    public abstract OrderRulesResponse getRulesResponse();

    public abstract OrderAvailability getMarketHoursRules();

    /**
     * Extended hours need availability rules that allow them; overnight needs a rules response
     * supporting overnight plus hours enabled; every other value, null included, passes.
     */
    public boolean isAvailableFor(MarketHours item) {
        if (item == MarketHours.EXTENDED) {
            OrderAvailability tif = getMarketHoursRules();
            return tif != null && tif.allowsExtendedHours();
        } else if (item == MarketHours.OVERNIGHT) {
            OrderRulesResponse r = getRulesResponse();
            return r != null && r.supportsOvernight() && isHoursEnabled();
        }
        return true;
    }

    @Override
    public boolean test(Object item) {
        // The cast throws ClassCastException for any item that is not a MarketHours.
        return isAvailableFor((MarketHours) item);
    }
}
