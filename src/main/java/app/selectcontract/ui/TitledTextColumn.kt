/*
 * Right-aligned column whose cells show a primary and a secondary text, taken from the record's
 * titledValue and titledSubValue. The holder gets a row state and a colour from TextColumnBase. It
 * then shows a placeholder, blanks both texts, or styles and fills them. The secondary text takes
 * the intent broker's value colour for its own value, except in state 6, where it uses the primary
 * colour. The short constructor titles the column with the INITIALS string.
 */
package app.selectcontract.ui

import atws.app.R
import common.StringUtils
import resources.ResourceStrings
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.navigation.ServiceLocator
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.TableColumn
import atws.shared.ui.table.TableRowUtils
import atws.shared.ui.table.TableTextStyler
import atws.shared.ui.table.TextColumnBase
import control.ContractRecord
import control.Record
import alignment.ColumnAlignment
import rows.TableRow
import columns.ColumnIds

class TitledTextColumn(
    name: String,
    widthInPercent: kotlin.Int,
    vararg titles: String
) :
    TableColumn(name, widthInPercent, Gravity.END, R.id.symbol_icon_column, arrayOf(*titles)) {

    init {
        setHeaderLayoutId(R.layout.titled_text_column_view)
        setValueLayoutId(R.layout.n_quick_add_column_value_view)
        setAlignment(ColumnAlignment.END)
    }

    override fun createViewHolder(view: View?): ColumnViewHolder {
        // The holder receives this column and its current columnIndex(), read once when the holder
        // is created.
        return TitledTextViewHolder(view, this, columnIndex())
    }

    override fun bindHeader(view: TextView?) {
        view?.also {
            it.text = headerText()
            it.gravity = headerGravity()
        }
    }

    class TitledTextViewHolder(view: View?, val column: TitledTextColumn, index: kotlin.Int) :
        TextColumnBase(view, R.id.titled_text_column_primary_text, index) {

        val primaryText: TextView? = view?.findViewById(R.id.titled_text_column_primary_text)
        val secondaryText: TextView? = view?.findViewById(R.id.titled_text_column_secondary_text)

        override fun bind(tag: Int, tableRow: TableRow) {
            val state = rowState(tableRow)
            val color = textColor(tableRow, state)
            // state 2: value not available, state 4: no value to show
            if (state == 2 && !allowsUnavailable()) {
                // Shown only when the column does not allow unavailable values. Otherwise a
                // state-2 row is drawn like a normal one.
                primaryText?.setText("???")
                secondaryText?.setText("")
            } else if (state == 4) {
                primaryText?.setText("")
                secondaryText?.setText("")
            } else {
                // getSecondaryValue and cellText are each evaluated twice in this branch, once for
                // colour or styling and once for the text.
                TableTextStyler.applyStyle(TableRowUtils.asRowItem(tableRow), primaryText, cellText(tableRow))
                primaryText?.setTextColor(color)
                secondaryText?.setTextColor(if (state != 6) ServiceLocator.getIntentBroker().getValueColor(getSecondaryValue(tableRow), context()) else color)
                primaryText?.setText(StringUtils.nullToEmpty(cellText(tableRow)))
                secondaryText?.setText(StringUtils.nullToEmpty(getSecondaryValue(tableRow)))
            }
        }

        /**
         * A null record gives an empty string rather than throwing.
         */
        override fun valueText(record: ContractRecord?): String {
            return record?.let {
                column.extractValue(it)
            } ?: ""
        }

        /**
         * Empty when the row has no record. Otherwise the method reference hands the record to the
         * column's getSecondaryText.
         */
        fun getSecondaryValue(row: TableRow?): String =
            TableColumn.recordOf(row)?.let(column::getSecondaryText) ?: ""
    }

    /**
     * Lists the two record fields the cells read, primary first.
     */
    override fun fieldIds(): Array<Int> {
        return arrayOf(ColumnIds.TITLED_VALUE, ColumnIds.TITLED_SUB_VALUE)
    }

    /**
     * This extractor and getSecondaryText both cast to Record and throw ClassCastException for
     * other ContractRecord types.
     */
    override fun extractValue(record: ContractRecord): String {
        return (record as Record).titledValue()
    }

    fun getSecondaryText(record: ContractRecord): String {
        return (record as Record).titledSubValue()
    }

    constructor(name: String, widthInPercent: kotlin.Int) : this(name, widthInPercent, ResourceStrings.getString(R.string.INITIALS))
}
