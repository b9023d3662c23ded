/*
 * Supplies the bid side of a quote cell under the BUY header: the record's bid price as the main
 * value, its bid size as secondary text, and the theme's table_call color for both. Layout and
 * binding come from the base column's holder.
 */
package atws.impact.options

import atws.app.R
import android.content.Context
import atws.shared.util.BaseUIUtil
import common.StringUtils
import control.ContractRecord
import control.Record
import columns.ColumnIds

internal class BidColumn(name: String, uid: Int) : BaseQuoteColumn(name, uid, R.string.BUY) {
    override fun marketDataFields(): Array<Int> {
        return arrayOf(ColumnIds.BID_PRICE, ColumnIds.BID_SIZE)
    }

    public override fun getSideValue(record: ContractRecord?): String {
        return (record as Record).bidPrice()
    }

    override fun getQuantityText(record: ContractRecord): String {
        val q = (record as Record).getBidSize()
        // A size of 300 renders as "x300"; a size that StringUtils.isNotNull rejects gives an
        // empty secondary text.
        return if (StringUtils.isNotNull(q)) "x$q" else ""
    }

    override fun getSecondaryColor(record: ContractRecord, context: Context): Int {
        return BaseUIUtil.resolveThemeColor(context, R.attr.table_call)
    }

    override fun getPrimaryColor(record: ContractRecord, context: Context): Int? {
        return BaseUIUtil.resolveThemeColor(context, R.attr.table_call)
    }
}
