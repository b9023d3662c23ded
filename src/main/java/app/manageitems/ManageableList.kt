/*
 * Holds the visible and available item groups of a manageable list with their optional headers and
 * reset item, and flattens them into one display list. The visible group range is supplied from
 * outside and is not recomputed here when the groups change.
 */
package app.manageitems

import atws.shared.ui.manageitems.HeaderItem
import atws.shared.ui.manageitems.ManageableItem
import atws.shared.ui.manageitems.ResetToDefaultItem
import kotlin.ranges.IntRange

class ManageableList(
        var visibleItems: MutableList<ManageableItem>,
        var availableItems: MutableList<ManageableItem>,
        var visibleHeaderItem: HeaderItem?,
        var availableHeaderItem: HeaderItem?,
        var resetToDefaultItem: ResetToDefaultItem?,
        var visibleGroupIntRange: IntRange
) {
    /**
     * The order is visible header, visible items, available header, available items, reset item;
     * each header appears only when its group is non-empty, and the reset item only when either
     * group is. Example: two visible items and none available give [visible header, v1, v2,
     * reset].
     */
    fun getAllItems(): List<Any> {
        return mutableListOf<Any>().also {
            if (visibleHeaderItem != null && visibleItems.isNotEmpty()) {
                it.add(visibleHeaderItem!!)
            }
            it.addAll(visibleItems)

            if (availableHeaderItem != null && availableItems.isNotEmpty()) {
                it.add(availableHeaderItem!!)
            }
            it.addAll(availableItems)

            if (resetToDefaultItem != null && (availableItems.isNotEmpty() || visibleItems.isNotEmpty())) {
                it.add(resetToDefaultItem!!)
            }
        }
    }

    /**
     * Takes over newList's list and item references instead of copying elements, so later changes
     * made through either object are seen by both.
     */
    internal fun copyFrom(newList: ManageableList) {
        visibleItems = newList.visibleItems
        availableItems = newList.availableItems
        visibleHeaderItem = newList.visibleHeaderItem
        availableHeaderItem = newList.availableHeaderItem
        resetToDefaultItem = newList.resetToDefaultItem
        visibleGroupIntRange = newList.visibleGroupIntRange
    }

    /**
     * Equality and the hash cover all six properties, including the mutable lists, so the hash
     * changes whenever an item is added or removed; an instance must not be mutated while it is a
     * key in a hashed collection.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ManageableList) return false

        if (visibleItems != other.visibleItems) return false
        if (availableItems != other.availableItems) return false
        if (visibleHeaderItem != other.visibleHeaderItem) return false
        if (availableHeaderItem != other.availableHeaderItem) return false
        if (resetToDefaultItem != other.resetToDefaultItem) return false
        if (visibleGroupIntRange != other.visibleGroupIntRange) return false

        return true
    }

    override fun hashCode(): Int {
        var result = visibleItems.hashCode()
        result = 31 * result + availableItems.hashCode()
        result = 31 * result + (visibleHeaderItem?.hashCode() ?: 0)
        result = 31 * result + (availableHeaderItem?.hashCode() ?: 0)
        result = 31 * result + (resetToDefaultItem?.hashCode() ?: 0)
        result = 31 * result + visibleGroupIntRange.hashCode()
        return result
    }

    override fun toString(): String {
        return "ManageableList(visibleItems=$visibleItems, " +
                "availableItems=$availableItems, " +
                "visibleHeaderItem=$visibleHeaderItem, " +
                "availableHeaderItem=$availableHeaderItem, " +
                "resetToDefaultItem=$resetToDefaultItem, " +
                "visibleGroupIntRange=$visibleGroupIntRange)"
    }
}
