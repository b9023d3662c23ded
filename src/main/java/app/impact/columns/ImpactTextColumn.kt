/*
 * Defines a centred table column that shows each record's impact rank and a view holder that
 * colours the cell background by that value. The column reads the rank from the record. The holder
 * formats it, picks a favourable or unfavourable background from the text, and sets an
 * accessibility description that starts with the localized rank label.
 */
package app.impact.columns

import atws.app.R
import android.view.Gravity
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.RecordTextColumn
import atws.shared.ui.table.TableColumn
import atws.shared.util.BaseUIUtil
import control.ContractRecord
import control.Record
import columns.ColumnIds
import resources.ResourceStrings
import rows.TableRow
import alignment.ColumnAlignment
import common.StringUtils

class ImpactTextColumn(title: String?, width: Int) : TableColumn(title, width, Gravity.CENTER, R.layout.table_cell_impact, arrayOf(ResourceStrings.getString(R.string.IMPACT_RANK))) {
    init {
        setPortraitWidthId(2131624565)
        setMoreMode(R.dimen.table_sm_col_size)
        setAlignment(ColumnAlignment.VALUE)
    }

    override fun getIds(): Array<Int> = arrayOf(ColumnIds.IMPACT_RANK)

    /**
     * The record is cast to Record, so other ContractRecord subtypes throw ClassCastException.
     */
    override fun getValue(record: ContractRecord): String = (record as Record).impactRank

    override fun createViewHolder(view: View?): ColumnViewHolder = ImpactTextViewHolder(view, this, getViewTextColumnIndex())

    override fun setupTextView(view: TextView?) {
        if (view != null) {
            view.text = headerTitle
            view.gravity = gravity
        }
    }

    class ImpactTextViewHolder(itemView: View?, private val column: ImpactTextColumn, textColumnIndex: Int) : RecordTextColumn(itemView, R.id.textView, textColumnIndex) {

        /**
         * A null record gives an empty string without consulting the column.
         */
        override fun formatRecord(record: Record?): String = record?.let(column::getValue) ?: ""

        // Text symbols get no background; negative values get the unfavourable one
        fun resolveBackgroundRes(value: String?): Int {
            // 0 works as the no-background marker that bind checks for. An empty string is not
            // null, so the two BaseUIUtil checks still classify it.
            return if (value == null || BaseUIUtil.isTextSymbol(value)) 0
            else if (BaseUIUtil.isNegative(value)) R.drawable.impact_unfavorite
            else R.drawable.impact_favorite
        }

        override fun usesGradientColor(): Boolean = false

        override fun bind(position: Int, tableRow: TableRow) {
            super.bind(position, tableRow)
            val value = getCellText(tableRow)
            val bgRes = resolveBackgroundRes(value)
            // The else branch is needed because the same text view is rebound; without it, a
            // drawable from an earlier bind would stay after the value turns null or symbolic.
            if (bgRes != 0) textView.setBackgroundResource(bgRes)
            else textView.setBackgroundDrawable(null)
            // Empty text clears the description, so the rank label is not announced alone.
            textView.contentDescription = if (StringUtils.isNotEmpty(value)) "${ResourceStrings.getString(R.string.LABEL_RANK)} $value" else null
        }
    }
}
