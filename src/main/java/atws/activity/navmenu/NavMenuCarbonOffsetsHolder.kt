/*
 * Binds a carbon-offsets menu row, choosing between a plain title and a title with the offset
 * tonnage plus a subtitle.
 */
package atws.activity.navmenu

import atws.app.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.navmenu.CarbonOffsetsMenuItem
import atws.shared.ui.HolderAdapter
import resources.ResourceStrings
import utils.NumberUtils
import java.util.Calendar

class NavMenuCarbonOffsetsHolder(inflater: LayoutInflater, parent: ViewGroup, adapter: HolderAdapter) : NavMenuItemsAdapter.BasicImpactViewHolder(inflater, parent, adapter, R.layout.nav_menu_item_with_dots_from_bottom) {

    override fun bind(item: NavMenuItem?) {
        bindItem(item)
    }

    override fun bindItem(item: NavMenuItem?) {
        super.bindItem(item)

        // The cast throws ClassCastException for any other item type, so this holder must be bound
        // only to CarbonOffsetsMenuItem rows.
        item as CarbonOffsetsMenuItem
        if (item.hasValidOffset()) {
            titleView().setText(R.string.CARBON_OFFSETS)
            subtitleView().text = null
            subtitleView().visibility = View.GONE
        } else {
            // Tons go through the shared number format, and the subtitle is filled with the
            // current calendar year from the device clock; both branches set text and visibility,
            // so a row rebound from the other case keeps no leftover subtitle.
            titleView().text = ResourceStrings.getFormattedString(R.string.CARBON_OFFSETS_TONS, NumberUtils.createFormat().format(item.getOffsetData()?.tons()))

            subtitleView().text = ResourceStrings.getFormattedString(R.string.CARBON_OFFSETS_MEASURED_IN, Calendar.getInstance().get(Calendar.YEAR).toString())
            subtitleView().visibility = View.VISIBLE
        }
    }
}
