/*
 * Defines the symbol column of the impact table and its view holder. The column registers the
 * symbol and exchange ids and exposes the row title as its row value. The holder writes the
 * symbol, an exchange badge and an optional underlying symbol into each cell.
 * ConnectionUtils.shouldShowImpactSymbol decides per row whether the symbol is drawn as a combined
 * symbol-and-exchange span or as plain text. Header rows and rows that are not TableColumnInfo
 * give a null row value and an empty symbol.
 */
package app.impact.columns

import atws.app.R
import android.view.Gravity
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.BaseTableRowFactory
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.RowValueProvider
import atws.shared.ui.table.SymbolExchangeViewHolder
import atws.shared.ui.table.TableColumn
import atws.shared.ui.table.TableColumnInfo
import atws.shared.util.BaseUIUtil
import atws.shared.util.ConnectionUtils
import control.AppType
import control.Record
import columns.ColumnIds
import labels.SymbolLabels
import rows.TableRow
import alignment.ColumnAlignment
import common.StringUtils

class ImpactSymbolColumn(title: String?, width: Int) : BaseTableRowFactory(title, width, Gravity.START, 2131427347, arrayOf(SymbolLabels.INSTANCE.title)), RowValueProvider {
    init {
        setPortraitWidthId(if (AppType.globalTrader()) R.dimen.table_big_col_size_gt else R.dimen.table_big_col_size)
        setMoreMode(R.dimen.table_md_col_size)
        setAlignment(ColumnAlignment.TEXT)
    }

    override fun getRowValue(row: TableRow): Any? {
        if (row is TableColumnInfo)
            // notNull turns a null title into text, and the StringBuilder only copies it into a
            // new String.
            if (!row.isHeader()) return StringBuilder(StringUtils.notNull(row.title)).toString()
        return null
    }

    override fun getIds(): Array<Int> = arrayOf(ColumnIds.SYMBOL, ColumnIds.EXCHANGE)

    /**
     * Cells with no value show the symbol label's title text.
     */
    override fun getEmptyValue(): String = SymbolLabels.INSTANCE.title

    override fun createViewHolder(view: View?): ColumnViewHolder = SymbolViewHolder(view)

    override fun setupTextView(view: TextView?) {
        if (view != null) {
            view.text = headerTitle
            view.gravity = gravity
        }
    }

    class SymbolViewHolder(private val view: View?) : SymbolExchangeViewHolder(view) {

        private val exchangeBadgeView: TextView? = view?.findViewById(R.id.exchange_text)
        private val underlyingSymbolView: TextView? = view?.findViewById(R.id.table_cell_underlying_symbol)

        override fun bind(row: TableRow) {
            if (row is TableColumnInfo) {
                if (!row.isHeader()) {
                    val title = row.title
                    val record = TableColumn.getRecord(row)
                    // The spannable form is used only for a Record that passes the check. Every
                    // other row shows the raw title, with null mapped through notNull.
                    if (record is Record && ConnectionUtils.shouldShowImpactSymbol(record.secType, row.label, row.subtitle, record.exchange, record.listingExchange(), record.companyName, row.isPrimary))
                        setSymbol(ConnectionUtils.symbolExchangeSpannableForImpact(view?.context, title, row.formatText(view?.context)))
                    else setSymbol(StringUtils.notNull(title))
                    val columnKey = row.columnKey
                    // The badge shows the row's column key. BaseUIUtil.setBadgeText receives it
                    // even when it is empty.
                    exchangeBadgeView?.let { BaseUIUtil.setBadgeText(it, columnKey) }
                    underlyingSymbolView?.let {
                        // A Record's flag decides visibility and its underlying symbol fills the
                        // text. Any other record type simply hides the view.
                        if (record is Record) {
                            BaseUIUtil.setVisibleOrGone(underlyingSymbolView, record.isUnderlyingVisible)
                            underlyingSymbolView.text = record.underlyingSymbol
                        } else {
                            underlyingSymbolView.visibility = View.GONE
                        }
                    }
                    // The flag is true when there is no badge view or the column key is empty.
                    // BaseUIUtil.setWidthWrapOrMatch picks the symbol view's width mode from it.
                    BaseUIUtil.setWidthWrapOrMatch(symbolView, exchangeBadgeView == null || StringUtils.isEmpty(columnKey))
                    // Returning here skips the fallback below, which blanks the symbol for header
                    // rows and other row types.
                    return
                }
            }
            setSymbol("")
        }
    }
}
