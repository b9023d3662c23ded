/*
 * Defines the left-aligned symbol column of a scanner table, sortable by symbol, security type and
 * external position holder. For each bound row, SymbolCellHolder builds a symbol-and-exchange
 * sequence from the row's record or title plus the row's formatted text, passes it to setSymbol as
 * a string, and badges the symbol view with the row's column key.
 */
package app.scanners

import android.view.Gravity
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.SymbolExchangeViewHolder
import atws.shared.ui.table.TableColumn
import atws.shared.ui.table.TableColumnInfo
import atws.shared.util.BaseUIUtil
import atws.shared.util.ConnectionUtils
import control.Record
import columns.ColumnIds
import labels.ColumnLabels
import resources.ResourceStrings
import rows.QuoteRowItem as OptionsRow
import rows.TableRow
import utils.AppUtils

class SymbolColumn(key: String?, code: Int) :
    TableColumn(
        key,
        code,
        Gravity.START,
        2131427348,
        arrayOf(ColumnLabels.instance.symbolHeader())
    ) {
    override fun bindText(view: TextView?) {
        if (view != null) {
            view.text = title
            view.gravity = columnGravity()
        }
    }

    override fun getSortKeys(): Array<Int> {
        return arrayOf(
            ColumnIds.SYMBOL,
            ColumnIds.SEC_TYPE,
            ColumnIds.EXTERNAL_POSITION_HOLDER
        )
    }

    /**
     * The name shown when listing columns comes from a separate string, not the header title.
     */
    override fun getDisplayName(): String {
        return ResourceStrings.getString(2132084664)
    }

    init {
        totalWidth = 2131625371
        minWidth = 2131625491
    }

    override fun createHolder(view: View?): ColumnViewHolder {
        return SymbolCellHolder(view)
    }

    class SymbolCellHolder(private val itemView: View?) : SymbolExchangeViewHolder(itemView) {
        private val symbolText = itemView?.findViewById<TextView>(2131429135)
        override fun bindSymbolRow(row: TableRow) {
            // Separators and rows that are not TableColumnInfo get an empty symbol and no badge.
            when (row is TableColumnInfo && !row.isSeparator()) {
                true -> {
                    val tableRowInfo = row as TableColumnInfo
                    // Only OptionsRow rows supply a record; other rows go on with null.
                    when (row is OptionsRow) {
                        true -> (row as OptionsRow).record()
                        else -> null
                    }.let {
                        val symbolSequence: CharSequence =
                            when (it != null && it is Record) {
                                true -> ConnectionUtils.symbolExchangeSpannableForImpact(
                                    itemView?.context,
                                    (it as Record).symbol() ?: tableRowInfo.getRowTitle(),
                                    tableRowInfo.formatText(viewContext())
                                )
                                false -> ConnectionUtils.symbolExchangeSpannableForImpact(
                                    itemView?.context,
                                    tableRowInfo.getRowTitle(),
                                    tableRowInfo.formatText(viewContext())
                                )
                            }
                        setSymbol(AppUtils.asString(symbolSequence))
                        // The badge is set only when the layout contains the symbol view.
                        symbolText?.let {
                            BaseUIUtil.setBadgeText(it, tableRowInfo.getColumnKey())
                        }
                    }
                }
                false -> setSymbol("")
            }
        }
    }
}
