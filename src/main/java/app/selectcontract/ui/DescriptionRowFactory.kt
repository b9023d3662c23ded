package app.selectcontract.ui

import android.view.View
import atws.shared.ui.table.BaseRowFactory
import atws.shared.ui.table.ColumnViewHolder

/**
 * Row factory whose rows are bound by [DescriptionRowHolder].
 */
class DescriptionRowFactory : BaseRowFactory() {

    /**
     * Returns newly created [DescriptionRowHolder]
     */
    override fun createViewHolder(itemView: View?): ColumnViewHolder {
        // Each call builds a fresh holder, so no holder state is shared between rows.
        return DescriptionRowHolder(itemView)
    }
}
