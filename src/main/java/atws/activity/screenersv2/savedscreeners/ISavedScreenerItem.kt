package atws.activity.screenersv2.savedscreeners

import selvetro.ScreenerType

/** One row of the saved screeners' list; its item type's id is the row's view type. */
interface ISavedScreenerItem {
    val id: String

    fun getItemType(): ItemType

    enum class ItemType(val id: Int) {
        SAVED_SCREENER(0)
    }
}

/** A saved screener as the list shows it: its id, the name the user gave it, and its kind. */
data class UISavedScreener(
    override val id: String,
    val name: String,
    val type: ScreenerType
) : ISavedScreenerItem {
    override fun getItemType(): ISavedScreenerItem.ItemType = ISavedScreenerItem.ItemType.SAVED_SCREENER
}
