package atws.activity.navmenu

import android.content.Context
import android.content.res.ColorStateList

/**
 * A second-factor row of the drawer (TWO_FACTOR_TWS): the entry's text (or the default subtitle), its icon and the
 * labels of its action buttons; 0 for a button the entry has no action for.
 */
open class TwoFactorMenuItem(private val context: Context, private val holder: MenuItemTwoFactorHolder) : NavMenuItem {

    override fun getType(): NavMenuItem.Type = NavMenuItem.Type.TWO_FACTOR_TWS

    fun holder(): MenuItemTwoFactorHolder = holder

    /** The row's own text, shown instead of the entry's title (none here). */
    open fun getDefaultSubtitle(): String? = null

    fun text(): CharSequence? = getDefaultSubtitle() ?: holder.title()

    /** The page the text's link opens: the entry's, else the default subtitle when that is an address. */
    fun url(): String? = holder.url() ?: getDefaultSubtitle()?.takeIf { it.startsWith("http") }

    fun iconRes(): Int = holder.iconRes() ?: 0

    /** The icon keeps its own colours. */
    fun iconTint(): ColorStateList? = null

    fun primaryActionText(): Int = holder.primaryAction()?.textResId ?: 0

    fun secondaryActionText(): Int = holder.secondaryAction()?.textResId ?: 0
}
