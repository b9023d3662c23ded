package chartdata;

import java.util.List;

/**
 * The points of a performance chart: the values over the period, oldest first (the chart's answer,
 * performance.ChooserHolder). A line needs two points.
 */
public class PerformanceChartData {
    private final double[] m_values;

    public PerformanceChartData(List values) {
        m_values = new double[values.size()];
        for (int i = 0; i < m_values.length; i++) {
            m_values[i] = ((Number) values.get(i)).doubleValue();
        }
    }

    public boolean hasData() {
        return m_values.length >= 2;
    }

    public int size() {
        return m_values.length;
    }

    public double value(int index) {
        return m_values[index];
    }

    public double min() {
        double min = Double.POSITIVE_INFINITY;
        for (double v : m_values) {
            min = Math.min(min, v);
        }
        return min;
    }

    public double max() {
        double max = Double.NEGATIVE_INFINITY;
        for (double v : m_values) {
            max = Math.max(max, v);
        }
        return max;
    }
}
