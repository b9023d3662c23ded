/*
 * Adds a table column that draws a small price chart for each row. The holder takes the row
 * position's sparkline data, or empty data when the position has none, and passes it to the chart
 * view together with frozen and halted flags derived from the position's colour code. The chart is
 * hidden whenever its data is not valid.
 */
package app.partitions

import atws.app.R
import android.view.View
import android.widget.TextView
import atws.shared.chart.sparkline.SparklineChartView
import atws.shared.chart.sparkline.SparklineData
import atws.shared.ui.table.BaseTableRowFactory
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.IdsSupplier
import atws.shared.util.AccessibilityUtil
import atws.shared.util.BaseUIUtil
import columns.ColumnIds
import portfolio.PortfolioRow
import resources.ResourceStrings
import rows.TableRowUtils
import rows.TableRow

class SparklineRow(key: String, weight: Int) : BaseTableRowFactory(key, weight, 8388611, R.id.status_partition_columns, arrayOf(ResourceStrings.getString(R.string.SPARKLINE))), IdsSupplier {
    override fun getColumnIds(): Array<Int> {
        return arrayOf(Integer.valueOf(ColumnIds.SPARKLINE), Integer.valueOf(ColumnIds.LAST_PRICE), Integer.valueOf(-0x1))
    }

    override fun createHolder(view: View?): ColumnViewHolder {
        return SparklineHolder(view)
    }

    /**
     * Runs after the superclass constructor and replaces the cell and header layouts with the
     * sparkline cell and the status header.
     */
    init {
        setCellLayoutId(R.layout.sparkline_cell)
        setHeaderLayoutId(R.layout.status_column_header)
    }

    /**
     * Marks the header as a heading for accessibility and gives it the sparkline string as its
     * spoken description.
     */
    override fun bindLabel(textView: TextView?) {
        textView?.let { view ->
            view.text = getLabel()
            view.gravity = getGravity()
            AccessibilityUtil.markAsHeading(view)
            view.setContentDescription(ResourceStrings.getString(R.string.SPARKLINE))
        }
    }

    class SparklineHolder(view: View?) : ColumnViewHolder(view) {
        var chartData: SparklineData? = null
        private val chartView: SparklineChartView? = view?.findViewById(R.id.sparklineChart)

        override fun bindRow(tableRow: TableRow?) {
            val position = TableRowUtils.getTableRowPosition(tableRow)
            val chartData = if (position.hasSparkline()) position.getSparklineData() else SparklineData.empty()
            if (chartData != this.chartData) {
                this.chartData = chartData
            }
            // Status 6 freezes the chart and 5 halts it; getRowStatus returns 3 for non-portfolio
            // and placeholder rows, so those rows are neither frozen nor halted.
            val rowStatus = getRowStatus(tableRow)
            chartView?.let { view ->
                view.setFrozen(rowStatus == 6)
                view.setHalted(rowStatus == 5)
                chartData?.let { chartData ->
                    view.setChartData(chartData)
                    view.setVisibility(if (!chartData.isValid()) View.GONE else View.VISIBLE)
                } ?: view.clear()
            }
        }

        fun getRowStatus(tableRow: TableRow?): Int {
            return if (tableRow is PortfolioRow && !tableRow.isPlaceholder()) BaseUIUtil.getPositionColorCode(tableRow.getPosition(), false) else 3
        }
    }
}
