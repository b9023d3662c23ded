/*
 * A two-factor menu child whose default subtitle is a fixed help page address.
 */
package atws.activity.navmenu

import android.content.Context

class TwoFactorHelpLink(context: Context, twoFactorHolderProvider: MenuItemTwoFactorHolder) : TwoFactorMenuItem(context, twoFactorHolderProvider) {
    override fun getDefaultSubtitle(): String {
        return "https://help.example/node/3237"
    }
}
