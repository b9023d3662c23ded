/*
 * Drives a watchlist management screen with two editor groups: quote pages stored on the device,
 * and server watchlists that are not yet on the device. Each load merges the server list from
 * WatchlistInteractor with the local pages, keying local pages by cloud id so that server entries
 * already present are left out of the second group. Removing, importing, toggling device
 * visibility and saving the reordered tabs each run asynchronously, then return to the UI thread
 * before updating the maps, the editor and the published states. The busy flags work as one lock:
 * while any is set, new actions return at once, and a reload request waits in pendingReload until
 * maybeReload finds every flag clear.
 */
package atws.activity.quotes.managewatchlist

import atws.activity.base.ActivityCallbacks
import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr
import atws.shared.persistent.UserPersistentStorage
import atws.shared.persistent.WatchlistItem
import atws.shared.ui.defaulteditorscreen.DefaultEditorPresenter
import atws.shared.ui.defaulteditorscreen.DualGroupEditorItem
import atws.shared.ui.defaulteditorscreen.GroupHeaderItem
import atws.shared.ui.defaulteditorscreen.IDefaultEditorItem
import atws.shared.util.BaseUIUtil
import app.watchlist.manage.WatchlistInteractor
import rest.EmptyResult as RemovalResult
import resources.ResourceStrings
import state.MutableState
import state.ReadableState
import state.StateFlows
import matching.ContractMatcher
import app.attrs.SubscriptionManager
import upload.UploadResult
import utils.ResultCallback
import watchlist.WatchlistListResponse
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

class ManageWatchlistSubscription(key: BaseSubscription.SubscriptionKey) : ActionHelper(key) {
    /**
     * True from the start of loadPages until its result or error has been handled on the UI
     * thread.
     */
    private val pagesLoading: MutableState<Boolean> = StateFlows.create(false)
    /**
     * Cleared at the start of each loadPages and set after a failed load; while it is set, actions
     * are refused and saveReorderedTabs leaves without saving.
     */
    private val reorderingPending: MutableState<Boolean> = StateFlows.create(false)
    private val removingPending: MutableState<Boolean> = StateFlows.create(false)
    private val togglingPending: MutableState<Boolean> = StateFlows.create(false)
    private val selectedItem: MutableState<NamedItem?> = StateFlows.create(null)
    private val errorMessage: MutableState<TextItem?> = StateFlows.create(null)
    /**
     * Cloud ids of local pages; any server watchlist whose id is in this set is left out of the
     * second group.
     */
    private lateinit var localSyncedIds: HashSet<String>
    /**
     * Local pages in storage order, keyed by cloud id or by a random key; these keys are the
     * editor ids of the device group's items.
     */
    private lateinit var localWatchlistsById: MutableMap<String, WatchlistItem>

    /**
     * Marks a reload that must wait until no operation is running; maybeReload consumes it.
     */
    private var pendingReload = false
    private val watchlistLoader = WatchlistInteractor()
    /**
     * The presenter calls canSelectItem when an item is selected and onItemAction when an item's
     * action is used.
     */
    private val editor = DefaultEditorPresenter(
        { canSelectItem(it) },
        { onItemAction(it) }
    )

    // Page that was selected when the screen was opened
    private val selectedPageId: String? = ContractMatcher.storageOrNull()?.let { store ->
        store.quotePages().getOrNull(store.selectedPageIndex())?.pageId()
    }

    val reorderingPendingState: ReadableState<Boolean> get() = reorderingPending
    val pagesLoadingState: ReadableState<Boolean> get() = pagesLoading
    val removingPendingState: ReadableState<Boolean> get() = removingPending
    val togglingPendingState: ReadableState<Boolean> get() = togglingPending
    val selectedItemState: ReadableState<NamedItem?> get() = selectedItem
    val errorMessageState: ReadableState<TextItem?> get() = errorMessage

    /**
     * Label and editor id of the selected item, published through selectedItemState until
     * clearSelectedItemState runs.
     */
    class NamedItem(val name: String, val itemId: String)
    class TextItem(val text: String)

    /**
     * Loading starts during construction, so pagesLoading is already true before any caller can
     * start an action, and the lateinit maps stay unread until the load finishes.
     */
    init {
        loadPages()
    }

    override fun onUnsubscribe() {}

    override fun onScreenClosed(callbacks: ActivityCallbacks?) {
        super.onScreenClosed(callbacks)
        editor.saveGroupStates()
    }

    fun onResumeReload() {
        // getAndSet consumes the shared request, so one request causes one reload; the reload runs
        // at once when idle, otherwise later through maybeReload.
        if (reloadRequested.getAndSet(false)) {
            pendingReload = true
            maybeReload()
        }
    }

    fun clearSelectedItemState() {
        selectedItem.value = null
    }

    fun clearErrorMessageState() {
        errorMessage.value = null
    }

    fun getEditor(): DefaultEditorPresenter {
        return editor
    }

    fun maybeReload() {
        // Because a failed load leaves reorderingPending set, this check never reloads in that
        // state; only a direct loadPages call clears it.
        if (pendingReload && !removingPending.value && !togglingPending.value && !reorderingPending.value && !pagesLoading.value) {
            pendingReload = false
            loadPages()
        }
    }

    private fun canSelectItem(item: IDefaultEditorItem): Boolean {
        // Selection is published only when idle and only for dual items; true is returned in every
        // case, so the presenter's selection is never refused.
        if (!removingPending.value && !togglingPending.value && !reorderingPending.value && !pagesLoading.value && item.itemType == IDefaultEditorItem.ItemType.DUAL_GROUP_EDITOR_ITEM) {
            val dual = item as DualGroupEditorItem
            selectedItem.value = NamedItem(dual.label, dual.id)
        }
        return true
    }

    private fun onItemAction(item: IDefaultEditorItem): Boolean {
        // Items in the device group toggle visibility; items in any other group are imported.
        if (item.groupId == MY_WATCHLISTS_SYNC_GROUP_ID) {
            toggleVisibleOnDevice(item.id)
        } else {
            addMyWatchlist(item.id)
        }
        return true
    }

    fun loadPages() {
        // A call made while loading is dropped, not queued.
        if (pagesLoading.value) {
            return
        }
        pagesLoading.value = true
        reorderingPending.value = false

        watchlistLoader.loadWatchlists(object : ResultCallback<List<WatchlistListResponse.Watchlist>> {
            override fun onSuccess(result: List<WatchlistListResponse.Watchlist>) {
                // this is the anonymous callback, passed on so that the simulation path can fail
                // through its onError.
                BaseUIUtil.runOnUiThread { applyLoadedWatchlists(this, result) }
            }

            override fun onError(message: String?) {
                BaseUIUtil.runOnUiThread { onSuspendReset() }
            }
        })
    }

    private fun applyLoadedWatchlists(self: ResultCallback<List<WatchlistListResponse.Watchlist>>, res: List<WatchlistListResponse.Watchlist>) {
        // One-shot switch: the first load after it is set goes down the error path and the switch
        // is reset.
        if (isSimulation) {
            isSimulation = false
            self.onError("simulation")
            return
        }

        // The maps are rebuilt from storage on every load, so local-only pages get new random keys
        // and ids from an earlier load stop matching.
        rebuildLocalMaps()
        pagesLoading.value = false
        // The last argument is true exactly for pages without a cloud id.
        val syncedItems = localWatchlistsById.map { (key, value) ->
            DualGroupEditorItem(
                key,
                MY_WATCHLISTS_SYNC_GROUP_ID,
                value.pageName(),
                buildSubtitle(key),
                value.cloudId() == null
            )
        }

        // The MoveTarget points at the other group and recomputes the subtitle through relabel.
        val syncedGroup = DefaultEditorPresenter.EditorGroup(
            MY_WATCHLISTS_SYNC_GROUP_ID,
            syncedItems,
            GroupHeaderItem(
                MY_WATCHLISTS_SYNC_GROUP_ID,
                MY_WATCHLISTS_SYNC_GROUP_ID,
                ResourceStrings.getString(2132086293)
            ),
            true,
            true,
            DefaultEditorPresenter.EditorGroup.MoveTarget(
                MY_WATCHLIST_GROUP_ID,
                2131231383,
                { relabel(it as DualGroupEditorItem) }
            )
        )

        // Example: server list [w1, w2] with one local page whose cloud id is w1 gives a second
        // group holding only w2.
        val myWatchlistItems = res.mapNotNull { watchlist ->
            if (localSyncedIds.contains(watchlist.id)) {
                null
            } else {
                DualGroupEditorItem(
                    watchlist.id,
                    MY_WATCHLIST_GROUP_ID,
                    watchlist.name,
                    null,
                    false
                )
            }
        }

        val myWatchlistGroup = DefaultEditorPresenter.EditorGroup(
            MY_WATCHLIST_GROUP_ID,
            myWatchlistItems,
            GroupHeaderItem(
                MY_WATCHLIST_GROUP_ID,
                MY_WATCHLIST_GROUP_ID,
                ResourceStrings.getString(2132085002)
            ),
            true,
            false,
            DefaultEditorPresenter.EditorGroup.MoveTarget(
                MY_WATCHLISTS_SYNC_GROUP_ID,
                2131231738,
                { relabel(it as DualGroupEditorItem) }
            )
        )

        // The device group comes first.
        editor.setGroups(listOf(syncedGroup, myWatchlistGroup))
        // Runs a reload that was requested while this load was in flight.
        maybeReload()
    }

    /**
     * Returns null for ids missing from the local map, such as server-only watchlists; otherwise
     * formats the page's row count.
     */
    fun buildSubtitle(localId: String): String? {
        val item = localWatchlistsById.get(localId) ?: return null
        return ResourceStrings.formatString(2132086361, item.getRows().size)
    }

    /**
     * The subtitle is recomputed from the current local map, so it becomes null for an id that is
     * no longer held locally.
     */
    private fun relabel(item: DualGroupEditorItem): DualGroupEditorItem {
        return item.copy(secondaryLabel = buildSubtitle(item.id))
    }

    fun removeWatchlist(itemId: String) {
        // While busy, the request is dropped with no message.
        if (removingPending.value || togglingPending.value || reorderingPending.value || pagesLoading.value) return
        removingPending.value = true

        // Test switch: consumed here, it reports a failure without any network call.
        if (skipNextRemove) {
            skipNextRemove = false
            onDeleteFailed()
            return
        }
        val store = ContractMatcher.storageOrNull()
            ?: run {
                onDeleteFailed()
                return
            }

        val item = localWatchlistsById.get(itemId)
        // A page that was never synced exists only locally
        if (item != null && item.cloudId() == null) {
            // A local-only page gets no server call; it is passed to prefetchItems and the removal
            // finishes from that callback through postDeleteToUi.
            store.prefetchItems(listOf(item)) { postDeleteToUi(itemId) }
            return
        }

        // The server id is the cloud id for a local synced page, or the item id itself when the id
        // is not in the local map, as with second-group entries, whose ids are server watchlist
        // ids.
        watchlistLoader.deleteWatchlist(item?.cloudId() ?: itemId, object : ResultCallback<RemovalResult> {
            override fun onSuccess(result: RemovalResult) {
                BaseUIUtil.runOnUiThread {
                    // A server-only watchlist has no local page, so the editor entry is removed
                    // directly, without hiding quotes.
                    if (item != null) {
                        store.prefetchItems(listOf(item)) {
                            BaseUIUtil.runOnUiThread {
                                val current = SubscriptionManager.getCurrentWatchlistSubscription()
                                current?.setQuotesHidden(true)
                                removeAfterDelete(itemId)
                            }
                        }
                    } else {
                        removeAfterDelete(itemId)
                    }
                }
            }

            override fun onError(message: String?) {
                BaseUIUtil.runOnUiThread { onDeleteFailed() }
            }
        })
    }

    /**
     * Shared by every successful removal, local-only or server-side.
     */
    private fun removeAfterDelete(localId: String) {
        removingPending.value = false
        // For a local-only page cloudId is null, so only the map entry goes.
        localWatchlistsById.remove(localId)?.cloudId()?.let { localSyncedIds.remove(it) }
        // If the editor no longer holds the item, this returns before the message and maybeReload;
        // removingPending is already cleared.
        val item = editor.findItem(localId) ?: return
        editor.removeItem(localId, item.groupId, null, false, false)
        val dual = item as? DualGroupEditorItem
        // The confirmation uses the item's label, or an empty string if the item is not a dual
        // item.
        errorMessage.value = TextItem(ResourceStrings.formatString(2132086332, dual?.label.orEmpty()))
        maybeReload()
    }

    /**
     * Used by every failed removal, including a missing store and the test switch.
     */
    private fun onDeleteFailed() {
        removingPending.value = false
        errorMessage.value = TextItem(ResourceStrings.getString(2132083704))
        maybeReload()
    }

    private fun postDeleteToUi(itemId: String) {
        BaseUIUtil.runOnUiThread { onDeleteSucceeded(itemId) }
    }

    private fun onDeleteSucceeded(itemId: String) {
        val current = SubscriptionManager.getCurrentWatchlistSubscription()
        current?.setQuotesHidden(true)
        removeAfterDelete(itemId)
    }

    /**
     * After a failed load, loading ends but reorderingPending is set, which refuses actions and
     * keeps maybeReload from reloading until loadPages is called directly.
     */
    private fun onSuspendReset() {
        pagesLoading.value = false
        reorderingPending.value = true
        maybeReload()
    }

    /**
     * Every path calls continueBackNavigation once, except while a removal or toggle is pending,
     * when it returns without calling it.
     */
    fun saveReorderedTabs(continueBackNavigation: () -> Unit) {
        if (removingPending.value || togglingPending.value) return
        // During a load or after a failed one there is nothing to save, so navigation continues.
        if (pagesLoading.value || reorderingPending.value) {
            continueBackNavigation()
            return
        }

        val store = ContractMatcher.storageOrNull() ?: run {
            continueBackNavigation()
            return
        }
        // The device group's current order is compared against the stored page order.
        val savedItems = editor.getGroupItems(MY_WATCHLISTS_SYNC_GROUP_ID)
        val savedOrder = store.quotePages()
        if (savedItems.isEmpty()) {
            continueBackNavigation()
            return
        }
        // A count mismatch, for example after storage changed since the load, leaves the order
        // unsaved.
        if (savedItems.size != savedOrder.size) {
            logger().warning(".saveReorderedTabsIfNeeded: count of saved tabs does not match count of tabs in editor")
            continueBackNavigation()
            return
        }

        // selectedIndex then stays 0.
        if (selectedPageId == null) {
            logger().warning(".saveReorderedTabsIfNeeded: Selected page could not be queried at the opening of the screen. Setting first page as selected.")
        }

        val reorderedItems = ArrayList<WatchlistItem>(savedItems.size)
        var selectedIndex = 0
        var wasReordered = false

        // Example: stored order A,B,C, editor order B,A,C, selected page A; index 0 holds B, so
        // wasReordered becomes true, and A found at index 1 makes selectedIndex 1.
        for ((index, _item) in savedItems.withIndex()) {
            // Every editor id must be in the local map; a missing one throws.
            val saved = localWatchlistsById.get(_item.id) ?: throw IllegalArgumentException("Required value was null.")
            if (selectedPageId != null && saved.pageId() == selectedPageId) {
                selectedIndex = index
            }
            if (!wasReordered && savedOrder.get(index).pageId() != saved.pageId()) {
                wasReordered = true
            }
            reorderedItems.add(saved)
        }
        // The index is written even when the order is unchanged, so the page selected at opening
        // stays selected at its new position.
        store.setSelectedPageIndex(selectedIndex)
        if (!wasReordered) {
            continueBackNavigation()
            return
        }

        // Only a changed order is saved; the continuation runs on the UI thread from the save
        // callback.
        store.saveQuotePages(reorderedItems) {
            BaseUIUtil.runOnUiThread {
                val current = SubscriptionManager.getCurrentWatchlistSubscription()
                current?.setQuotesHidden(true)
                continueBackNavigation()
            }
        }
    }

    fun addMyWatchlist(itemId: String) {
        if (togglingPending.value || pagesLoading.value || reorderingPending.value || removingPending.value) return
        togglingPending.value = true
        // Test switch: consumed here, it fails the add without a network call.
        if (skipNextAdd) {
            skipNextAdd = false
            showAddFailure(null)
            return
        }
        watchlistLoader.importWatchlist(itemId, object : ResultCallback<Unit> {
            override fun onError(message: String?) {
                BaseUIUtil.runOnUiThread { showAddFailure(message) }
            }

            override fun onSuccess(result: Unit) {
                BaseUIUtil.runOnUiThread { finishAddLocal(itemId) }
            }
        })
    }

    private fun finishAddLocal(itemId: String) {
        val current = SubscriptionManager.getCurrentWatchlistSubscription()
        current?.setQuotesHidden(true)
        // Stores the first page returned for the imported id, keyed by that id; pagesForWatchlist
        // must return at least one page.
        localWatchlistsById.put(itemId, WatchlistToCcpStorageMgr.pagesForWatchlist(itemId).get(0))
        localSyncedIds.add(itemId)
        togglingPending.value = false
        // Passes MY_WATCHLIST_GROUP_ID, the group whose items onItemAction routes to imports.
        editor.moveItemToGroup(itemId, MY_WATCHLIST_GROUP_ID, false)
        maybeReload()
    }

    private fun showAddFailure(message: String?) {
        togglingPending.value = false
        // A null server message falls back to a resource string.
        errorMessage.value = TextItem(message ?: ResourceStrings.getString(2132083707))
        maybeReload()
    }

    fun toggleVisibleOnDevice(itemId: String) {
        // Without user storage, returns before setting any flag and shows no error.
        val userPersistentState = UserPersistentStorage.getInstance() ?: return
        if (togglingPending.value || pagesLoading.value || reorderingPending.value || removingPending.value) return
        togglingPending.value = true

        if (skipNextVisibleToggle) {
            skipNextVisibleToggle = false
            showVisibleToggleFailure()
            return
        }

        // itemId is a key of the local map, so only device-group items can be found here.
        val item = localWatchlistsById.get(itemId)
        val store = ContractMatcher.storageOrNull()
        if (store == null || item == null) {
            showVisibleToggleFailure()
            return
        }

        // Local-only pages have no cloud id and cannot be toggled.
        val watchlistId = item.cloudId()
            ?: run {
                showVisibleToggleFailure()
                return
            }

        // The watchlist must also be in the user's persisted list, which the success path removes
        // it from.
        if (userPersistentState.getWatchlist().watchlists.none { it.id == watchlistId }) {
            showVisibleToggleFailure()
            return
        }

        // Local state and the persisted list are changed only inside the callbacks that follow a
        // successful upload.
        WatchlistToCcpStorageMgr.saveToCloud(
            listOf(item),
            object : ResultCallback<UploadResult> {
                override fun onSuccess(result: UploadResult) {
                    BaseUIUtil.runOnUiThread {
                        store.prefetchItems(listOf(item)) {
                            BaseUIUtil.runOnUiThread {
                                val current = SubscriptionManager.getCurrentWatchlistSubscription()
                                current?.setQuotesHidden(true)
                                userPersistentState.getWatchlist().removeById(watchlistId)

                                // For a synced page the map key is its cloud id, so both
                                // collections drop the same id.
                                val removedItem = localWatchlistsById.remove(itemId)
                                removedItem?.cloudId()?.let { uuid ->
                                    localSyncedIds.remove(uuid)
                                }

                                togglingPending.value = false
                                // Passes the device group, the group whose items onItemAction
                                // routes to toggles.
                                editor.moveItemToGroup(itemId, MY_WATCHLISTS_SYNC_GROUP_ID, false)
                                maybeReload()
                            }
                        }
                    }
                }

                override fun onError(message: String?) {
                    BaseUIUtil.runOnUiThread { showVisibleToggleFailure() }
                }
            }
        )
    }

    private fun showVisibleToggleFailure() {
        togglingPending.value = false
        errorMessage.value = TextItem(ResourceStrings.getString(2132083706))
        maybeReload()
    }

    /**
     * Reads storage() rather than storageOrNull; both collections are replaced with new ones, not
     * cleared.
     */
    fun rebuildLocalMaps() {
        val synced = HashSet<String>()
        val byId = LinkedHashMap<String, WatchlistItem>()
        val watchlistItems = ContractMatcher.storage().quotePages()

        for (item in watchlistItems) {
            val uuid = item.cloudId()
            if (uuid != null) {
                synced.add(uuid)
            }
            // Pages without a cloud id get a random key for this screen
            val stableId = uuid ?: UUID.randomUUID().toString()
            // If two pages share a cloud id, the later one replaces the earlier in the map, and
            // the smaller map then fails saveReorderedTabs' count check.
            byId.put(stableId, item)
        }
        localSyncedIds = synced
        localWatchlistsById = byId
    }

    /**
     * Companion members are shared by every instance, so the switches and the reload request are
     * global.
     */
    companion object {
        private const val MY_WATCHLISTS_SYNC_GROUP_ID = "MANAGE_WL_VISIBLE_ON_THIS_DEVICE_GROUP_ID"
        private const val MY_WATCHLIST_GROUP_ID = "MANAGE_WL_MY_WATCHLISTS_GROUP_ID"

        // Switches that make the next load, remove, visibility toggle or add fail
        var isSimulation = false
        /**
         * Each switch is reset by the operation that consumes it.
         */
        var skipNextRemove = false
        var skipNextVisibleToggle = false
        var skipNextAdd = false

        /**
         * Consumed by onResumeReload, whose atomic getAndSet lets exactly one caller see each
         * request; JvmStatic exposes it as a static field to Java.
         */
        @JvmStatic
        val reloadRequested = AtomicBoolean(false)
    }

}
