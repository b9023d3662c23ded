package atws.shared.chart;

/** What a line over the chart stands for: a price being chosen for a new order, or a working order. */
public enum ChartTraderLineType {
    price, order
}
