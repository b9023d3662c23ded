package atws.shared.chart;

/** Which price of an order a line sets: its limit price or its stop (trigger) price. */
public enum ChartTraderLinePriceType {
    limit, stop
}
