package atws.activity.navmenu

import app.navmenu.MenuItemHolder
import atws.app.R

/**
 * The drawer's second-factor entry (the TWS and the impact menu's): the actions its row offers for the device's current authentication state (the
 * first on the main button, the second, when there is one, beside it) and the page its text links to.
 */
open class MenuItemTwoFactorHolder(
    name: String?, title: String?, iconResId: Int?,
    private val primaryAction: Action?, private val secondaryAction: Action? = null, private val url: String? = null
) : MenuItemHolder(name, title, iconResId, null, null, null, null, name, null, null) {

    /** What a button of the row does, with its label. */
    enum class Action(val textResId: Int) {
        ACTIVATE_VIA_SID(R.string.TWO_FACTOR_ACTIVATE),
        ADD_USER(R.string.TWO_FACTOR_ADD_USER),
        GENERATE_CODE(R.string.TWO_FACTOR_GENERATE_CODE),
        RECOVER_COMMON(R.string.TWO_FACTOR_RECOVER),
        RECOVER_UUID(R.string.TWO_FACTOR_RECOVER)
    }

    fun primaryAction(): Action? = primaryAction

    fun secondaryAction(): Action? = secondaryAction

    fun url(): String? = url
}
