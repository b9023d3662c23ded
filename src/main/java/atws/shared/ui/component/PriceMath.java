/*
 * Moves a price up or down by one increment, keeps the result inside the range a price rule
 * allows, and turns order-entry text into a price object. add and subtract fall back to a default
 * rule when given none, while parseOrderPrice uses the given rule directly.
 */
package atws.shared.ui.component;

import common.StringUtils;

import atws.shared.activity.orders.OrderEntryFieldBase2;

import control.LastPriceInfo;
import control.PriceRule;

import java.math.BigDecimal;

import utils.Logger;

public abstract class PriceMath {

    /*
     * Subtracts the increment from the position and clamps the result by the price rule.
     */
    public static LastPriceInfo subtractPrice(double position, PriceRule priceRule, double roundedIncrement, Double minPrice) {
        if (priceRule == null) {
            priceRule = control.PriceRule.createDefault();
        }
        // clamp to the allowed range
        position = BigDecimal.valueOf(position).subtract(BigDecimal.valueOf(roundedIncrement)).doubleValue();
        position = clampPrice(position, priceRule, roundedIncrement, minPrice);

        return priceRule.createPrice(position);
    }

    /*
     * Adds the increment to the position and clamps the result by the price rule.
     */
    public static LastPriceInfo addPrice(double position, PriceRule priceRule, double roundedIncrement, Double minPrice) {
        if (priceRule == null) {
            priceRule = control.PriceRule.createDefault();
        }
        // clamp to the allowed range
        position = BigDecimal.valueOf(position).add(BigDecimal.valueOf(roundedIncrement)).doubleValue();
        position = clampPrice(position, priceRule, roundedIncrement, minPrice);

        return priceRule.createPrice(position);
    }

    public static LastPriceInfo parseOrderPrice(String value, boolean zeroAllowed, boolean nullable, boolean forceZero, PriceRule priceRule) {
        String normalized = OrderEntryFieldBase2.normalizeText(value);

        // When neither an empty value nor null is allowed, blank input is read as zero.
        if (StringUtils.isEmpty(normalized) && !zeroAllowed && !nullable) {
            normalized = String.valueOf(0.0);
        }

        if (StringUtils.isNotEmpty(normalized)) {
            if (PriceRule.isNone(normalized)) {
                return priceRule.createPriceOrNull(PriceRule.MIN_SENTINEL);
            }

            // checked against the raw input
            if (Logger.contains(value, " ")) {
                return priceRule.createPriceOrNull(PriceRule.MAX_SENTINEL);
            }

            // Unparseable text falls through to the final null.
            try {
                return priceRule.parsePrice(normalized);
            } catch (NumberFormatException e) {
                // ignored
            }
        } else {
            // Reached only when zeroAllowed or nullable is set. forceZero wins over nullable, and
            // with neither set the result is null.
            if (forceZero) {
                return priceRule.createPriceOrNull(PriceRule.MIN_SENTINEL);
            } else if (nullable) {
                return priceRule.createPriceOrNull(PriceRule.MAX_SENTINEL);
            }
        }

        return null;
    }

    public static double clampPrice(double position, PriceRule priceRule, Double roundedIncrement, Double minPrice) {
        // Only a non-null rule that is not rounded clamps. The floor is 0 when forced, otherwise
        // minPrice or, without one, the increment. The ceiling leaves room for one more step.
        // roundedIncrement is unboxed here, so it must be non-null when clamping. Example:
        // position -0.5, increment 0.25, no minPrice and not forced gives 0.25.
        if (!(priceRule == null || priceRule.getRounded())) {
            position = priceRule.getForced()
                    ?   Math.min(Double.MAX_VALUE - roundedIncrement, Math.max(position, 0))
                    :   Math.min(Double.MAX_VALUE - roundedIncrement, Math.max(position, minPrice != null ? minPrice : roundedIncrement));
        }
        return position;
    }


}
