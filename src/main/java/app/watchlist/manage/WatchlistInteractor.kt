package app.watchlist.manage

import atws.app.R
import app.attrs.SubscriptionManager
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr
import atws.shared.persistent.UserPersistentStorage
import atws.shared.persistent.WatchlistItem
import atws.shared.util.BaseUIUtil
import ccpcloud.ScannerStorageAction
import ccpcloud.WatchlistStorageMessage
import matching.ContractMatcher as WatchlistsController
import resources.ResourceStrings
import watchlist.QuotesPage
import watchlist.QuotesPageManager
import rest.EmptyResult as DeleteWatchlistResponse
import common.StringUtils
import utils.ResultCallback
import utils.TaggedLogger
import watchlist.WatchlistListResponse
import watchlist.WatchlistRestApiManager
import watchlist.WatchlistStore

class WatchlistInteractor {

    private val logger = TaggedLogger("ManageWatchlistsInteractor")

    /**
     * Loads the watchlists from the REST API and stores them in [WatchlistStore].
     *
     * Quote pages of the persistent store whose id is not among the loaded watchlists
     * are prefetched before the callback is notified.
     *
     * If user persistent storage or the persistent store is not available, the callback's [ResultCallback.onError] gets null.
     *
     * @param callback Receives the stored watchlists on success, or null on failure.
     */
    fun loadWatchlists(callback: ResultCallback<List<WatchlistListResponse.Watchlist>>) {
        // Both stores are read before the request is sent, so a missing one fails fast and no
        // network call is made.
        val watchlistStore = UserPersistentStorage.getStorageApi()?.getWatchlist()
        val persistentStore = WatchlistsController.getPersistentStore()
        if (watchlistStore != null && persistentStore != null) {
            WatchlistRestApiManager.INSTANCE.getWatchlistList(object : ResultCallback<Any> {
                override fun onSuccess(data: Any) {
                    onWatchlistLoaded(data as WatchlistListResponse)
                }

                override fun onError(errorMessage: String?) {
                    // The server's error message is dropped, so the caller always gets null here.
                    callback.onError(null)
                }

                private fun onWatchlistLoaded(watchlistResponse: WatchlistListResponse) {
                    // The store is updated on the thread that delivers the response, before the
                    // switch to the main thread.
                    watchlistStore.updateFrom(watchlistResponse)
                    val watchlists = watchlistResponse.watchlists
                    // Used as a set of server ids; duplicate ids collapse to one key.
                    val watchlistIds = mutableMapOf<String, Boolean>()
                    watchlists.forEach { watchlistIds[it.id] = true }
                    BaseUIUtil.runOnMainThread {
                        // Quote pages whose id is not among the server's watchlists get prefetched
                        // before the stored watchlists are reported.
                        val nonWatchlistItems = getNonWatchlistItems(watchlistIds)
                        // With nothing to prefetch, the result is reported at once and the
                        // subscription's quote visibility is left unchanged.
                        if (nonWatchlistItems.isEmpty()) {
                            callback.onSuccess(watchlistStore.watchlists)
                            return@runOnMainThread
                        }
                        persistentStore.prefetchItems(nonWatchlistItems) {
                            markImportDone(callback, watchlistStore)
                        }
                    }
                }

                private fun getNonWatchlistItems(watchlistIds: Map<String, Boolean>): List<WatchlistItem> {
                    val nonWatchlistItems = mutableListOf<WatchlistItem>()
                    persistentStore.quotePages().forEach {
                        val symbol = it.symbol
                        // The page's symbol, not its id, is matched against the server ids, and
                        // pages with an empty symbol are never prefetched.
                        if (!StringUtils.isEmpty(symbol) && !watchlistIds.containsKey(symbol)) {
                            nonWatchlistItems.add(it)
                        }
                    }
                    return nonWatchlistItems
                }

                private fun markImportDone(callback: ResultCallback<List<WatchlistListResponse.Watchlist>>, watchlistStore: WatchlistStore) {
                    // Quotes are hidden only after a prefetch, and only when a current
                    // subscription exists.
                    SubscriptionManager.getCurrentWatchlistSubscription()?.setQuotesHidden(true)
                    callback.onSuccess(watchlistStore.watchlists)
                }
            })
        } else {
            logger.error("User persistent storage is null.")
            callback.onError(null)
        }
    }

    /**
     * Imports a watchlist from the user's storage into the persistent store.
     *
     * The import process includes:
     * - Locating the watchlist in `watchlistStore` by ID.
     * - Adding a new WatchlistItem for it to the persistent store's quote pages.
     * - Handing the new item to [WatchlistToCcpStorageMgr].
     * - If the resulting page contains more than [QuotesPage.MAX_ITEMS] quotes,
     *   the previous quote pages are restored (via [PersistentStore.preloadItems]) and the import is reported as failed.
     */
    fun importWatchlist(watchlistId: String, callback: ResultCallback<Unit>) {
        val storageApi = UserPersistentStorage.getStorageApi()
        val persistentStore = WatchlistsController.getPersistentStore()
        if (storageApi == null || persistentStore == null) {
            logger.error("User persistent storage or watchlist storage is null.")
            callback.onError(null)
            return
        }
        val watchlistStore = storageApi.getWatchlist()
        val watchlistToImport = watchlistStore.watchlists.find { it.id == watchlistId }
        if (watchlistToImport == null) {
            logger.error("watchlistToImport is null. watchlistId=$watchlistId")
            callback.onError(null)
            return
        }
        val item = WatchlistItem(
            QuotesPage(watchlistToImport.name, false, false, watchlistId, null, false, WatchlistsController.defaultMatch)
        )
        // Snapshot of the pages before the import; every rollback path restores exactly this list.
        val currentWatchlists = persistentStore.quotePages()
        val maxPages = QuotesPageManager.MAX_PAGES
        // The limit is checked before the persistent store is changed, so a refused import leaves
        // it untouched. For example, when the store already holds MAX_PAGES pages, the import is
        // refused.
        if (currentWatchlists.size >= maxPages) {
            callback.onError(ResourceStrings.getFormattedString(R.string.MAX_WATCHLISTS_STORED_DISALLOW_IMPORT, maxPages))
            return
        }
        // The storage error text is only logged; the caller gets null.
        fun saveImportedList(errorMsg: String?) {
            persistentStore.preloadItems(currentWatchlists) {
                logger.error("Failed to import watchlist: $errorMsg")
                callback.onError(null)
            }
        }

        fun addNewWatchlist() {
            // The new page is appended last, and storage is requested only after the preload has
            // finished.
            persistentStore.preloadItems(currentWatchlists + item) {
                requestWatchlistStorage(
                    item,
                    onDone = {
                        if (item.quotes.size > QuotesPage.MAX_ITEMS) {
                            persistentStore.preloadItems(currentWatchlists) { callback.onError(ResourceStrings.getString(R.string.WATCHLIST_EXCEEDS_MAXIMUM_ALLOWED_MESSAGE)) }
                        } else {
                            callback.onSuccess(Unit)
                        }
                    },
                    onError = { errorMsg -> saveImportedList(errorMsg) }
                )
            }
        }
        addNewWatchlist()
    }

    /**
     * Hands an imported watchlist to WatchlistToCcpStorageMgr.
     *
     * Completed storage actions call [onDone], a watchlist storage error calls [onError] with its message.
     */
    private fun requestWatchlistStorage(watchlistItem: WatchlistItem, onDone: () -> Unit, onError: (String?) -> Unit) {
        val storageCallback = object : WatchlistToCcpStorageMgr.StorageCallback {
            // A list result and a done result both count as completion.
            override fun onWatchlistStorageList(action: WatchlistStorageMessage.WatchlistStorageAction?, watchlistItems: MutableList<WatchlistItem>?) {
                onDone()
            }

            override fun onWatchlistStorageFailed(action: WatchlistStorageMessage.WatchlistStorageAction?, msg: String?) {
                onError(msg)
            }

            override fun onWatchlistStorageDone(action: WatchlistStorageMessage.WatchlistStorageAction?) {
                onDone()
            }

            // Scanner failures, cancellation and library tab requests reach neither onDone nor
            // onError, so the import callback is not notified for them.
            override fun onScannerStorageList(action: ScannerStorageAction?, scannerItems: List<*>?) {}
            // A completed scanner action is also treated as a finished import.
            override fun onScannerStorageDone(action: ScannerStorageAction?) {
                onDone()
            }
            override fun onScannerStorageFailed(action: ScannerStorageAction?, m: String?) {}
            override fun onCancelled() {}
            override fun onLibraryTabRequested(libraryTab: WatchlistToCcpStorageMgr.LibraryTab?) {}
        }

        WatchlistToCcpStorageMgr.requestStorage(watchlistItem, storageCallback)
    }

    /**
     * Deletes a watchlist from both remote and local storage.
     *
     * This method:
     * 1. Deletes the watchlist from the remote server via REST API
     * 2. Removes the deleted watchlist from local storage on success
     *
     * @param id The id of the watchlist to delete.
     * @param callback Receives the operation result.
     */
    fun deleteWatchlist(id: String, callback: ResultCallback<DeleteWatchlistResponse>) {
        val storageApi = UserPersistentStorage.getStorageApi()
        if (storageApi == null) {
            logger.error("User persistent storage is null.")
            callback.onError(null)
            return
        }
        WatchlistRestApiManager.INSTANCE.deleteWatchlistById(id, object : ResultCallback<Any> {
            override fun onSuccess(data: Any) {
                onDeleteSuccess(data as DeleteWatchlistResponse)
            }

            override fun onError(errorMessage: String?) {
                callback.onError(null)
            }

            private fun onDeleteSuccess(result: DeleteWatchlistResponse) {
                // Local entries are removed only after the server confirms the delete; on a server
                // error, local storage is left as it was.
                storageApi.getWatchlist().removeAllById(id)
                callback.onSuccess(result)
            }
        })
    }
}
