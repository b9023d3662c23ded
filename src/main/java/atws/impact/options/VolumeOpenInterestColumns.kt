/*
 * A quote column that shows volume as the side value and open interest as the quantity text. It
 * requests both market data fields and uses no custom colors.
 */
package atws.impact.options

import atws.app.R
import android.content.Context
import control.ContractRecord
import control.Record
import columns.ColumnIds

class VolumeOpenInterestColumns(name: String?, width: Int) : BaseQuoteColumn(name, width, R.string.VOLUME_OPEN_INTEREST) {

    /**
     * The record must be a Record; anything else, including null, fails the cast.
     */
    override fun getSideValue(record: ContractRecord?): String = (record as Record).volume()

    override fun getQuantityText(record: ContractRecord): String = (record as Record).openInterest()

    override fun marketDataFields(): Array<Int> = arrayOf(ColumnIds.VOLUME, ColumnIds.OPEN_INTEREST)

    override fun getPrimaryColor(record: ContractRecord, context: Context): Nothing? = null

    override fun getSecondaryColor(record: ContractRecord, context: Context): Nothing? = null
}
