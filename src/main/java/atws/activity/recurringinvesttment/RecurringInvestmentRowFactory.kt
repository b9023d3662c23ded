/*
 * Row factory that wraps each row view in a RecurringInvestmentViewHolder, and every holder shares
 * the listener given at construction.
 */
package atws.activity.recurringinvesttment

import android.view.View
import atws.shared.ui.table.BaseTableRowFactory
import atws.shared.ui.table.ColumnViewHolder

class RecurringInvestmentRowFactory(private val listener: RecurringInvestmentViewHolder.ItemActionListener) : BaseTableRowFactory() {
    override fun createViewHolder(view: View): ColumnViewHolder {
        return RecurringInvestmentViewHolder(view, listener)
    }
}
