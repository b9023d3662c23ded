package atws.shared.ui.component;

import control.PriceRule;

/** The order ticket's quantity slider: the checks of the values it steps through. */
public class OrderSliderWidget {

    /** A value with no fraction (a whole number of slider steps). */
    public static boolean isWholeNumber(double value) {
        return !Double.isInfinite(value) && value == Math.floor(value);
    }

    /** No value: null or the empty sentinel. */
    public static boolean isEmptyValue(Double value) {
        return PriceRule.isEmpty(value);
    }

    public static boolean hasValue(Double value) {
        return !isEmptyValue(value);
    }
}
