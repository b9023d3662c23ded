/*
 * Defines a sortable scanner table column that shows one fundamental figure per row, chosen by the
 * column's display mode, with dividend yield as a colored second line in mode 1.
 * FundamentalsColumn turns a record into both strings. FundamentalsCellHolder looks up two text
 * views in the cell layout, asks the column for both strings on each bindRow, and colors the
 * second one.
 */
package app.scanners

import android.view.Gravity
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.TableColumn
import atws.shared.ui.table.TextColumnBase
import atws.shared.util.BaseUIUtil
import control.ContractRecord
import control.Record
import columns.ColumnIds
import resources.ResourceStrings
import rows.TableRow
import common.StringUtils

class FundamentalsColumn(key: String?, code: Int) :
    TableColumn(
        key,
        code,
        Gravity.END,
        2131427349,
        arrayOf(
            ResourceStrings.getString(2132084886),
            ResourceStrings.getString(2132085496)
        )
    ) {
    override fun bindText(view: TextView?) {
        if (view != null) {
            view.text = title
            view.gravity = columnGravity()
        }
    }

    override fun isSortable(): Boolean = true

    /**
     * Sorting can use market cap, P/E ratio or dividend, in that order.
     */
    override fun getSortKeys(): Array<Int> {
        return arrayOf(ColumnIds.MARKETCAP, ColumnIds.PE, ColumnIds.DIVIDEND)
    }

    override fun getCellText(record: ContractRecord): String {
        // Mode 0 gives market cap, mode 1 the P/E ratio, and any other mode an empty string; the
        // record must be a Record or the cast throws.
        return when (displayMode()) {
            0 -> (record as Record).marketCap()
            1 -> (record as Record).peRatio()
            else -> ""
        }
    }

    fun getSecondaryText(record: ContractRecord): String {
        // Only mode 1 has a second line; in mode 0, for example, the secondary view is set to an
        // empty string.
        return if (displayMode() == 1) {
            (record as Record).dividendYield()
        } else ""
    }

    init {
        totalWidth = 2131624121
        minWidth = 2131625492
    }

    public override fun createHolder(view: View?): ColumnViewHolder {
        return FundamentalsCellHolder(
            view,
            this,
            textLines()
        )
    }

    class FundamentalsCellHolder(
        private val itemView: View?,
        private val column: FundamentalsColumn,
        textLine: Int
    ) : TextColumnBase(itemView, 2131431638, textLine) {
        private val primaryText = itemView?.findViewById<TextView>(2131431638)
        private val secondaryText: TextView? =
            itemView?.findViewById<TextView>(2131431639)
        override fun getPrimaryValue(tableRow: ContractRecord?): String {
            return when {
                tableRow != null -> {
                    column.getCellText(tableRow)
                }
                else -> ""
            }
        }

        fun getSecondaryValue(tableRow: ContractRecord?): String {
            return when {
                tableRow != null -> {
                    column.getSecondaryText(tableRow)
                }
                else -> ""
            }
        }

        override fun setClickListener(listener: View.OnClickListener?) {
            itemView?.setOnClickListener(listener)
        }

        override fun bindRow(
            indent: Int,
            tableRow: TableRow
        ) {
            // When the row yields no record, both getters return an empty string, so both views
            // are blanked.
            val record = TableColumn.recordOf(tableRow)
            primaryText?.text = StringUtils.notNull(getPrimaryValue(record))

            // Skipped entirely when the layout has no secondary view; the primary text is still
            // bound.
            secondaryText?.let { secondaryText ->
                val secondaryValue = getSecondaryValue(record)
                secondaryText.text = StringUtils.notNull(secondaryValue)

                // Text recognized by isTextSymbol takes a fixed theme color; any other value is
                // colored by getColorForSymbol, which is also told whether the row type is 6.
                val color =
                    when (BaseUIUtil.isTextSymbol(secondaryValue)) {
                        true -> {
                            BaseUIUtil.getThemeColor(viewContext(), 2130970103)
                        }
                        false -> {
                            BaseUIUtil.getColorForSymbol(
                                secondaryValue,
                                rowType(tableRow) == 6,
                                viewContext()
                            )
                        }
                    }
                secondaryText.setTextColor(color)
            }
        }
    }
}
