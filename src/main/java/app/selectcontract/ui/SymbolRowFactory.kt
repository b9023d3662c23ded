/*
 * Supplies the symbol column of a table. The factory sets the row and header layouts and the
 * header title, and creates a SymbolRowHolder for each row view. The holder picks a display title:
 * the ContractDetailsHeaderHolder title for a contract record, otherwise the row's own title. When
 * ConnectionUtils.isImpactApplicable agrees, it wraps that title in the impact spannable, sets the
 * exchange badge from the row's column key, and hands the result to setSymbol. Hidden rows, and
 * rows that are not TableColumnInfo, get an empty symbol.
 */
package app.selectcontract.ui

import atws.app.R
import atws.activity.contractdetails.ContractDetailsHeaderHolder
import android.view.Gravity
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.BaseTableRowFactory
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.SymbolExchangeViewHolder
import atws.shared.ui.table.TableColumnInfo
import atws.shared.util.BaseUIUtil
import atws.shared.util.ConnectionUtils
import control.Record
import rows.QuoteRowItem as OptionsRow
import rows.TableRow
import resources.ResourceStrings
import utils.Logger

/**
 * Symbol column factory. Its [SymbolRowHolder] marks impact symbols and shows the exchange badge.
 */
class SymbolRowFactory(title: String?, width: Int) :
    BaseTableRowFactory(title, width, Gravity.START, 2131427347, arrayOf(ResourceStrings.symbolTitle())) {
    /**
     * Set at construction, so every row and header that the base factory later inflates uses these
     * normal-text-size layouts.
     */
    init {
        setRowLayout(R.layout.symbol_exchange_row_normal_textsize)
        setHeaderLayout(R.layout.symbol_header_normal_textsize)
    }

    /**
     * A null header view is skipped; otherwise it takes the factory title and the factory's
     * gravity, which is START as passed to the base constructor.
     */
    override fun fillView(textView: TextView?) {
        textView?.apply {
            text = getTitle()
            gravity = this@SymbolRowFactory.getGravity()
        }
    }

    override fun getHeaderTitle(): String {
        return ResourceStrings.symbolTitle()
    }

    override fun createViewHolder(rowView: View?): ColumnViewHolder {
        return SymbolRowHolder(rowView)
    }

    /**
     * Custom RowHolder derived from [SymbolExchangeViewHolder], allowing to present
     * [ContractDetailsHeaderHolder.getDisplayTitle] instead of standard symbol.
     */
    class SymbolRowHolder(val rowView: View?) : SymbolExchangeViewHolder(rowView) {

        val nameView: TextView? = rowView?.findViewById(R.id.name_textview)

        override fun bindRow(row: TableRow) {
            // Hidden rows, and rows that cannot supply a title, label or column key, are cleared
            // to an empty string, so a recycled view never keeps the previous row's symbol.
            if (row !is TableColumnInfo || row.isHidden()) {
                setSymbol("")
            } else {
                var symbol: CharSequence
                // Only QuoteRowItem rows (imported as OptionsRow) carry a contract record; any
                // other row yields null here and takes the else branch.
                val contract = (row as? OptionsRow)?.getContractRecord()
                if (contract != null && contract is Record) {
                    // getDisplayTitle is called twice; its non-null result wins, else the row
                    // title is used, and the !! throws if both are null.
                    symbol = (if (ContractDetailsHeaderHolder.getDisplayTitle(contract) != null) {
                        ContractDetailsHeaderHolder.getDisplayTitle(contract)
                    } else {
                        row.getTitle()
                    })!!
                    if (ConnectionUtils.isImpactApplicable(
                            contract.getAssetClass(),
                            row.getLabel(),
                            row.getSubtitle(),
                            contract.getPersistentEntries(),
                            contract.primaryExchange(),
                            contract.lastSnapshotRequestTime(),
                            row.isPrimary()
                        )
                    ) {
                        symbol = ConnectionUtils.symbolExchangeSpannableForImpact(
                            rowView?.context, symbol, row.formatText(getContext())
                        )
                    }
                } else {
                    symbol = row.getTitle()
                    // Without a record, the check gets true first and null entries, and it gets
                    // the row's column key and tooltip in the slots the record branch fills with
                    // primary exchange and snapshot time.
                    if (ConnectionUtils.isImpactApplicable(
                            true,
                            row.getLabel(),
                            row.getSubtitle(),
                            null,
                            row.getColumnKey(),
                            row.getTooltip(),
                            row.isPrimary()
                        )
                    ) {
                        symbol = ConnectionUtils.symbolExchangeSpannableForImpact(
                            rowView?.context, symbol, row.formatText(getContext())
                        )
                    }
                }
                // The badge is set only when the layout contains name_textview.
                if (nameView != null) {
                    BaseUIUtil.setBadgeText(nameView, row.getColumnKey())
                }
                setSymbol(Logger.sanitize(symbol))
            }
        }
    }
}
