/*
 * Defines an end-aligned table column that shows each record's impact timestamp, together with the
 * view holder that binds it. The column reads the timestamp from the record. Its holder formats
 * that value into the cell and styles it with the row's colours. It also sets an accessibility
 * description that starts with the localized timestamp label. The header view takes the column's
 * title and gravity.
 */
package app.impact.columns

import atws.app.R
import android.view.Gravity
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.ColoredTextCell
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.TableColumn
import atws.shared.ui.table.TableTextStyler
import atws.shared.ui.table.TextColumnBase
import control.ContractRecord
import control.Record
import columns.ColumnIds
import resources.ResourceStrings
import rows.TableRow
import alignment.ColumnAlignment
import common.StringUtils

class ImpactEndColumn(title: String?, width: Int) : TableColumn(title, width, Gravity.END, R.layout.table_cell_impact, arrayOf(ResourceStrings.getString(R.string.IMPACT_TIMESTAMP))) {
    init {
        setPortraitWidthId(2131624576)
        setMoreMode(R.dimen.table_sm_col_size)
        setAlignment(ColumnAlignment.VALUE)
    }

    override fun getIds(): Array<Int> = arrayOf(ColumnIds.IMPACT_TIMESTAMP)

    /**
     * The record is cast to Record, so any other ContractRecord subtype throws ClassCastException
     * here.
     */
    override fun getValue(record: ContractRecord): String = (record as Record).impactTimestamp

    override fun createViewHolder(view: View?): ColumnViewHolder = ImpactEndViewHolder(view, this, getViewTextColumnIndex())

    override fun setupTextView(view: TextView?) {
        if (view != null) {
            view.text = headerTitle
            view.gravity = gravity
        }
    }

    class ImpactEndViewHolder(itemView: View?, private val column: ImpactEndColumn, textColumnIndex: Int) : TextColumnBase(itemView, R.id.textView, textColumnIndex) {

        /**
         * A null record gives an empty string, and the column is not consulted.
         */
        override fun formatValue(record: ContractRecord?): String = record?.let(column::getValue) ?: ""

        override fun usesRowColorRule(): Boolean = true

        override fun usesGradientColor(): Boolean = false

        override fun bindValue(row: TableRow?, index: Int) {
            TableTextStyler.applyStyle(ColoredTextCell.asRowItem(row), textView, getCellText(row))
            super.bindValue(row, index)

            val rawValue = getCellText(row)
            // Empty text clears the description, so a blank cell announces no bare label. A value
            // of 10:30 reads as the localized timestamp label, a space, then 10:30.
            textView.contentDescription = if (StringUtils.isNotEmpty(rawValue)) "${ResourceStrings.getString(R.string.IMPACT_TIMESTAMP)} $rawValue" else null
        }
    }
}
