/*
 * Callbacks a chart uses to show a message, report closing, reset, and give its ChartType.
 */
package atws.shared.chart;

import chartdata.ChartType;

public interface ChartCallbacks {
    void showMessage(String message);

    void onChartClosed();

    void reset();

    ChartType getChartModel();
}
