/*
 * Creates a named watchlist and reports the outcome through an observable state that holds the
 * latest SaveResult. addToWatchlist validates the name and then asks the storage manager to create
 * the watchlist. A validation message or a create error becomes a failed result. On success, it
 * waits for persistent contract storage, reloads the current watchlist subscription on the main
 * thread and publishes a success message. clearResult resets the state to null.
 */
package app.watchlist.add

import atws.app.R
import app.attrs.SubscriptionManager
import atws.fragment.addtowatchlists.AddToWatchlistsUtils
import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr
import atws.shared.util.BaseUIUtil
import matching.ContractMatcher
import resources.ResourceStrings
import state.MutableState
import state.State
import state.StateFlows
import utils.ResultCallback

class WatchlistAddViewModel(key: BaseSubscription.SubscriptionKey, private val autoDismiss: Boolean) : ActionHelper(key) {
    private val result: MutableState<SaveResult?> = StateFlows.create(null)
    /**
     * This prevents overlapping creates. It is set before the request and cleared in both
     * callbacks, and calls made in between return without any result.
     */
    private var loading = false

    override fun onShow() {}

    override fun onHide() {}

    val resultFlow: State<SaveResult?> get() = result
    val isAutoDismiss get() = autoDismiss

    fun addToWatchlist(name: String?) {
        if (loading) return
        // A non-null return is the validation message. It is published as a failure, nothing is
        // created, and loading stays false.
        AddToWatchlistsUtils.validateWatchlistName(name)?.let {
            result.value = SaveResult(it, false)
            return
        }

        loading = true
        WatchlistToCcpStorageMgr.createWatchlist(name, object : ResultCallback<Any?> {
            override fun onError(reason: String) {
                val message = ResourceStrings.getString(R.string.WATCHLIST_VALIDATION_WATCHLIST_ISSUE_UNABLE_TO_CREATE_WATCHLIST)
                result.value = SaveResult(message, false)
                loading = false
            }

            override fun onSuccess(result: Any?) {
                ContractMatcher.getPersistentStorage().runWhenReady {
                    BaseUIUtil.runOnMainThread {
                        // When there is no current subscription, the reload is skipped but success
                        // is still published.
                        SubscriptionManager.getCurrentWatchlistSubscription()?.let { subscription ->
                            subscription.reloadPagesWith(false)
                            subscription.isQuotesHidden = true
                        }
                        val message = ResourceStrings.getString(R.string.WATCHLIST_ADDED_WATCHLIST_MESSAGE)
                        // String.format puts the entered name into the localized message, and a
                        // null name prints as "null" in a %s slot.
                        val format = String.format(message, name)
                        // The qualifier is needed because onSuccess's parameter named result
                        // shadows the view model's state field.
                        this@WatchlistAddViewModel.result.value = SaveResult(format, true)
                        loading = false
                    }
                }
            }
        }, false)
    }

    fun clearResult() {
        result.value = null
    }
}
