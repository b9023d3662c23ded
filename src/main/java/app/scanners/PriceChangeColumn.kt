/*
 * Defines a scanner table column that shows the last price on a rounded, colored chip, with the
 * change and percent change beneath it. PriceChangeColumn formats the record values.
 * PriceChangeCellHolder creates one rounded drawable per holder and sets it as the primary view's
 * background once; each bindRow then only changes its fill color. The change text decides the
 * color of both the chip and the second line, while placeholder rows get fixed text and a neutral
 * fill.
 */
package app.scanners

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import atws.shared.ui.table.ColoredTextCell
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.TableColumn
import atws.shared.ui.table.TextBinder
import atws.shared.ui.table.TextColumnBase
import atws.shared.util.BaseUIUtil
import alignment.ColumnAlignment
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import control.ContractRecord
import control.Record
import columns.ColumnIds
import resources.ResourceStrings
import rows.TableRow
import common.StringUtils

class PriceChangeColumn(key: String?, code: Int) :
    TableColumn(
        key,
        code,
        Gravity.END,
        2131427350,
        arrayOf(ResourceStrings.getString(2132085434))
    ) {
    override fun bindText(view: TextView?) {
        if (view != null) {
            view.text = title
            view.gravity = columnGravity()
        }
    }

    init {
        totalWidth = 2131624121
        minWidth = 2131625492
        // Content alignment is set to END to match the END gravity passed to the base class.
        setAlignment(ColumnAlignment.END)
    }

    /**
     * Sorting can use price, change or percent change, in that order.
     */
    override fun getSortKeys(): Array<Int?> {
        return arrayOf(
            ColumnIds.PRICE,
            ColumnIds.CHANGE,
            ColumnIds.CHANGE_PERCENT
        )
    }

    override fun getCellText(record: ContractRecord): String {
        return (record as Record).lastPrice()
    }

    /**
     * Example: change "1.25" with percent "0.8%" gives "1.25 (0.8%)"; an empty percent gives "1.25
     * " with a trailing space.
     */
    fun getChangeText(record: ContractRecord): String {
        val changeAmount = (record as Record).change()
        val timeStr = record.changePercent()
        val changeTimeStr = if (StringUtils.isNotEmpty(timeStr)) "($timeStr)" else ""
        return "${StringUtils.notNull(changeAmount)} $changeTimeStr"
    }

    public override fun createHolder(view: View?): ColumnViewHolder {
        return PriceChangeCellHolder(
            view,
            this,
            textLines()
        )
    }

    class PriceChangeCellHolder(
        private val itemView: View?,
        private val column: PriceChangeColumn,
        textLine: Int
    ) : TextColumnBase(itemView, 2131431638, textLine) {
        private val primaryText = itemView?.findViewById<TextView>(2131431638)
        private val secondaryText: TextView? =
            itemView?.findViewById<TextView>(2131431639)
        /**
         * The corner radius comes from a dimension resource; this drawable belongs to the holder
         * and is reused for every row bound to it.
         */
        private val background = MaterialShapeDrawable(
            ShapeAppearanceModel().toBuilder().setAllCorners(
                CornerFamily.ROUNDED,
                ResourceStrings.getDimension(
                    2131166955
                ).toFloat()
            ).build()
        )

        init {
            // Background and text color are set here only; bindRow does not assign the text color
            // itself.
            primaryText?.let {
                ViewCompat.setBackground(primaryText, background)
                primaryText.setTextColor(BaseUIUtil.getViewThemeColor(primaryText, 2130969310))
            }
        }

        override fun getPrimaryValue(tableRow: ContractRecord?): String {
            return when {
                tableRow != null -> {
                    column.getCellText(tableRow)
                }
                else -> ""
            }
        }

        fun getChangeValue(tableRow: TableRow?): String {
            val record = TableColumn.recordOf(tableRow)
            return when {
                record != null -> {
                    column.getChangeText(record)
                }
                else -> ""
            }
        }

        override fun bindRow(
            indent: Int,
            tableRow: TableRow
        ) {
            val type = rowType(tableRow)
            val primaryValue = cellValue(tableRow)
            val secondaryValue = getChangeValue(tableRow)

            // The color is computed before the branches but only the final branch uses it.
            val color =
                when (BaseUIUtil.isTextSymbol(secondaryValue)) {
                    true -> {
                        BaseUIUtil.getThemeColor(viewContext(), 2130970103)
                    }
                    false -> {
                        BaseUIUtil.getColorForSymbol(
                            secondaryValue,
                            type == 6,
                            viewContext()
                        )
                    }
                }

            // Row type 2 without available data, and row type 4, get placeholder texts and the
            // neutral fill, whatever values the record has.
            if (type == 2 && !isDataAvailable()) {
                primaryText?.text = "???"
                secondaryText?.text = "-.--(-.--%)"
                background.fillColor = ColorStateList.valueOf(ResourceStrings.getColor(2131100979))
            } else if (type == 4) {
                primaryText?.text = "-"
                secondaryText?.text = "-.--(-.--%)"
                background.fillColor = ColorStateList.valueOf(ResourceStrings.getColor(2131100979))
            } else {
                val cell = ColoredTextCell.from(tableRow)
                TextBinder.bind(cell, primaryText, primaryValue)
                // An empty price gets the neutral fill even when the change text would give a
                // color.
                when (StringUtils.isNotEmpty(primaryValue)) {
                    true -> {
                        background.fillColor = ColorStateList.valueOf(color)
                    }
                    false -> {
                        background.fillColor = ColorStateList.valueOf(ResourceStrings.getColor(2131100979))
                    }
                }
                secondaryText?.setTextColor(color)
                // After binding, the primary text is set again to the value, or to "-" when it has
                // no text.
                primaryText?.text = when (StringUtils.hasText(primaryValue)) {
                    true -> primaryValue
                    false -> "-"
                }
                // The second line falls back to the dash placeholder when StringUtils.hasText
                // finds no text in the formatted change.
                secondaryText?.text = when (StringUtils.hasText(secondaryValue)) {
                    true -> secondaryValue
                    false -> "-.--(-.--%)"
                }
            }
        }
    }
}
