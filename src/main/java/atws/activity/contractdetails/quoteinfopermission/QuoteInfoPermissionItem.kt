/*
 * Immutable value describing one quote or info permission row: icon sources (server icon id, badge
 * icon id, local resource id), title and its color attribute, description, FAQ tag, clickability
 * and an optional tooltip. It reports the QUOTE_INFO_PERMISSION item type through
 * IQuoteInfoPermissionItem. Each property is exposed both as a JVM field and as a getter, and
 * equality covers all ten properties.
 */
package atws.activity.contractdetails.quoteinfopermission

import text.DisplayText

class QuoteInfoPermissionItem(
    @JvmField val itemId: String,
    @JvmField val serverIconId: String?,
    @JvmField val badgeServerIconId: String?,
    @JvmField val iconResId: Int?,
    @JvmField val title: DisplayText?,
    @JvmField val titleColorAttr: Int,
    @JvmField val description: DisplayText?,
    @JvmField val faqTag: String?,
    @JvmField val isClickable: Boolean,
    @JvmField val tooltip: String? = null
) : IQuoteInfoPermissionItem {

    /**
     * The id is itemId alone, but equals compares every property, so two items sharing an id that
     * differ in, say, tooltip are not equal.
     */
    override fun getId(): String = itemId
    override fun getItemType(): IQuoteInfoPermissionItem.ItemType = IQuoteInfoPermissionItem.ItemType.QUOTE_INFO_PERMISSION
    fun getServerIconId(): String? = serverIconId
    fun getBadgeServerIconId(): String? = badgeServerIconId
    fun getIconResId(): Int? = iconResId
    fun getTitle(): DisplayText? = title
    fun getTitleColorAttr(): Int = titleColorAttr
    fun getDescription(): DisplayText? = description
    fun getFaqTag(): String? = faqTag
    fun isClickable(): Boolean = isClickable
    fun getTooltip(): String? = tooltip

    override fun toString(): String {
        return "QuoteInfoPermissionItem(id=$itemId, serverIconId=$serverIconId, badgeServerIconId=$badgeServerIconId, iconResId=$iconResId, title=$title, titleColorAttr=$titleColorAttr, description=$description, faqTag=$faqTag, isClickable=$isClickable, tooltip=$tooltip)"
    }

    /**
     * A null property matches only a null property on the other item, because Kotlin == on
     * nullable values treats two nulls as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QuoteInfoPermissionItem) return false
        return (itemId == other.itemId &&
                serverIconId == other.serverIconId &&
                badgeServerIconId == other.badgeServerIconId &&
                iconResId == other.iconResId &&
                title == other.title &&
                titleColorAttr == other.titleColorAttr &&
                description == other.description &&
                faqTag == other.faqTag &&
                isClickable == other.isClickable &&
                tooltip == other.tooltip)
    }

    /**
     * Hashes the same ten properties that equals checks, in the same order, using multiplier 31
     * and 0 for each null, so equal items hash alike. titleColorAttr is added as its raw Int and
     * isClickable goes through Boolean.hashCode.
     */
    override fun hashCode(): Int {
        var result = itemId.hashCode()
        result = 31 * result + (serverIconId?.hashCode() ?: 0)
        result = 31 * result + (badgeServerIconId?.hashCode() ?: 0)
        result = 31 * result + (iconResId?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + titleColorAttr
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (faqTag?.hashCode() ?: 0)
        result = 31 * result + isClickable.hashCode()
        result = 31 * result + (tooltip?.hashCode() ?: 0)
        return result
    }
}
