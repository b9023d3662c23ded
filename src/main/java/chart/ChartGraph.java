package chart;

import chartdata.TickSeries;

/** One graph of a chart: the ticks it draws. */
public class ChartGraph {
    private final TickSeries m_series;

    public ChartGraph(TickSeries series) {
        m_series = series;
    }

    public TickSeries getTickSeries() {
        return m_series;
    }
}
