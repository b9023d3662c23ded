/*
 * Defines a table column that shows the ITM value of a record or position as its main text and the
 * position's moneyness as a second line below it. The header layouts are set in init, the column
 * asks for both the ITM value and moneyness fields, and each row is bound by ItmViewHolder. The
 * second line is colored by whether the moneyness reads exactly "ITM".
 */
package atws.impact.options

import atws.app.R
import common.StringUtils
import resources.ResourceStrings
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.AdjustableTextView
import atws.shared.ui.table.ColoredTextCell as RowItemHelper
import atws.shared.ui.table.TableTextStyler
import atws.shared.util.BaseUIUtil
import control.Record
import tablecolumn.BaseRecordColumn
import rows.TableRow
import portfolio.Position
import columns.ColumnIds

class ItmColumn(
    columnName: String?,
    columnId: Int
) : BaseRecordColumn(columnName, columnId, R.id.impact_itm_column, arrayOf(ResourceStrings.getString(R.string.ITM))) {
    init {
        setHeaderLayout(R.layout.impact_item_table_itm_column_header)
        setSimpleHeaderLayout(R.layout.impact_item_table_itm_column_header_simple)
    }

    /**
     * Both field ids are listed because a cell shows the ITM value and the moneyness together.
     */
    override fun getResourceIds() = arrayOf(ColumnIds.ITM_VALUE, ColumnIds.MONEYNESS)

    override fun getRecordText(record: Record) = record.itmValue()

    override fun getPositionText(position: Position) = position.itmValue()

    private fun getSecondaryText(position: Position) = position.moneyness()

    override fun createColumnHolder(view: View?) = ItmViewHolder(view, this, columnIndex())

    override fun bindTextView(textView: TextView?) {
        textView?.apply {
            text = headerText()
            gravity = headerGravity()
        }
    }

    class ItmViewHolder(view: View?, private val column: ItmColumn, index: Int) :
        BaseRecordColumn.BaseColumnHolder(view, R.id.impact_itm, index) {
        private val primaryText: AdjustableTextView? = view?.findViewById(R.id.impact_itm)
        private val secondaryText: AdjustableTextView? = view?.findViewById(R.id.impact_percent_itm)

        /**
         * A row with no position shows an empty string rather than null.
         */
        override fun getTextForPosition(position: Position?) =
            if (position != null) column.getPositionText(position) else ""

        override fun bindRow(position: Int, tableRow: TableRow) {
            TableTextStyler.applyStyle(RowItemHelper.asRowItem(tableRow), primaryText, cellText(tableRow))
            primaryText?.text = StringUtils.notNull(cellText(tableRow))
            // A moneyness equal to "ITM" is colored with type "1" and any other value, including
            // empty, with type "-1", both under the holder's color mode.
            secondaryText?.setTextColor(
                BaseUIUtil.getColorForType(
                    if (getSecondaryValue(tableRow) == "ITM") "1" else "-1",
                    colorMode()
                )
            )
            secondaryText?.text = StringUtils.notNull(getSecondaryValue(tableRow))
        }

        /**
         * Without a position the secondary text is empty, and a null moneyness is turned into an
         * empty string by notNull in bindRow.
         */
        private fun getSecondaryValue(tableRow: TableRow?): String? {
            val pos = BaseRecordColumn.positionOf(tableRow)
            return if (pos != null) column.getSecondaryText(pos) else ""
        }
    }
}
