/*
 * Receives a chart's events: contract changes, time-series data or errors keyed by TimeSeriesKey,
 * and touches on trader lines; it also reports the chart's size and settings.
 */
package atws.shared.chart;

import android.view.MotionEvent;

import chartdata.TimeSeriesKey;

import app.contract.ConidExchange;

public interface ChartEventListener {
    boolean handleEvent(ConidExchange conidExchange);

    int getChartWidth();

    int getChartHeight();

    Base64Codec getChartSettings();

    void onDataReceived(TimeSeriesKey key, TimeSeriesResponse rsp);

    void onDataError(String message, TimeSeriesKey key);

    void onTraderLineTouched(ChartTraderLine line, MotionEvent event);
}
