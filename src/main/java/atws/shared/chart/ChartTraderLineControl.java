package atws.shared.chart;

/**
 * Controls the order lines drawn over the chart.
 */
public interface ChartTraderLineControl {

    void resetTraderLines();

    void setTraderLinesVisible(boolean visible);

    boolean isOrderPlaced();

    void setTraderLinePrice(ChartTraderLinePriceType priceType, double price);

    Object getTraderLinePrice(ChartTraderLinePriceType priceType);
}
