/*
 * Drives a saved-screener editor. It loads the user's saved screeners into one editor group and,
 * on refresh, requests details for each loaded screener that is no longer among the editor items.
 * Loading starts at construction. Progress is published through two fields of the state:
 * listRequestState for the list load, and requestStateChangedEvent as a one-shot event for the
 * refresh, which clearRequestState drops after it is handled. Every callback switches to the main
 * thread before touching state or counters.
 */
package app.screener.savedscreeners

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import atws.activity.base.ActivityCallbacks
import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.defaulteditorscreen.DefaultEditorItem
import atws.shared.ui.defaulteditorscreen.DefaultEditorPresenter
import atws.shared.util.BaseUIUtil
import control.FeatureFlags
import selvetro.model.SavedScreener
import selvetro.model.SavedScreenerDetailsResponse as ScreenerDetails
import screenerapi.ScreenerDetailsRequest
import screenermodel.SelvetroRequest
import app.screener.edit.RequestStateHolder
import selvetro.ScreenerManager
import utils.RequestState
import utils.ResultCallback

class SavedScreenerEditViewModel(key: BaseSubscription.SubscriptionKey) : ActionHelper(key) {

    /**
     * Starts as Queued with no event, so the first load is not rejected as ongoing.
     */
    private val state = MutableStateFlow(
        SavedScreenerEditViewState(
            RequestState.Queued,
            null
        )
    )

    val stateView: StateFlow<SavedScreenerEditViewState> = state
    val defaultEditorScreen = DefaultEditorPresenter()

    /**
     * Assigned only in the list load's success callback. Reading it earlier throws, which
     * loadNewSelvetro avoids by requiring the Finished state first.
     */
    private lateinit var unModifiedSavedScreenerList: List<SavedScreener>
    /**
     * Blocks overlapping refreshes. It is cleared once every detail request of the current refresh
     * has answered, or at once when there is nothing to request.
     */
    private var refreshInProgress = false

    init {
        loadSavedSelvetro()
    }

    override fun onStart() {}

    override fun onStop() {}

    /**
     * Saves the editor's group states each time the attached activity changes, after the base
     * class has handled the change.
     */
    override fun onActivityChanged(f: ActivityCallbacks?) {
        super.onActivityChanged(f)
        defaultEditorScreen.saveGroupStates()
    }

    /**
     * A call made while a load is Ongoing is ignored, while Queued, Failed or Finished allow a
     * reload. On success the editor groups are replaced by a single group holding one item per
     * saved screener, keyed by its id and labelled by its name.
     */
    fun loadSavedSelvetro() {
        if (state.value.listRequestState == RequestState.Ongoing) return
        state.value = state.value.copy(listRequestState = RequestState.Ongoing)
        val resultCallbackToRequestSavedSelvetro: ResultCallback<List<SavedScreener>> =
            object : ResultCallback<List<SavedScreener>> {
                override fun onError(message: String?) {
                    BaseUIUtil.runOnMainThread {
                        state.value = state.value.copy(listRequestState = RequestState.Failed)
                    }
                }

                override fun onSuccess(result: List<SavedScreener>) {
                    BaseUIUtil.runOnMainThread {
                        // Saved before the groups and Finished state are set, because
                        // loadNewSelvetro compares editor items against this list.
                        unModifiedSavedScreenerList = result
                        defaultEditorScreen.setGroups(
                            listOf(
                                DefaultEditorPresenter.EditorGroup(
                                    "SAVED_SELVETRO_GROUP",
                                    result.map {
                                        DefaultEditorItem(
                                            it.id(),
                                            "SAVED_SELVETRO_GROUP",
                                            it.name()
                                        )
                                    },
                                    null,
                                    true,
                                    false,
                                    null
                                )
                            )
                        )
                        state.value = state.value.copy(listRequestState = RequestState.Finished)
                    }
                }
            }

        // With the simulate-error flag enabled, the error callback runs directly and no request is
        // sent, so the state ends as Failed.
        if (FeatureFlags.simulateError.isEnabled(true)) {
            resultCallbackToRequestSavedSelvetro.onError("Simulate error")
        } else {
            ScreenerManager.getInstance().requestSelvetro(
                SelvetroRequest(), resultCallbackToRequestSavedSelvetro, true
            )
        }
    }

    /**
     * Ignored until the list has finished loading and while an earlier refresh is running. It
     * emits Ongoing, then emits Finished once every detail request has answered, whether by
     * success or error, or at once when nothing is missing. For example, if the list held ids 1, 2
     * and 3 and the editor now shows 1 and 3, only screener 2 is requested, and its single answer
     * finishes the refresh.
     */
    fun loadNewSelvetro() {
        if (state.value.listRequestState != RequestState.Finished) return
        if (refreshInProgress) return
        refreshInProgress = true
        state.value = state.value.copy(
            requestStateChangedEvent = RequestStateHolder(RequestState.Ongoing)
        )
        // Only whether a key is present is used here. The map serves as a lookup of the current
        // editor ids.
        val itemMap = LinkedHashMap<String, Boolean>()
        defaultEditorScreen.items.forEach {
            itemMap[it.id] = true
        }
        // Selvetro from the loaded list that are no longer among the editor items
        val newScreenerList = mutableListOf<SavedScreener>()
        unModifiedSavedScreenerList.forEach {
            if (!itemMap.containsKey(it.id())) newScreenerList.add(it)
        }

        // The target count is fixed before any request starts, and each callback compares
        // loadedCount against it.
        val newScreenerListSize = newScreenerList.size
        var loadedCount = 0
        if (newScreenerList.isNotEmpty()) {
            newScreenerList.forEach {
                ScreenerManager.getInstance().loadScreenerDetails(
                    ScreenerDetailsRequest(it.id()),
                    object : ResultCallback<ScreenerDetails> {
                        override fun onError(message: String?) {
                            BaseUIUtil.runOnMainThread {
                                incrementAndFinish()
                            }
                        }

                        override fun onSuccess(result: ScreenerDetails?) {
                            BaseUIUtil.runOnMainThread {
                                incrementAndFinish()
                            }
                        }

                        // Errors count the same as successes, so a failed detail request does not
                        // hold the refresh in Ongoing.
                        fun incrementAndFinish() {
                            loadedCount = loadedCount + 1
                            if (loadedCount == newScreenerListSize) {
                                state.value =
                                    state.value.copy(
                                        requestStateChangedEvent = RequestStateHolder(
                                            RequestState.Finished
                                        )
                                    )
                                // The flag is reset here once every detail request has answered,
                                // so a new refresh is accepted.
                                refreshInProgress = false
                            }
                        }
                    }
                )
            }
        } else {
            state.value = state.value.copy(
                requestStateChangedEvent = RequestStateHolder(RequestState.Finished)
            )
            refreshInProgress = false
        }
    }

    /**
     * Mutates the current state object in place, so the StateFlow emits nothing for this change.
     * Later reads simply no longer see the handled event.
     */
    fun clearRequestState() {
        state.value.requestStateChangedEvent = null
    }

    companion object
}
