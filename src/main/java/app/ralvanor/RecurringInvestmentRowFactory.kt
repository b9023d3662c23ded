/*
 * Builds view holders for recurring-investment table rows and fills each holder's five text views
 * from the row's record and investment. The factory creates only RecurringInvestmentViewHolder.
 * Its bind casts the generic row and passes it to bindRow, while updateValue passes it to
 * clearRow. The symbol, exchange, instruction, status and date views are looked up once when the
 * holder is constructed.
 */
package app.ralvanor

import atws.app.R
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.BaseTableRowFactory
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.util.BaseUIUtil
import rows.TableRow
import utils.DateUtils2
import utils.InstructionFormatter

class RecurringInvestmentRowFactory : BaseTableRowFactory() {

    override fun createViewHolder(view: View): ColumnViewHolder {
        return RecurringInvestmentViewHolder(view)
    }

    /**
     * The default arguments look up each child view by id in the row view passed in, once per
     * holder, so binding later reuses the same TextView references.
     */
    class RecurringInvestmentViewHolder(
        view: View,
        val symbolView: TextView = BaseUIUtil.findTextView(view, R.id.symbol),
        val exchangeView: TextView = BaseUIUtil.findTextView(view, R.id.exchange),
        val instructionView: TextView = BaseUIUtil.findTextView(view, R.id.instruction),
        val statusView: TextView = BaseUIUtil.findTextView(view, R.id.status),
        val dateView: TextView = BaseUIUtil.findTextView(view, R.id.date)
    ) : ColumnViewHolder(view) {

        override fun bind(rowIndex: Int, row: TableRow?) {
            // The cast throws ClassCastException if the table hands over another TableRow
            // subclass. A null row passes through, and bindRow then leaves every view as it was.
            bindRow(rowIndex, row as RecurringInvestmentRow?)
        }

        override fun updateValue(row: TableRow?) {
            clearRow(row as RecurringInvestmentRow?)
        }

        fun bindRow(rowIndex: Int, row: RecurringInvestmentRow?) {
            if (row != null) {
                val recurringInvestment = row.recurringInvestment
                val record = row.record

                symbolView.text = record.symbol()
                exchangeView.text = BaseUIUtil.getRecordTextBold(context(), record)
                instructionView.text = InstructionFormatter.format(recurringInvestment)
                // The status text and the date below both follow isSet(). A set plan shows the SET
                // label and its formatted date. An unset plan shows the NOT_SET label and an empty
                // date text.
                statusView.setText(
                    if (recurringInvestment.isSet())
                        R.string.RECURR_INVST_TABLE_STATUS_SET
                    else
                        R.string.RECURR_INVST_TABLE_STATUS_NOT_SET
                )
                dateView.text = if (recurringInvestment.isSet())
                    // The non-null assertion throws if a plan reports isSet() but date() returns
                    // null.
                    DateUtils2.DATE_FORMAT.format(recurringInvestment.date()!!)
                else ""

            }
        }

        fun clearRow(row: RecurringInvestmentRow?) {}
    }

}
