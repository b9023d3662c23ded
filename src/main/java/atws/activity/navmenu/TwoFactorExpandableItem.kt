/*
 * An expandable two-factor menu section whose only child is a help link built from the same
 * holder; the child list is created once per instance.
 */
package atws.activity.navmenu

import android.content.Context

class TwoFactorExpandableItem(holder: MenuItemTwoFactorHolder, context: Context) : ExpandableMenuItem(NavMenuItem.Type.EXPANDABLE, holder) {
    private val children = listOf(TwoFactorHelpLink(context, holder))

    override fun getChildren(): List<TwoFactorMenuItem> {
        return children
    }

    override fun getChildCount(): Int {
        return children.size
    }
}
