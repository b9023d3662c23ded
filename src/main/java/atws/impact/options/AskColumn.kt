/*
 * Supplies the ask side of a quote cell: the record's ask price as the main value, its ask size as
 * secondary text, and the theme's NEG_new color for both. Layout and binding come from the base
 * column's holder.
 */
package atws.impact.options

import atws.app.R
import android.content.Context
import atws.shared.util.BaseUIUtil
import common.StringUtils
import control.ContractRecord
import control.Record
import columns.ColumnIds

internal class AskColumn(name: String, uid: Int) : BaseQuoteColumn(name, uid, R.string.ASK_QUERY) {
    override fun marketDataFields(): Array<Int> {
        return arrayOf(ColumnIds.ASK_PRICE, ColumnIds.ASK_SIZE)
    }

    public override fun getSideValue(record: ContractRecord?): String {
        return (record as Record).askPrice()
    }

    override fun getQuantityText(record: ContractRecord): String {
        val q = (record as Record).getAskSize()
        // A size of 25 renders as "x25"; a size that StringUtils.isNotNull rejects gives an empty
        // secondary text.
        return if (StringUtils.isNotNull(q)) "x$q" else ""
    }

    override fun getSecondaryColor(record: ContractRecord, context: Context): Int {
        return BaseUIUtil.resolveThemeColor(context, R.attr.NEG_new)
    }

    override fun getPrimaryColor(record: ContractRecord, context: Context): Int? {
        return BaseUIUtil.resolveThemeColor(context, R.attr.NEG_new)
    }
}
