/*
 * Defines a table column whose cells show a main value and a secondary text in a second view, each
 * in its own color. Subclasses supply the value, the secondary text and the two colors from a
 * record. BaseQuoteHolder pulls the record out of each row with TableColumn.recordOf, calls back
 * into its column for each piece, and writes the results into the R.id.text and R.id.dualText
 * views. A color that a subclass returns as null is replaced by the theme's table_header_font
 * color.
 */
package atws.impact.options

import atws.app.R
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.TableColumn
import atws.shared.ui.table.TextColumnBase
import atws.shared.util.BaseUIUtil
import common.StringUtils
import control.ContractRecord
import resources.ResourceStrings
import rows.TableRow

/**
 * Generic quote column - shows a value and a secondary text below or beside it,
 * each with its own text color
 */
abstract class BaseQuoteColumn(
    name: String?, uid: Int, @StringRes nameRes: Int

) : TableColumn(name, uid, Gravity.START, R.layout.table_quote_column_v1, arrayOf(ResourceStrings.getString(nameRes))) {

    init {
        setBorderColor(R.color.table_bottom_border)
        setBorderDrawable(R.attr.drawable_border_table_botomright)
    }

    override fun bindHeader(view: TextView?) {
        view?.let {
            it.text = headerText()
            it.gravity = gravity()
        }
    }

    /** The main value of the cell: the record's value on this column's side (a price, a volatility). */
    abstract fun getSideValue(record: ContractRecord?) : String
    /**
     * Text for the secondary view. It is only called with a record, because the holder returns an
     * empty string for rows without one.
     */
    abstract fun getQuantityText(record: ContractRecord) : String
    /**
     * Returning null makes the holder use its default theme color instead.
     */
    abstract fun getSecondaryColor(record: ContractRecord, context: Context) : Int?
    abstract fun getPrimaryColor(record: ContractRecord, context: Context) : Int?

    override fun createViewHolder(view: View?): ColumnViewHolder {
        return BaseQuoteHolder(view, this, cellLayout())
    }

    class BaseQuoteHolder(
        view: View?, val column: BaseQuoteColumn, layout: Int) : TextColumnBase(view, R.id.text, layout) {
        val primaryView: TextView? = view?.findViewById(R.id.text)
        val secondaryView: TextView? = view?.findViewById(R.id.dualText)
        /**
         * Resolved once per holder from the view's theme. It is used whenever a row has no record
         * or the column returns no color.
         */
        private val defaultColor = BaseUIUtil.getColorFromTheme(view, R.attr.table_header_font)

        /**
         * Flashing and highlighting are turned off for these cells.
         */
        override fun isFlashEnabled(): Boolean = false

        override fun isHighlightEnabled(): Boolean = false

        override fun formatValue(record: ContractRecord?): String {
            return if (record != null) column.getSideValue(record) else ""
        }

        fun getSecondaryColor(row: TableRow): Int {
            // The inner return exits the whole method, so a null color becomes defaultColor there.
            // The outer elvis only covers a row without a record.
            return TableColumn.recordOf(row)?.let {
                return column.getSecondaryColor(it, context()) ?: defaultColor
            } ?: defaultColor
        }

        fun getQuantityText(row: TableRow): String {
            return TableColumn.recordOf(row)?.let {
                return column.getQuantityText(it)
            } ?: ""
        }

        fun getPrimaryColor(row: TableRow): Int {
            return TableColumn.recordOf(row)?.let {
                return column.getPrimaryColor(it, context()) ?: defaultColor
            } ?: defaultColor
        }

        override fun bindRow(position: Int, row: TableRow) {
            val text = cellText(row)
            val secondaryText = getQuantityText(row)

            // Colors are applied before the text is set, from the same row.
            primaryView?.setTextColor(getPrimaryColor(row))
            secondaryView?.setTextColor(getSecondaryColor(row))

            primaryView?.text = StringUtils.notNull(text)
            secondaryView?.text = StringUtils.notNull(secondaryText)

            BaseUIUtil.setVisibleOrGone(primaryView, StringUtils.isNotNull(text))
            BaseUIUtil.setVisibleOrGone(secondaryView, StringUtils.isNotNull(text))
        }
    }
}
