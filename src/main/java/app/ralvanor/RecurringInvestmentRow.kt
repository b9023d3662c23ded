/*
 * Table row that pairs a shared recurring-investment entry with its contract record. The record is
 * a var, which RecurringInvestmentTable.updateRecord replaces in place.
 */
package app.ralvanor

import atws.shared.recurringinvestment.RecurringInvestmentRow as SharedRecurringInvestmentRow
import control.Record
import rows.TableRow

class RecurringInvestmentRow(
    recurringInvestment: SharedRecurringInvestmentRow,
    record: Record
) : TableRow() {
    val recurringInvestment: SharedRecurringInvestmentRow
    var record: Record

    init {
        this.recurringInvestment = recurringInvestment
        this.record = record
    }
}
