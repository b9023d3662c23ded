package atws.shared.chart.sparkline;

/**
 * A sparkline as the market data service sends it for a contract (or as a position keeps it).
 */
public class SparklineData extends SparklineChartData {

    private static final SparklineData EMPTY = new SparklineData(new double[0], Double.NaN);

    public SparklineData(double[] values, double baseline) {
        super(values, baseline);
    }

    public static SparklineData empty() {
        return EMPTY;
    }

    /** It can be drawn. */
    public boolean isValid() {
        return hasData();
    }
}
