/*
 * Symbol column whose cells show the row title, with exchange styling when ConnectionUtils allows
 * it, plus a badge. updateValue handles only non-placeholder TableColumnInfo rows. It takes the
 * row's record and asks useImpactSymbolExchange whether to build a spannable from the title and
 * the row's formatted text, and otherwise shows the plain title. Any other row gets an empty
 * symbol. The short constructor takes the column name from SymbolColumnHeader, the same title
 * displayName returns.
 */
package app.selectcontract.ui

import atws.app.R
import common.StringUtils
import columnheaders.SymbolColumnHeader
import android.view.Gravity
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.BaseTableRowFactory
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.SymbolExchangeViewHolder
import atws.shared.ui.table.TableColumn
import atws.shared.ui.table.TableColumnInfo
import atws.shared.util.BaseUIUtil
import atws.shared.util.ConnectionUtils
import control.Record
import rows.TableRow

class SymbolExchangeColumn(columnId: String, widthInPercent: kotlin.Int, columnName: String) :
    BaseTableRowFactory(columnId, widthInPercent, Gravity.START, R.id.symbol_column, arrayOf(columnName)) {

    init {
        setHeaderLayoutId(R.layout.symbol_exchange_column_view)
        setValueLayoutId(R.layout.n_symbol_column_value_view)
    }

    constructor(columnId: String, widthInPercent: kotlin.Int) : this(columnId, widthInPercent, SymbolColumnHeader.Companion.title())

    override fun createViewHolder(view: View?): ColumnViewHolder {
        return SymbolExchangeColumnViewHolder(view)
    }

    override fun displayName(): String {
        return SymbolColumnHeader.Companion.title()
    }

    override fun bindHeader(view: TextView?) {
        view?.also {
            it.text = headerText()
            it.gravity = headerGravity()
        }
    }

    class SymbolExchangeColumnViewHolder(view: View?) :
        SymbolExchangeViewHolder(view) {

        val textView: TextView? = view?.findViewById(R.id.badge)

        override fun updateValue(row: TableRow) {

            // Rows that fail this check, placeholders included, fall through to the empty symbol
            // at the end and leave the badge view untouched.
            if (row is TableColumnInfo && !row.isPlaceholder()) {
                val record = TableColumn.recordOf(row)
                val symbol = row.title
                // records that qualify get the impact symbol/exchange styling
                if (record is Record && ConnectionUtils.useImpactSymbolExchange(
                        record.assetClass,
                        row.label,
                        row.subtitle,
                        record.persistentEntries(),
                        record.primaryExchange(),
                        record.lastSnapshotRequestTime(),
                        row.isPrimary
                    )
                ) {
                    // Built from the title and row.formatText(context()). The span context is
                    // taken from the holder's view, which is nullable, so it may be null.
                    val sequence = ConnectionUtils.symbolExchangeSpannableForImpact(
                        view?.context,
                        symbol,
                        row.formatText(context())
                    )
                    setSymbol(sequence)
                } else {
                    // A null title becomes an empty string.
                    setSymbol(StringUtils.nullToEmpty(symbol))
                }
                // The badge view may be absent from the layout. When present, its text comes from
                // the row's column key.
                textView?.let {
                    val columnKey = row.columnKey
                    BaseUIUtil.setBadgeText(it, columnKey)
                }
                // Returning here keeps the reset below for rows that did not qualify.
                return
            }
            setSymbol("")

        }
    }

}
