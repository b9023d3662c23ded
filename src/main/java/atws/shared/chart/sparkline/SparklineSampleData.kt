package atws.shared.chart.sparkline

import kotlin.random.Random

/**
 * Made-up sparklines for the debug pages: a random walk around 100, compared with its first point.
 */
class SparklineSampleData {
    companion object {
        fun generateValues(size: Int): DoubleArray {
            val values = DoubleArray(size)
            var price = 100.0
            for (i in 0 until size) {
                price += Random.nextDouble(-1.0, 1.0)
                values[i] = price
            }
            return values
        }

        fun toChartData(values: DoubleArray): SparklineChartData =
            SparklineChartData(values, if (values.isEmpty()) Double.NaN else values[0])

        fun generateChartData(size: Int): SparklineChartData = toChartData(generateValues(size))

        /** A series as the market data service sends it (a sparkline that goes on). */
        fun generateLiveChartData(size: Int): SparklineData {
            val values = generateValues(size)
            return SparklineData(values, if (values.isEmpty()) Double.NaN else values[0])
        }
    }
}
