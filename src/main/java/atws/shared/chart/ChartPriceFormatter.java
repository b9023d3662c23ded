package atws.shared.chart;

/**
 * The text of a price as the chart shows it on its lines (the chart gives its own, by the
 * contract's price rule).
 */
public interface ChartPriceFormatter {

    String format(double price);
}
