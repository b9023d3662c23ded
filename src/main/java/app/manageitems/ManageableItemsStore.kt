/*
 * Holds a user-editable list of items split into visible and available groups, backed by a
 * ManageableItemConfig stored under storageKey. The list is built from storage once in the
 * constructor and refreshed in place by reload, so anyone holding list sees the new contents; save
 * writes the current order back. Subclasses supply labels, checked states and a visibility map;
 * ids the map hides are left out of the list but appended again on save. The companion converts
 * configs to and from JSON.
 */
package app.manageitems

import app.ids.StringIds
import atws.shared.persistent.UserPersistentStorage
import atws.shared.ui.manageitems.HeaderItem
import atws.shared.ui.manageitems.ManageableItem
import atws.shared.ui.manageitems.ManageableItemConfig
import atws.shared.ui.manageitems.ResetToDefaultItem
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import resources.ResourceStrings
import utils.Logger

abstract class ManageableItemsStore(val storageKey: String) {

    val list: ManageableList

    /**
     * Ids from the saved visible group that the visibility map hides; save appends them after the
     * shown visible items.
     */
    var visibleIds = emptyList<String>()
        private set

    /**
     * The same for ids hidden from the saved available group.
     */
    var availableIds = emptyList<String>()
        private set

    protected abstract fun getLabelMap(): Map<String, String>

    protected abstract fun getCheckedMap(): Map<String, Boolean>

    protected abstract fun getVisibilityMap(): Map<String, Boolean>

    abstract fun getVisibleLimit(): Int

    abstract fun getTitle(): String

    abstract fun resetDefaults()

    /**
     * loadList runs here, during construction, so any subclass overrides it calls must not rely on
     * the subclass's own properties, which are not yet initialized at this point.
     */
    init {
        list = loadList()
    }

    fun reload() {
        resetDefaults()
        // resetDefaults runs before loading, so whatever it changes is what gets read; the result
        // is copied into the existing list object rather than replacing it.
        val newList = loadList()
        list.copyFrom(newList)
    }

    fun save() {
        val tws = UserPersistentStorage.getStorageApi()
        // Nothing is written when storage is unavailable. Example: shown visible [a, b] with
        // hidden visible [c] saves visible [a, b, c].
        tws?.putItemConfig(storageKey, ManageableItemConfig(list.visibleItems.map { it.id } + visibleIds, list.availableItems.map { it.id } + availableIds))
    }

    private fun loadList(): ManageableList {
        val tws = UserPersistentStorage.getStorageApi()

        if (tws == null) {
            return buildList(emptyList(), emptyList())
        }

        // Without storage or a saved config the list has no items but still carries its headers
        // and the reset item.
        val state = tws.getItemConfig(storageKey) ?: return buildList(emptyList(), emptyList())

        val labelsMap = getLabelMap()
        val visibilityMap = getVisibilityMap()
        val checksMap = getCheckedMap()

        var presetVisible = state.visibleItems().map {
            // Missing labels become empty strings and missing checked states false; the third
            // argument is true here and false for the available group below.
            ManageableItem(it, labelsMap[it] ?: "", true, checksMap[it] ?: false)
        }

        var presetAvailable = state.availableItems().map {
            ManageableItem(it, labelsMap[it] ?: "", false, checksMap[it] ?: false)
        }

        // Hidden items are left out of the list but their ids are kept so that save() writes them back
        if (visibilityMap.isNotEmpty()) {
            visibleIds = presetVisible.filter { !isItemVisible(visibilityMap, it) }.map { it.id }
            availableIds = presetAvailable.filter { !isItemVisible(visibilityMap, it) }.map { it.id }

            presetVisible = presetVisible.filter { isItemVisible(visibilityMap, it) }
            presetAvailable = presetAvailable.filter { isItemVisible(visibilityMap, it) }
        }

        return buildList(presetVisible, presetAvailable)
    }

    open fun createVisibleHeader(): HeaderItem? {
        return HeaderItem("visible", getVisibleHeaderText())
    }

    open fun createAvailableHeader(): HeaderItem? {
        return HeaderItem("available", getAvailableHeaderText())
    }

    open fun createResetItem(): ResetToDefaultItem? {
        return ResetToDefaultItem("reset")
    }

    private fun buildList(visibleItems: List<ManageableItem>, availableItems: List<ManageableItem>): ManageableList {
        val mutableVisibleItems = visibleItems.toMutableList()
        val mutableAvailableItems = availableItems.toMutableList()

        val visibleGroupRange = computeVisibleRange(visibleItems)

        return ManageableList(
            visibleItems = mutableVisibleItems,
            availableItems = mutableAvailableItems,
            visibleHeaderItem = createVisibleHeader(),
            availableHeaderItem = createAvailableHeader(),
            resetToDefaultItem = createResetItem(),
            visibleGroupIntRange = visibleGroupRange
        )
    }

    protected open fun getVisibleHeaderText() = ResourceStrings.getString(StringIds.mtl_visible)

    protected open fun getAvailableHeaderText() = ResourceStrings.getString(StringIds.available)

    /**
     * Returns the range of list indexes taken by the visible items,
     * shifted past the visible header when there is one.
     */
    fun computeVisibleRange(visibleItems: List<ManageableItem>): IntRange {
        return if (visibleItems.isNotEmpty()) {
            val hasLimitHeader = createVisibleHeader() != null
            // Example: three visible items give 1..3 with a header and 0..2 without one.
            IntRange(if (hasLimitHeader) 1 else 0, if (hasLimitHeader) visibleItems.size else visibleItems.size - 1)
        } else {
            IntRange.EMPTY
        }
    }

    companion object ConfigSerializer {
        @JvmStatic
        fun parseConfig(json: String): ManageableItemConfig {
            // Malformed JSON is logged and, like a null result, yields an empty config instead of
            // an exception.
            return try {
                GsonBuilder().create().fromJson(json, ManageableItemConfig::class.java)
            } catch (e: JsonSyntaxException) {
                Logger.warning("Failed to parse ManageableItemConfig from json.")
                null
            } ?: ManageableItemConfig(emptyList(), emptyList())
        }

        @JvmStatic
        fun serializeConfig(config: ManageableItemConfig): String {
            return GsonBuilder().create().toJson(config)
        }

        fun isItemVisible(visibilityMap: Map<String, Boolean>, item: ManageableItem): Boolean {
            // Ids missing from the map count as visible; a listed id is visible only when it maps
            // to true. Example: the map {a=false} hides a and keeps b.
            return visibilityMap.containsKey(item.id).not() || visibilityMap[item.id] == true
        }
    }
}
