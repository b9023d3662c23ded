/*
 * Shows one side of an option quote per row, picked by the column's header index between the CALL
 * and PUT labels: the ask price for buyIndex and the bid price for sellIndex. SideColumnHolder
 * stores each quote row's persistent key and formats the price with it. It then sets a call or put
 * cell background, expanded or not, and a text color chosen by side and expansion. A row whose
 * formatted price is empty gets no background.
 */
package atws.impact.options

import atws.app.R
import android.view.Gravity
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.RecordTextColumn
import atws.shared.ui.table.TableColumn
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
 * Single column which shows either the call or the put side
 */
internal class SideColumn(name: String, uid: Int) : TableColumn(
    name, uid, Gravity.CENTER, R.layout.table_quote_column_v1, arrayOf(
        ResourceStrings.getString(R.string.CALL),
        ResourceStrings.getString(R.string.PUT)
    )
) {
    init {
        setBorderColor(R.color.table_bottom_border_center)
        setBorderDrawable(R.attr.drawable_border_table_botomright)
    }

    override fun bindHeader(view: TextView?) {
        view?.let {
            it.text = headerText()
            it.gravity = gravity()
        }
    }

    override fun marketDataFields(): Array<Int> {
        // Only the two prices are requested, since the side only decides which of them is shown.
        return arrayOf(ColumnIds.BID_PRICE, ColumnIds.ASK_PRICE)
    }

    fun getSideValue(record: ContractRecord): String {
        val quoteRecord = record as Record
        val currentSide = headerIndex()
        // Any other header index yields an empty value.
        return when (currentSide) {
            ImpactOptionChainFragment.buyIndex -> quoteRecord.askPrice()
            ImpactOptionChainFragment.sellIndex -> quoteRecord.bidPrice()
            else -> ""
        }
    }

    override fun createViewHolder(view: View?): ColumnViewHolder {
        return SideColumnHolder(view, this, cellLayout())
    }

    class SideColumnHolder(view: View?, val column: SideColumn, layout: Int) : RecordTextColumn(view, R.id.side_text, layout) {
        val rowView = view
        /**
         * Key of the contract bound last. It is not reset, so rows that are not QuoteRowItem reuse
         * the previous row's key.
         */
        var persistentKey: String? = null
        val callColor = BaseUIUtil.getColorFromTheme(rowView, R.attr.table_call)
        private val defaultColor = BaseUIUtil.getColorFromTheme(rowView, R.attr.NEG_new)
        val highlightColor = BaseUIUtil.getColorFromTheme(rowView, R.attr.ATWS_LOGO_BLUE)

        override fun isFlashEnabled(): Boolean = false

        override fun isHighlightEnabled(): Boolean = false

        override fun formatRecord(record: Record?): String {
            return if (record != null) {
                val sideValue = column.getSideValue(record)
                ConnectionUtils.formatWithKey(sideValue, persistentKey)
            } else {
                ""
            }
        }

        fun backgroundFor(row: TableRow): Int {
            // Rows passed here must have a Record; a null record or another type makes the cast
            // throw.
            val record = TableColumn.recordOf(row) as Record
            // On buyIndex with a non-empty price, an expanded row gets call_table_item_expanded
            // and a collapsed row gets call_table_item. Any other index uses the put drawables,
            // and an empty price returns 0.
            return if (StringUtils.isNotNull(formatRecord(record))) {
                if (column.headerIndex() == ImpactOptionChainFragment.buyIndex) {
                    if (row.isExpanded()) R.drawable.call_table_item_expanded else R.drawable.call_table_item
                } else {
                    if (row.isExpanded()) R.drawable.put_table_item_expanded else R.drawable.put_table_item
                }
            } else {
                0
            }
        }

        override fun bindRow(position: Int, row: TableRow) {
            // The key is stored before super.bindRow, so any formatting during that call and in
            // backgroundFor uses this row's key. For quote rows, the contract must be an
            // ImpactOptionChainPersistentItem.
            if (row is QuoteRowItem) {
                val pRecord = row.getContract() as ImpactOptionChainSubscription.ImpactOptionChainPersistentItem
                persistentKey = pRecord.persistentKey()
            }
            super.bindRow(position, row)

            val background = backgroundFor(row)
            // A value of 0 means no drawable, so the background is cleared rather than left over
            // from a previously bound row.
            if (background != 0) {
                cellView().setBackgroundResource(background)
            } else {
                cellView().setBackgroundDrawable(null)
            }
        }

        override fun getTextColor(row: TableRow): Int {
            // Expanded rows take ATWS_LOGO_BLUE whatever the side. Otherwise buyIndex uses
            // table_call and any other index uses NEG_new.
            return if (row.isExpanded()) {
                highlightColor
            } else {
                if (column.headerIndex() == ImpactOptionChainFragment.buyIndex) callColor else defaultColor
            }
        }
    }
}
