/*
 * Name-editor row data: the current name, its character limit and whether the blank-name error
 * shows.
 */
package atws.activity.screenersv2.savedscreeners.modify

data class ScreenerNameEditorItem(
    override val id: String,
    var name: String,
    val maxLength: Int,
    var isBlankInputError: Boolean
) : IModifyScreenerItem {
    override val itemType: IModifyScreenerItem.ItemType
        get() = IModifyScreenerItem.ItemType.SCREENER_NAME_EDITOR
}
