/*
 * Shows, in one column, either the buy-side or the sell-side option value of a record, with its
 * detail text beneath. The side is chosen from the column's current header index. Both header
 * entries carry the same LAST label, so switching the side does not change the header text.
 * DualValueHolder stores the row's persistent key when binding, formats the main value with it
 * through ConnectionUtils.formatWithKey, and reads the detail text back through the column.
 */
package atws.impact.options

import atws.app.R
import android.view.Gravity
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.TableColumn
import atws.shared.ui.table.TextColumnBase
import atws.shared.util.BaseUIUtil
import atws.shared.util.ConnectionUtils
import common.StringUtils
import control.ContractRecord
import control.Record
import columns.ColumnIds
import resources.ResourceStrings
import rows.QuoteRowItem
import rows.TableRow

/**
 * Single column which shows a value and a secondary value of either the call
 * or the put side, chosen by the column's current header
 */
internal class DualValueColumn(
    name: String, uid: Int) : TableColumn(name, uid, Gravity.START, R.layout.table_quote_column_v1, arrayOf(ResourceStrings.getString(R.string.LAST), ResourceStrings.getString(R.string.LAST))) {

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

    override fun marketDataFields(): Array<Int> {
        // Requests fields for both sides, so either header index has data to show without a new
        // subscription.
        return arrayOf(ColumnIds.OPTION_VALUE, ColumnIds.OPTION_BUY_VALUE, ColumnIds.OPTION_SELL_VALUE, ColumnIds.OPTION_VALUE_DETAIL, ColumnIds.OPTION_VALUE_CHANGE)
    }

    fun getSideValue(record: ContractRecord): String {
        val quoteRecord = record as Record
        val currentSide = headerIndex()
        // A header index that matches neither ImpactOptionChainFragment.buyIndex nor sellIndex
        // yields an empty value; getSecondaryValue does the same for the detail.
        return when (currentSide) {
            ImpactOptionChainFragment.buyIndex -> quoteRecord.buyValue()
            ImpactOptionChainFragment.sellIndex -> quoteRecord.sellValue()
            else -> ""
        }
    }

    fun getSecondaryValue(record: ContractRecord): String {
        val quoteRecord = record as Record
        val currentSide = headerIndex()
        return when (currentSide) {
            ImpactOptionChainFragment.buyIndex -> quoteRecord.buyValueDetail()
            ImpactOptionChainFragment.sellIndex -> quoteRecord.sellValueDetail()
            else -> ""
        }
    }

    override fun createViewHolder(view: View?): ColumnViewHolder {
        return DualValueHolder(view, this, cellLayout())
    }

    class DualValueHolder(view: View?, val column: DualValueColumn, layout: Int) : TextColumnBase(view, R.id.text, layout) {
        val primaryView: TextView? = view?.findViewById(R.id.text)
        val secondaryView: TextView? = view?.findViewById(R.id.dualText)

        /**
         * Key of the contract bound last. It is not reset between binds, so a row that is not a
         * QuoteRowItem is formatted with the previous row's key.
         */
        var persistentKey: String? = null

        override fun formatValue(record: ContractRecord?): String {
            return if (record != null) {
                val sideValue = column.getSideValue(record)
                ConnectionUtils.formatWithKey(sideValue, persistentKey)
            } else {
                ""
            }
        }

        fun getSecondaryText(row: TableRow): String {
            val record = TableColumn.recordOf(row)
            // Rows with no record get an empty detail text.
            return if(record != null) {
                column.getSecondaryValue(record)
            } else {
                ""
            }
        }

        override fun bindRow(position: Int, row: TableRow) {
            // For quote rows, the contract must be an ImpactOptionChainPersistentItem, or the cast
            // throws. The key is stored before the text is built, so this row's value is formatted
            // with this row's key.
            if (row is QuoteRowItem) {
                val pRecord = row.getContract() as ImpactOptionChainSubscription.ImpactOptionChainPersistentItem
                persistentKey = pRecord.persistentKey()
            }
            val text = cellText(row)
            val secondaryText = getSecondaryText(row)

            primaryView?.text = StringUtils.notNull(text)
            secondaryView?.text = StringUtils.notNull(secondaryText)

            BaseUIUtil.setVisibleOrGone(primaryView, StringUtils.isNotNull(text))
            BaseUIUtil.setVisibleOrGone(secondaryView, StringUtils.isNotNull(text))
        }
    }
}
