package atws.shared.chart;

import orders.OrderTypeToken;

/**
 * Which orders the chart trader draws as lines at their price.
 */
public final class ChartTraderHelper {

    private ChartTraderHelper() {
    }

    /** An order of the type has a limit or stop price that the chart shows and lets the user drag. */
    public static boolean isPriceOrderType(OrderTypeToken type) {
        return type == OrderTypeToken.LIMIT || type == OrderTypeToken.STOP || type == OrderTypeToken.STOP_LIMIT
                || type == OrderTypeToken.TRAILING_STOP || type == OrderTypeToken.TRAILING_STOP_LIMIT
                || type == OrderTypeToken.LIMIT_ON_CLOSE;
    }
}
