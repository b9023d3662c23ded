/*
 * Lists a fragment's recurring investments in a ListView-backed table, one row per filtered item,
 * with no column headers. rebuildRows reads the fragment's subscription and pairs each filtered
 * investment with the record stored under its contract id. It then notifies that the rows changed.
 * updateRecord later swaps a fresh record into every row whose conid matches and redraws just
 * those rows. The title depends on whether the recurring-investment manager reports ETF mode.
 */
package app.ralvanor

import atws.app.R
import resources.ResourceStrings
import android.widget.ListView
import atws.activity.recurringinvesttment.BaseRecurringInvestmentFragment
import atws.activity.recurringinvesttment.RecurringInvestmentSubscriptionBase
import atws.shared.recurringinvestment.RecurringInvestmentManager
import atws.shared.ui.table.TableBase
import atws.shared.ui.table.TableLayout
import control.Record

class RecurringInvestmentTable(fragment: BaseRecurringInvestmentFragment, viewId: Int, tableLayout: TableLayout) :
    TableBase(fragment, viewId, tableLayout) {
    val fragment: BaseRecurringInvestmentFragment

    init {
        this.fragment = fragment
        // The table itself serves as the adapter for the list view found in the fragment's layout.
        listView = findView(R.id.recurringInvestmentList) as ListView
        listView.adapter = this
    }

    override fun hasColumnHeaders(): Boolean {
        return false
    }

    override fun tableTitle(): String {
        return ResourceStrings.getString(
            when (RecurringInvestmentManager.instance().isEtf()) {
                true -> R.string.RECURR_INVST_TABLE_ETF_TITLE_TEXT
                false -> R.string.RECURR_INVST_TABLE_TITLE_TEXT
            }
        )
    }

    fun rebuildRows() {
        val rows = tableRows()
        rows.clear()

        // Throws NullPointerException if the fragment has no subscription, and ClassCastException
        // if the subscription is not a RecurringInvestmentSubscriptionBase.
        val subscription = fragment.getSubscription()!! as RecurringInvestmentSubscriptionBase
        val filteredItems = subscription.filteredItems

        if (filteredItems.isNotEmpty()) {
            val conidExchangeRecordMap = subscription.recordsById
            for (investment in filteredItems) {
                // Every filtered investment needs an entry in recordsById. A missing entry aborts
                // the rebuild with IllegalArgumentException after the old rows have already been
                // cleared.
                val record = conidExchangeRecordMap[investment.contractId()]
                    ?: throw IllegalArgumentException("Required value was null.")
                rows.add(RecurringInvestmentRow(investment, record as Record))
            }
        }

        // Runs even when there are no filtered items, so an emptied row list is also reported.
        notifyRowsChanged()
    }

    fun updateRecord(record: Record) {
        val rows = tableRows()
        if (rows.isEmpty()) {
            return
        }

        val size: Int = rows.size
        for (i in 0 until size) {
            val tableRow = rows[i] as RecurringInvestmentRow
            // Matches by conid alone, so every row for that contract receives the new record and
            // is redrawn through updateRow with its own index.
            if (tableRow.recurringInvestment.conid() == record.conidEx().conid()) {
                tableRow.record = record
                updateRow(i)
            }
        }
    }

}
