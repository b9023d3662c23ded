/*
 * Shows implied volatility as the main value and its change as the secondary text. The change text
 * is colored by BaseUIUtil.getChangeColor, which works from that same text.
 */
package atws.impact.options

import atws.app.R
import android.content.Context
import atws.shared.util.BaseUIUtil
import control.ContractRecord
import control.Record
import columns.ColumnIds

internal class IvColumn(name: String, uid: Int) : BaseQuoteColumn(name, uid, R.string.IMPLIED_VOLATILITY) {
    override fun marketDataFields(): Array<Int> {
        return arrayOf(ColumnIds.IMPLIED_VOLATILITY, ColumnIds.IV_CHANGE)
    }

    public override fun getSideValue(record: ContractRecord?): String {
        return (record as Record).impliedVolatility()
    }

    override fun getQuantityText(record: ContractRecord): String {
        return (record as Record).ivChange()
    }

    override fun getSecondaryColor(record: ContractRecord, context: Context): Int {
        return BaseUIUtil.getChangeColor(getQuantityText(record), context)
    }

    /**
     * Returning null makes BaseQuoteHolder fall back to the theme's table_header_font color for
     * the main value.
     */
    override fun getPrimaryColor(record: ContractRecord, context: Context): Nothing? {
        return null
    }
}
