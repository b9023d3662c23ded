package chartlink;

import atws.shared.chart.ChartEventListener;

/**
 * A screen that shows its contract's chart: it hands the chart's events to its chart (or to the
 * web chart that replaces it) and sizes it.
 */
public interface ChartHost {
    ChartEventListener chartListener();

    /** Sizes the chart to the screen's width (its height follows the maximize setting). */
    void updateChartSize();

    boolean supportsChartMaximize();

    boolean supportsDarkChart();

    /** The chart's data started coming; chartRestored: it came from a saved state. */
    void onChartStarted(boolean chartRestored);
}
