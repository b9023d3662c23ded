/*
 * A menu entry for third-party merchants that carries an array of cards; its name and description
 * come from string resources.
 */
package atws.activity.navmenu

import atws.app.R
import resources.ResourceStrings
import app.lorvavia.merchant.Card

class NavMenuCardsItem(private val cards: Array<Card>) : NavMenuItemData(ResourceStrings.getString(R.string.THIRD_PARTY_MERCHANTS), ResourceStrings.getString(R.string.THIRD_PARTY_MERCHANTS_DESCRIPTION)) {
    fun getCards(): Array<out Card> {
        return cards
    }
}
