/*
 * Adds a status-icon column to the portfolio table. Its holder shows the icon only when status
 * icons are enabled as a feature and the row has a position that is not closed. The icon's
 * background comes from the withIcon flag given to the column.
 */
package app.partitions

import atws.app.R
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import atws.shared.ui.table.BaseTableRowFactory
import atws.shared.ui.table.ColumnViewHolder
import control.ControlRegistry
import portfolio.PortfolioRow
import resources.ResourceStrings
import rows.TableRow

class StatusRow(key: String, weight: Int, private val withIcon: Boolean) : BaseTableRowFactory(key, weight, 17, R.id.status_partition_columns, arrayOf(ResourceStrings.getString(R.string.ICON))) {
    init {
        setCellLayoutId(R.layout.status_icon_cell)
        setHeaderLayoutId(R.layout.status_column_header)
    }

    override fun bindLabel(textView: TextView?) {
        textView?.let {
            it.text = getLabel()
            it.gravity = getGravity()
        }
    }

    override fun getDisplayName(): String = ResourceStrings.getString(R.string.ICON)

    override fun createHolder(view: View?): ColumnViewHolder = IconHolder(view, withIcon)

    class IconHolder(view: View?, private val highlighted: Boolean) : ColumnViewHolder(view) {
        private val icon: ImageView? = view?.findViewById(R.id.icon_status)

        override fun bindRow(tableRow: TableRow?) {
            // Throws for rows that are not PortfolioRow.
            val row = tableRow as PortfolioRow
            icon?.let {
                var visibility = false
                // With the feature off, the icon stays hidden for every row.
                if (ControlRegistry.getInstance().features().statusIconsEnabled()) {
                    val p = row.getPosition()
                    visibility = p != null && !p.isClosed()
                }
                it.visibility = if (visibility) View.VISIBLE else View.GONE
            }
            // highlighted carries the column's withIcon value: true gives the options_icon
            // background and false the stock_icon one, and the background is set even while the
            // icon is hidden.
            icon?.setBackgroundResource(if (highlighted) R.drawable.options_icon else R.drawable.stock_icon)
        }
    }
}
