/*
 * Loads the saved screeners from ScreenerManager and publishes them through a StateFlow of
 * ScreenerListState, which also holds the screener the user picked. Each loadSelvetro call clears
 * the map, marks the state Ongoing and tags the request with a fresh random id. The callback moves
 * the result or failure to the main thread and drops it unless that id still equals
 * currentRequestId, so only the newest load changes state. The view model is registered as a
 * manager listener from init until onCleared, and it reloads after deletes, saves and list
 * changes. A static flag can make the next load fail without sending a request.
 */
package atws.activity.screenersv2.savedscreeners

import screenerapi.ScreenerSaveResponse
import screenermodel.SelvetroRequest
import selvetro.model.SavedScreener as ScreenerListItem

import androidx.lifecycle.ViewModel

import atws.shared.util.BaseUIUtil

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import java.util.LinkedHashMap
import java.util.UUID

import selvetro.ScreenerManager
import selvetro.ScreenerType

import utils.RequestState
import utils.ResultCallback

class SavedSelvetroViewModel : ViewModel(), SavedSelvetroAdapter.ScreenerClickListener, ScreenerManager.Listener {

    /**
     * Starts as Queued with an empty list, but init moves it straight to Ongoing through
     * loadSelvetro.
     */
    private val stateLiveData = MutableStateFlow(ScreenerListState(RequestState.Queued, emptyList(), null, null))
    val state: StateFlow<ScreenerListState> = stateLiveData
    /**
     * Keyed by screener id, so a repeated id in one response keeps a single entry, with the later
     * value, in the position where that id first appeared.
     */
    private val selvetro = LinkedHashMap<String, UISavedScreener>()
    /**
     * Every loadSelvetro call sets this before its request starts, so callbacks can compare
     * against it.
     */
    private lateinit var currentRequestId: String

    /**
     * Copies the map into a new list on each read, so a published list does not change when the
     * map is cleared later.
     */
    private val screenerList
        get() = selvetro.values.toList()

    init {
        ScreenerManager.getInstance().addListener(this)
        loadSelvetro(false)
    }

    fun clearSelectedScreener() {
        stateLiveData.value.selectScreener(null)
    }

    fun clearEditing() {
        stateLiveData.value.setEditing(null)
    }

    /**
     * Captures the request id at start. Both paths post to the main thread before reading
     * currentRequestId or changing the map and the flow.
     */
    private class ScreenerLoadCallback(
        private val requestId: String,
        private val viewModel: SavedSelvetroViewModel,
        private val screenerManager: ScreenerManager
    ) : ResultCallback<List<ScreenerListItem>> {
        override fun onSuccess(result: List<ScreenerListItem>) {
            BaseUIUtil.runOnMainThread {
                applyResult(requestId, viewModel, result, screenerManager)
            }
        }

        override fun onFailure(message: String?) {
            BaseUIUtil.runOnMainThread {
                applyFailure(requestId, viewModel)
            }
        }

        companion object {
            private fun applyFailure(
                requestId: String,
                viewModel: SavedSelvetroViewModel
            ) {
                // A newer request has replaced this one
                if (requestId != viewModel.currentRequestId) return
                viewModel.stateLiveData.value = viewModel.stateLiveData.value.copy(
                    requestState = RequestState.Failed
                )
            }

            private fun applyResult(
                requestId: String,
                viewModel: SavedSelvetroViewModel,
                response: List<ScreenerListItem>,
                screenerManager: ScreenerManager
            ) {
                // A newer request has replaced this one
                if (requestId != viewModel.currentRequestId) return
                // Each type comes from details the manager already holds, or is UNKNOWN if none
                // are found. For example, a response [a, b] with details only for a gives a typed
                // entry for a and an UNKNOWN entry for b.
                for (screener in response) {
                    val screenerData = screenerManager.findScreenerDetails(screener.id())
                    val type = if (screenerData != null) ScreenerType.fromDetailsResponse(screenerData) else ScreenerType.UNKNOWN
                    viewModel.selvetro[screener.id()] = UISavedScreener(screener.id(), screener.name(), type)
                }
                // Replaces the published list with a snapshot of the map and resets info to a new
                // ScreenerListInfo.
                viewModel.stateLiveData.value = viewModel.stateLiveData.value.copy(
                    requestState = RequestState.Finished,
                    selvetro = viewModel.screenerList,
                    info = ScreenerListInfo()
                )
            }
        }
    }

    /**
     * The manager's third argument gets !forceRefresh, so loadSelvetro(false) passes true.
     */
    fun loadSelvetro(forceRefresh: Boolean) {
        val requestId = UUID.randomUUID().toString()
        currentRequestId = requestId
        // Clearing here means that after a result the map holds only the newest response's
        // screeners.
        selvetro.clear()
        stateLiveData.value = stateLiveData.value.copy(
            requestState = RequestState.Ongoing
        )
        // The flag is reset here, so only one load fails. The state goes from Ongoing to Failed,
        // and the published list keeps its earlier content even though the map is now empty.
        if (failNextRequest) {
            failNextRequest = false
            stateLiveData.value = stateLiveData.value.copy(
                requestState = RequestState.Failed
            )
            return
        }
        val screenerManager = ScreenerManager.getInstance()
        screenerManager.requestSelvetro(
            SelvetroRequest(),
            ScreenerLoadCallback(requestId, this, screenerManager),
            !forceRefresh
        )
    }

    companion object {
        // When set, the next load fails once without sending a request
        private var failNextRequest = false

        fun setFailNextRequest(state: Boolean) {
            failNextRequest = state
        }

        /**
         * All three reload helpers run the same load with forceRefresh set to false.
         */
        private fun reloadAfterUpdate(viewModel: SavedSelvetroViewModel) {
            viewModel.loadSelvetro(forceRefresh = false)
        }

        private fun reloadAfterCreate(viewModel: SavedSelvetroViewModel) {
            viewModel.loadSelvetro(forceRefresh = false)
        }

        private fun reloadAfterDelete(viewModel: SavedSelvetroViewModel) {
            viewModel.loadSelvetro(forceRefresh = false)
        }
    }

    /**
     * Emits a new state with the selection and leaves the list and the request state unchanged.
     */
    override fun onScreenerClick(id: String, name: String) {
        stateLiveData.value = stateLiveData.value.copy(selectedScreener = ScreenerSelection(id, name))
    }

    override fun onCleared() {
        super.onCleared()
        // Unregisters so the manager stops calling back into a cleared view model.
        ScreenerManager.getInstance().removeListener(this)
    }

    override fun onScreenerDeleted() {
        // Each listener callback posts its reload to the main thread, where loadSelvetro changes
        // the map and the state.
        BaseUIUtil.runOnMainThread { reloadAfterUpdate(this) }
    }

    override fun onScreenerSaved(response: ScreenerSaveResponse, newScreenerName: String) {
        BaseUIUtil.runOnMainThread { reloadAfterCreate(this) }
    }

    override fun onSelvetroChanged() {
        BaseUIUtil.runOnMainThread { reloadAfterDelete(this) }
    }
}
