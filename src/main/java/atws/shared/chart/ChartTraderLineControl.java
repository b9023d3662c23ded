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

    /** The ticket's price of the type (what its line shows). */
    default Object getPrice(ChartTraderLinePriceType priceType) {
        return getTraderLinePrice(priceType);
    }

    default void setPrice(ChartTraderLinePriceType priceType, double price) {
        setTraderLinePrice(priceType, price);
    }

    /** Whether the user may change the price (its editor may open). */
    boolean isPriceEditable();

    /** Closes the chart's price selector. */
    void closePriceSelector();
}
