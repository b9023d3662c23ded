package chartdata;

import control.PriceRule;

/**
 * The model a chart paints: the ticks of its time series, how it draws them (ChartType) and the
 * price rule that writes their prices (its decimals).
 */
public class ScreenerCriteriaViewModel {
    private final TickSeries m_series;
    private final ChartType m_chartType;
    private final PriceRule m_priceRule;

    public ScreenerCriteriaViewModel(TickSeries series, ChartType chartType, PriceRule priceRule) {
        m_series = series;
        m_chartType = chartType != null ? chartType : ChartType.DEFAULT;
        m_priceRule = priceRule;
    }

    public TickSeries getSeries() {
        return m_series;
    }

    public boolean isEmpty() {
        return m_series == null || m_series.isEmpty();
    }

    public ChartType getChartType() {
        return m_chartType;
    }

    public PriceRule getPriceRule() {
        return m_priceRule;
    }

    /** What a tick price is multiplied by: the series' price factor (1 without a series). */
    public long getScale() {
        return m_series != null ? m_series.getPriceFactor() : 1;
    }

    /** The decimals prices are written with: the price rule's, else those the scale holds. */
    public int getDecimals() {
        if (m_priceRule != null && m_priceRule.getDecimals() > 0) {
            return m_priceRule.getDecimals();
        }
        int decimals = 0;
        for (long s = getScale(); s >= 10; s /= 10) {
            decimals++;
        }
        return decimals;
    }

    /** A tick price as text: 19025 at scale 100 is "190.25". */
    public String formatPrice(long value) {
        return String.format(java.util.Locale.US, "%." + getDecimals() + "f", (double) value / getScale());
    }
}
