package atws.shared.chart.sparkline;

import java.util.Arrays;

/**
 * The points of a sparkline: the prices of a contract over a period, oldest first, and the price
 * they are compared with (the previous close; NaN when there is none). A line needs two points.
 */
public class SparklineChartData {

    private static final SparklineChartData EMPTY = new SparklineChartData(new double[0], Double.NaN);

    private final double[] m_values;
    private final double m_baseline;

    public SparklineChartData(double[] values, double baseline) {
        m_values = values != null ? values.clone() : new double[0];
        m_baseline = baseline;
    }

    public static SparklineChartData empty() {
        return EMPTY;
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

    public double last() {
        return m_values.length > 0 ? m_values[m_values.length - 1] : Double.NaN;
    }

    public double baseline() {
        return m_baseline;
    }

    public boolean hasBaseline() {
        return !Double.isNaN(m_baseline);
    }

    /** The lowest point, the baseline included when there is one. */
    public double min() {
        double min = hasBaseline() ? m_baseline : Double.POSITIVE_INFINITY;
        for (double v : m_values) {
            min = Math.min(min, v);
        }
        return min;
    }

    /** The highest point, the baseline included when there is one. */
    public double max() {
        double max = hasBaseline() ? m_baseline : Double.NEGATIVE_INFINITY;
        for (double v : m_values) {
            max = Math.max(max, v);
        }
        return max;
    }

    /** The line ends above (1), below (-1) or at (0) the baseline; 0 without one. */
    public int direction() {
        if (!hasData() || !hasBaseline()) {
            return 0;
        }
        return (int) Math.signum(last() - m_baseline);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        SparklineChartData other = (SparklineChartData) o;
        return Arrays.equals(m_values, other.m_values) && Double.compare(m_baseline, other.m_baseline) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(m_values) + Double.hashCode(m_baseline);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_values.length + " points, baseline " + m_baseline + "]";
    }
}
