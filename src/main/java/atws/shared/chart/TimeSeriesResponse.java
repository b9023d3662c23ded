package atws.shared.chart;

import chartdata.TickSeries;
import chartdata.TimeSeriesKey;

/**
 * The server's answer to a chart's request (TimeSeriesKey): the ticks, or why there are none. The
 * first answer of a request is its first portion; a later one (the latest bar moved) replaces it.
 * An answer to a request the chart has since replaced is stale.
 */
public class TimeSeriesResponse {
    private final TimeSeriesKey m_key;
    private final TickSeries m_series;
    private final String m_errorText;
    private final boolean m_firstPortion;
    private volatile boolean m_stale;

    public TimeSeriesResponse(TimeSeriesKey key, TickSeries series, boolean firstPortion) {
        m_key = key;
        m_series = series;
        m_errorText = null;
        m_firstPortion = firstPortion;
    }

    private TimeSeriesResponse(TimeSeriesKey key, String errorText) {
        m_key = key;
        m_series = null;
        m_errorText = errorText;
        m_firstPortion = true;
    }

    public static TimeSeriesResponse error(TimeSeriesKey key, String errorText) {
        return new TimeSeriesResponse(key, errorText != null ? errorText : "no data");
    }

    public TimeSeriesKey getKey() {
        return m_key;
    }

    public TickSeries getSeries() {
        return m_series;
    }

    /** True when the ticks are here (an error answer is complete too: nothing more comes). */
    public boolean isComplete() {
        return true;
    }

    public boolean isError() {
        return m_errorText != null;
    }

    public String getErrorText() {
        return m_errorText;
    }

    /** What the chart shows when it has nothing to draw: the error, "no data", or null. */
    public String getStatusText() {
        if (m_errorText != null) {
            return m_errorText;
        }
        return m_series == null || m_series.isEmpty() ? "no data" : null;
    }

    public boolean isFirstPortion() {
        return m_firstPortion;
    }

    public boolean isStale() {
        return m_stale;
    }

    public void setStale(boolean stale) {
        m_stale = stale;
    }

    /** The ticks as one graph, or null for an error answer. */
    public ChartData getChartData() {
        return m_series != null ? new ChartData(new chart.ChartGraph(m_series)) : null;
    }

    public String getDescription() {
        return m_key + (m_errorText != null ? " error=" + m_errorText : " ticks=" + (m_series != null ? m_series.size() : 0))
                + (m_firstPortion ? " first" : "") + (m_stale ? " stale" : "");
    }

    @Override
    public String toString() {
        return "TimeSeriesResponse[" + getDescription() + "]";
    }
}
