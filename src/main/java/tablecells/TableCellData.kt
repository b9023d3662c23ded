package tablecells

import column.WebAppColumnsDescriptorWrapper.FieldDescriptor
import screenerui.ColorRankCellData

/**
 * A market data cell's content: the field's value and how it shows (text colour, market data show mode, expired
 * contract, the value as HTML when the field is HTML) and its colour rank when ranked by factors.
 */
data class TableCellData(
    val value: String?,
    val field: FieldDescriptor,
    val textColor: Int,
    val symbol: String?,
    val mktDataShowMode: Int,
    val expired: Boolean,
    val html: CharSequence?,
    val colorRank: ColorRankCellData?
) {
    /** The value the up/down ticker follows: the field's value. */
    fun tickerValue(): String? = value
}
