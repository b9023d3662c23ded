/*
 * Adapts the shared portfolio column to the impact table, using its own cell layout, a badged
 * header and the localized PORTFOLIO title. Its inner view holder puts each row's badge in a
 * second value view, sets the width mode of the value container from whether a badge is shown, and
 * titles the row with its position's display name.
 */
package atws.impact.options

import atws.app.R
import common.StringUtils
import resources.ResourceStrings
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.util.BaseUIUtil
import portfolio.PortfolioRow

class PortfolioColumn(columnName: String?, columnId: Int) : atws.activity.portfolio.PortfolioColumn(
    columnName,
    columnId,
    R.layout.impact_portfolio_item_table_column,
    R.layout.portfolio_table_badged_column_header,
    ResourceStrings.getString(R.string.PORTFOLIO)
) {
    override fun createViewHolder(view: View): ColumnViewHolder = PortfolioViewHolder(view)

    override fun bindTextView(textView: TextView?) {
        textView?.apply {
            text = headerText()
            gravity = headerGravity()
        }
    }

    inner class PortfolioViewHolder(view: View) : atws.activity.portfolio.PortfolioColumn.PortfolioColumnHolder(view) {
        private val valueView2: TextView? = view.findViewById(R.id.value2)

        override fun onRowBound(pRow: PortfolioRow) {
            val value = pRow.badgeValue()
            valueView2?.apply { BaseUIUtil.setBadgeText(this, value) }
            // The width mode depends on whether there is a badge: a layout without the second view
            // and an empty badge count alike.
            BaseUIUtil.setWidthWrapOrMatch(valueContainer(), valueView2 == null || StringUtils.isEmpty(value))
        }

        /**
         * The title is null when the row has no position.
         */
        override fun getRowTitle(pRow: PortfolioRow): CharSequence? = pRow.position()?.displayName()
    }
}
