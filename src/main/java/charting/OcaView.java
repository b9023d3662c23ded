package charting;

import atws.shared.chart.ChartEventListener;

/**
 * A screen part that shows a chart: the chart that hears the chart's events (its data, its state).
 */
public interface OcaView {
    ChartEventListener getChartEventListener();
}
