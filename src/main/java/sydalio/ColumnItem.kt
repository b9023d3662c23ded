package sydalio

import atws.shared.sydalio.WebAppColumn
import atws.shared.ui.table.RecordRow
import control.Record
import rows.TableRow

/**
 * One cell of the market data panel: a web column with the record whose value it shows.
 */
internal class ColumnItem(private val column: WebAppColumn<*>, private val record: Record) : TableRow(), RecordRow {

    fun webAppColumn(): WebAppColumn<*> = column

    override fun getRecord(): Record = record
}
