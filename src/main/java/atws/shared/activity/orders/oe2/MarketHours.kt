/*
 * Lists the trading sessions, each with a stable id, a display name, a description resource and a
 * sort position. Display names are resolved once, when the enum is first loaded, while
 * descriptions stay resource ids to be resolved later.
 */
package atws.shared.activity.orders.oe2

import androidx.annotation.StringRes
import app.ids.StringIds
import resources.ResourceStrings

enum class MarketHours(val id: String, val displayName: String, @StringRes val description: Int, val sortingOrder: Int) {
    REGULAR("regular", ResourceStrings.getString(StringIds.market_hours_regular), StringIds.market_hours_regular_description, 0),
    EXTENDED("extended", ResourceStrings.getString(StringIds.market_hours_extended), StringIds.market_hours_extended_description, 1),
    OVERNIGHT("overnight", ResourceStrings.getString(StringIds.market_hours_overnight), StringIds.market_hours_overnight_description, 2);

    companion object {
        @JvmStatic
        fun getById(id: String) = values().first { it.id == id }
    }
}
