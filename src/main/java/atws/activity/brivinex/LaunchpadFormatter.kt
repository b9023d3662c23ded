package atws.activity.brivinex

import columns.ColumnIds
import common.StringUtils
import control.Record

/**
 * The texts of a trade launchpad tile: the change as "change (percent)", the last price, and the
 * launchpad's own value of the record. A missing value shows as an empty text.
 */
object LaunchpadFormatter {

    @JvmStatic
    fun formatChange(record: Record): String {
        val change = StringUtils.notNull(record.getChange())
        val percent = record.getChangePercent()
        return if (StringUtils.isNotEmpty(percent)) "$change ($percent)".trim() else change
    }

    @JvmStatic
    fun formatLast(record: Record): String = StringUtils.notNull(record.getLastPrice())

    @JvmStatic
    fun getValue(record: Record): String = StringUtils.notNull(record.value(ColumnIds.TRADE_LAUNCHPAD))
}
