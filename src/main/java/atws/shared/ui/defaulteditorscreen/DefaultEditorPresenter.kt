/*
 * Presents groups of editor rows as one flat list, `items`, built group by group in the order
 * given to setGroups: each group's header row, then its items if the group is expanded. Every edit
 * changes the group's own list and the matching flat row together, then tells the attached view
 * the exact position that changed. Calls that need a view are queued in PendingEvents while no
 * view is attached and replayed by attachFragmentLogic. Expanded states come from
 * UserPersistentStorage when a group is built and are written back by saveGroupStates. setGroups
 * must run before any position-based callback, since those look up groups with `!!`.
 */
package atws.shared.ui.defaulteditorscreen

import atws.shared.persistent.UserPersistentStorage
import utils.DragCallback
import utils.ViewInflater

class DefaultEditorPresenter(
    private val beforeRemoveCallback: ((IDefaultEditorItem) -> Boolean)? = null,
    private val beforeMoveCallback: ((IDefaultEditorItem) -> Boolean)? = null,
) : DefaultEditorScreenLogic, DefaultEditorAdapter.DefaultEditorAdapterListener {

    override var items = mutableListOf<IDefaultEditorItem>()

    private var fragmentLogic: DefaultEditorScreenView? = null
    private var groupsById: Map<String, EditorGroup> = emptyMap()
    private var lastRemoved: LastRemovedInfo? = null
    private val pendingEvents = PendingEvents()

    /**
     * Searches the groups in map order and returns the first match, or null if no group indexes
     * the id.
     */
    fun findItem(itemId: String): IDefaultEditorItem? = groupsById.values.firstNotNullOfOrNull { group ->
        group.indexOf(itemId)?.let { group.items[it] }
    }

    fun setGroups(editorGroups: List<EditorGroup>) {
        groupsById = editorGroups.associateBy { it.groupId }
        rebuildItemList()
        fragmentLogic?.notifyDataSetChanged()
    }

    fun moveItemToGroup(itemId: String, groupId: String, checkBeforeMove: Boolean) {
        val group = groupsById[groupId]!!
        val itemIndex = group.indexOf(itemId) ?: return
        val item = group.items[itemIndex]
        // A callback that returns true vetoes the move, and nothing changes.
        if (checkBeforeMove && beforeMoveCallback?.invoke(item) == true) {
            return
        }
        // Both the source and the target group must have a moveTarget; a missing one throws.
        val target = group.moveTarget!!
        val targetGroup = requireNotNull(groupsById[target.targetGroupId])

        var sourceHeaderIndex = -1
        var targetHeaderIndex = -1
        for (index in items.indices) {
            val currentItem = items[index]
            if (currentItem.itemType == IDefaultEditorItem.ItemType.GROUP_HEADER_ITEM) {
                if (currentItem.groupId == group.groupId) sourceHeaderIndex = index
                if (currentItem.groupId == targetGroup.groupId) targetHeaderIndex = index
                if (sourceHeaderIndex != -1 && targetHeaderIndex != -1) break
            }
        }
        check(sourceHeaderIndex != -1 && targetHeaderIndex != -1) { "Headers must be present for the groups" }

        // Only DualGroupEditorItem rows can be moved; any other item type throws here.
        val itemForMove = item as DualGroupEditorItem
        // The target group's own callback may replace the copied item; with no callback the copy
        // is used as it is.
        val newGroupItem = itemForMove.copy(groupId = targetGroup.groupId).let { result ->
            targetGroup.moveTarget!!.callback?.invoke(result) ?: result
        }

        // The row's flat position is its header plus one plus its group index, or -1 when the
        // group is collapsed and the row is not shown.
        val itemIndexInList = if (group.isExpanded) sourceHeaderIndex + 1 + itemIndex else -1
        group.removeItem(itemForMove.id)
        if (itemIndexInList != -1) {
            items.removeAt(itemIndexInList)
            fragmentLogic?.onItemRemoved(itemIndexInList)
        }

        // A target group above the source gets the item at its end, otherwise at its start
        var newSourceIndex = 0
        if (sourceHeaderIndex > targetHeaderIndex) {
            newSourceIndex = targetGroup.items.count()
        }

        // Example with the target below: the source header is at 0 and its expanded row at 2 is
        // removed, so the target header moves from 4 to 3 and its first item slot is 4. If the
        // source is collapsed, nothing shifts and the slot is 5. With the target above: header 0
        // and two items, so the slot after them is 0+1+2=3.
        var newTargetIndex = targetHeaderIndex
        if (targetGroup.isExpanded) {
            if (sourceHeaderIndex > targetHeaderIndex) {
                newTargetIndex++
                newTargetIndex += targetGroup.items.size
            } else {
                // A removed row above shifts the target header up by one
                if (itemIndexInList == -1) {
                    newTargetIndex++
                }
            }
        } else {
            newTargetIndex = -1
        }
        targetGroup.insertItem(newGroupItem, newSourceIndex)
        if (newTargetIndex != -1) {
            items.add(newTargetIndex, newGroupItem)
            fragmentLogic?.onItemInserted(newTargetIndex)
        }
    }

    override fun attachFragmentLogic(view: DefaultEditorScreenView) {
        fragmentLogic = view
        // Queued events run in the order they were queued, against the new view.
        pendingEvents.flushPending(view)
    }

    override fun detachFragmentLogic() {
        fragmentLogic = null
    }

    override fun undoLastRemoval() {
        val removed = lastRemoved
        if (removed != null) {
            // The flat list is rebuilt rather than patched, so the restored row's position is read
            // back from it. insertItem clamps a stale group position.
            val group = groupsById[removed.item.groupId] ?: return
            group.insertItem(removed.item, removed.positionInGroup)
            rebuildItemList()
            val index = items.indexOfFirst { it.id == removed.item.id }
            fragmentLogic?.onItemInserted(index)
            pendingEvents.runOrDefer { it.scrollToItem(index) }
        }
        // Cleared in every case, so only the latest removal can be undone, and only once.
        lastRemoved = null
    }

    override fun saveGroupStates() {
        // Without storage, expanded states are not saved.
        val storageApi = UserPersistentStorage.instance ?: return
        groupsById.values.forEach { group ->
            storageApi.setDefaultEditorGroupExpanded(group.groupId, group.isExpanded)
        }
    }

    private fun rebuildItemList() {
        val result = mutableListOf<IDefaultEditorItem>()
        groupsById.values.forEach { group ->
            result.addAll(group.buildItemList())
        }
        // Replaces the list object, so any reference to the old list stops tracking changes.
        items = result
    }

    override fun onRemoveItemAt(position: Int) {
        val item = items[position]
        // Moves the row into its group's move target, subject to the move veto, instead of
        // deleting it.
        moveItemToGroup(item.id, item.groupId, true)
    }

    fun removeItem(
        itemId: String,
        groupId: String,
        position: Int?,
        checkBeforeRemove: Boolean,
        recordLastRemoval: Boolean,
    ) {
        val group = groupsById[groupId]!!
        val itemIndex = group.indexOf(itemId) ?: return
        val item = group.items[itemIndex]
        if (checkBeforeRemove && beforeRemoveCallback?.invoke(item) == true) {
            return
        }
        if (!group.removeItem(item.id)) {
            return
        }

        // A caller-supplied position is trusted as is. Otherwise the row is searched for only when
        // the group is expanded, since a collapsed group shows no rows.
        val index = position ?: (if (group.isExpanded) items.indexOfFirst { it.id == itemId } else -1)
        if (index != -1) {
            items.removeAt(index)
            fragmentLogic?.onItemRemoved(index)
        }
        if (recordLastRemoval) {
            // itemIndex is the position in the group before removal, which undo uses to put the
            // item back.
            lastRemoved = LastRemovedInfo(itemIndex, item)
            val name = item.displayLabel ?: ""
            pendingEvents.runOrDefer { it.showUndoSnackbar(name) }
        }
    }

    /**
     * Returns the group's live mutable list, not a copy.
     */
    fun getGroupItems(groupId: String) = groupsById[groupId]!!.items

    override fun canSwipe(position: Int): Boolean {
        val item = items[position]
        // Only editable rows in deletable groups can be swiped.
        if (!item.itemType.isEditable()) return false
        val group = groupsById[item.groupId]!!
        return group.deletable
    }

    override fun onRemoveClicked(position: Int) {
        removeItemAtPosition(position)
    }

    override fun onSwiped(position: Int) {
        removeItemAtPosition(position)
    }

    private fun removeItemAtPosition(position: Int) {
        val item = items[position]
        removeItem(item.id, item.groupId, position, true, true)
    }

    override fun isLastInGroup(position: Int): Boolean {
        val item = items[position]
        return groupsById[item.groupId]!!.isLastItem(item.id)
    }

    override fun onMove(from: Int, to: Int): Boolean {
        if (from !in items.indices || to !in items.indices) return false
        val fromItem = items[from]
        val toItem = items[to]
        if (!fromItem.itemType.isEditable() || !toItem.itemType.isEditable()) return false
        // Rows can only be reordered within one group; a drag across a header or into another
        // group is refused.
        if (fromItem.groupId != toItem.groupId) return false
        val group = groupsById[fromItem.groupId]!!
        if (!group.swapItems(fromItem.id, toItem.id)) {
            return false
        }
        // The flat list changes only after the group swap succeeds, which keeps both orders the
        // same.
        ViewInflater.swap(items, from, to)
        fragmentLogic?.onItemMoved(from, to)
        return true
    }

    override fun canDrop(position: Int) = canMove(position)

    override fun canDrag(position: Int) = canMove(position)

    private fun canMove(position: Int): Boolean {
        val item = items[position]
        if (!item.itemType.isEditable()) return false
        val group = groupsById[item.groupId]!!
        return group.movable
    }

    /**
     * Requires the group to have a moveTarget and returns its targetPosition.
     */
    override fun getDrawableResId(groupId: String) = groupsById[groupId]!!.moveTarget!!.targetPosition

    override fun onDragStateChanged(dragging: Boolean) {
        // Uses the DefaultEditorAdapterListener implementation and adds no behavior.
        super<DefaultEditorAdapter.DefaultEditorAdapterListener>.onDragStateChanged(dragging)
    }

    private data class LastRemovedInfo(
        val positionInGroup: Int,
        val item: IDefaultEditorItem,
    )

    /**
     * Holds one group's items in its own mutable copy, plus an id-to-position index. Insert and
     * remove rebuild the index, and swap updates its two entries.
     */
    class EditorGroup(
        val groupId: String,
        items: List<IDefaultEditorItem>,
        val header: GroupHeaderItem?,
        val movable: Boolean,
        val deletable: Boolean,
        val moveTarget: MoveTarget?,
    ) {

        val items = items.toMutableList()
        private val indexById = mutableMapOf<String, Int>()

        class MoveTarget(
            val targetGroupId: String,
            val targetPosition: Int,
            val callback: ((IDefaultEditorItem) -> IDefaultEditorItem)?,
        )

        /**
         * Defaults to expanded when no storage is available.
         */
        var isExpanded = UserPersistentStorage.instance?.isDefaultEditorGroupExpanded(groupId) ?: true

        init {
            reindex()
        }

        fun insertItem(item: IDefaultEditorItem, index: Int) {
            // Out-of-range positions are clamped; for example, index 10 in a three-item group
            // appends at 3.
            val insertIndex = index.coerceIn(0, items.size)
            indexById[item.id] = insertIndex
            items.add(insertIndex, item)
            reindex()
        }

        fun buildItemList(): List<IDefaultEditorItem> {
            val result = mutableListOf<IDefaultEditorItem>()
            // A group without a header adds no header row, and moveItemToGroup and toggleExpanded
            // then fail their header checks.
            header?.let { result.add(it) }
            if (isExpanded) {
                result.addAll(items)
            }

            return result
        }

        fun indexOf(itemId: String): Int? = indexById[itemId]

        fun isLastItem(itemId: String): Boolean {
            // Unknown ids are never the last item.
            val itemIndex = indexById[itemId] ?: return false
            return itemIndex == items.size - 1
        }

        fun swapItems(fromItemId: String, toItemId: String): Boolean {
            val fromIndex = indexById[fromItemId] ?: return false
            val toIndex = indexById[toItemId] ?: return false
            val fromItem = items[fromIndex]
            val toItem = items[toIndex]
            items[fromIndex] = toItem
            items[toIndex] = fromItem
            indexById[fromItemId] = toIndex
            indexById[toItemId] = fromIndex
            return true
        }

        fun removeItem(itemId: String): Boolean {
            val index = indexById.remove(itemId) ?: return false
            items.removeAt(index)
            reindex()
            return true
        }

        /**
         * With duplicate ids, the later position wins.
         */
        private fun reindex() {
            indexById.clear()
            items.forEachIndexed { index, item ->
                indexById[item.id] = index
            }
        }
    }

    /**
     * Inner class, so it reads the presenter's current fragmentLogic each time it is called.
     */
    inner class PendingEvents {
        private val pendingList = mutableListOf<(DefaultEditorScreenView) -> Unit>()

        fun runOrDefer(event: (DefaultEditorScreenView) -> Unit) {
            fragmentLogic.let {
                if (it == null) {
                    pendingList.add(event)
                } else {
                    event(it)
                }
            }
        }

        fun flushPending(view: DefaultEditorScreenView) {
            pendingList.forEach { event ->
                event(view)
            }
            // Cleared after replay, so each event runs only once.
            pendingList.clear()
        }
    }

    override fun isGroupExpanded(position: Int): Boolean {
        val item = items[position]
        val group = groupsById[item.groupId]!!
        return group.isExpanded
    }

    override fun toggleExpanded(position: Int) {
        val item = items[position]
        val group = groupsById[item.groupId]!!
        val wasExpanded = group.isExpanded
        group.isExpanded = !group.isExpanded
        val headerIndex = items.indexOfFirst {
            it.groupId == group.groupId && it.itemType == IDefaultEditorItem.ItemType.GROUP_HEADER_ITEM
        }
        check(headerIndex != -1) { "Clicked header must be present" }

        val groupItems = group.items
        // An empty group shows the same rows in both states, so only the flag changes and the view
        // is not notified.
        if (groupItems.isEmpty()) {
            return
        }

        // The flat list must be rebuilt before the view is told about the changed range.
        rebuildItemList()
        // Item rows start just below the header. For example, with the header at 5 and three
        // items, rows 6 to 8 are removed or inserted.
        val insertedIndex = headerIndex + 1
        if (wasExpanded) {
            fragmentLogic?.onRangeRemoved(insertedIndex, groupItems.size)
        } else {
            fragmentLogic?.onRangeInserted(insertedIndex, groupItems.size)
            // On expand, a single item is scrolled to; otherwise the second inserted row (7 in the
            // example) is highlighted.
            if (groupItems.size == 1) {
                pendingEvents.runOrDefer { it.scrollToItem(insertedIndex) }
            } else {
                pendingEvents.runOrDefer { it.highlightItem(insertedIndex + 1) }
            }
        }
    }

    /**
     * Removability follows the group's movable flag, and tapping follows the deletable rule in
     * canSwipe.
     */
    override fun isRemovable(position: Int) = canMove(position)

    override fun tapPermitted(position: Int) = canSwipe(position)

    override fun onItemTapped(position: Int) {
        // A tap removes the row and offers undo, the same as a swipe.
        removeItemAtPosition(position)
    }
}
