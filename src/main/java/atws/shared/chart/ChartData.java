package atws.shared.chart;

import chart.ChartGraph;

/** The graphs of a chart answer (TimeSeriesResponse.getChartData): the price graph. */
public class ChartData {
    private final ChartGraph m_graph;

    public ChartData(ChartGraph graph) {
        m_graph = graph;
    }

    public ChartGraph getGraph() {
        return m_graph;
    }
}
