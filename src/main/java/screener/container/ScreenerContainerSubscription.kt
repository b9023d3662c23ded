/*
 * Loads screener metadata for the container screen and exposes it as a single StateFlow of view
 * state. Construction registers with ScreenerManager and starts a round of requests: predefined
 * and custom metadata in parallel, then one selector request per distinct criteria params of each
 * selected predefined scanner. Every callback moves to the main thread and is dropped if its
 * captured request id no longer matches currentRequestId, so only the latest round can change
 * state. The pager list is published only once every request of the round has finished. Any
 * failure switches the state to error until reloadMetadata starts a fresh round.
 */
package screener.container

import screenerapi.ScreenerSaveResponse
import app.webdata.ScreenerCriteriaRequest
import app.webdata.SelectorRequest
import atws.activity.base.ActivityCallbacks
import atws.activity.screenersv2.IScreenerPagerItem
import atws.activity.screenersv2.ScreenerCategoryHeader
import atws.activity.screenersv2.ScreenerItem
import atws.activity.screenersv2.criteria.ScreenerCriteriaStore
import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.BaseUIUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import resources.ResourceStrings
import selvetro.CustomScreenerMetadata
import selvetro.PredefinedFactors
import selvetro.ScreenerCategories
import selvetro.ScreenerManager
import tabs.DefaultTabSubscriptionContainer
import tabs.TabSubscriptionContainer
import utils.RequestState
import utils.ResultCallback
import java.util.UUID

/**
 * Tab-container behaviour is delegated to the injected container, which defaults to a new
 * DefaultTabSubscriptionContainer. ScreenerManager.Listener supplies the screener-saved
 * notifications.
 */
class ScreenerContainerSubscription(
    key: BaseSubscription.SubscriptionKey,
    private val tabSubscriptionContainer: TabSubscriptionContainer = DefaultTabSubscriptionContainer()
) :
    ActionHelper(key, true), TabSubscriptionContainer by tabSubscriptionContainer, ScreenerManager.Listener {

    /**
     * Starts in the loading state with no pager items and a non-null navigate-to-initial-tab
     * event, which stays until clearNavigateToInitialTabEvent nulls it.
     */
    private val viewStateFlow = MutableStateFlow(
        ScreenerContainerFragmentViewState(
            isError = false,
            isLoading = true,
            pagerItemList = null,
            screenerSavedEvent = null,
            navigateToInitialTabEvent = ChooserHolder()
        )
    )

    val viewState: StateFlow<ScreenerContainerFragmentViewState>
        get() = viewStateFlow

    /**
     * Progress of the predefined metadata request for the current round: Queued, then Ongoing,
     * then Finished or Failed.
     */
    private lateinit var predefinedScannerMetadataRequestState: RequestState
    private lateinit var customScannerMetadataRequestState: RequestState
    /**
     * Keyed by the criteria params of selected scanners, so scanners that share params produce one
     * entry and one selector request.
     */
    private lateinit var predefinedFactorsSelectorToRequestStateMap: MutableMap<String, RequestState>
    private lateinit var currentRequestId: String  // to ignore any stale requests

    /**
     * resetRequestState must run before requestMetadata, because it initialises the lateinit
     * fields and sets both metadata states to Queued, which requestMetadata needs before it sends
     * anything.
     */
    init {
        ScreenerManager.getInstance().addListener(this)
        resetRequestState()
        requestMetadata(currentRequestId)
        ScreenerCriteriaStore.createInitialScreenerIfNeeded()
    }

    companion object {
        // Test hooks: when set, the next successful response is handled as an error once
        fun isSimulateCustomMetadata() = Companion.simulateCustomMetadata
        fun isSimulatePredefinedFactors() = Companion.simulatePredefinedFactors
        fun isSimulateScannerList() = Companion.simulateScannerList

        fun setSimulateCustomMetadata(value: Boolean) {
            Companion.simulateCustomMetadata = value
        }

        fun setSimulatePredefinedFactors(value: Boolean) {
            Companion.simulatePredefinedFactors = value
        }

        fun setSimulateScannerList(value: Boolean) {
            Companion.simulateScannerList = value
        }

        private var simulateScannerList = false
        private var simulateCustomMetadata = false
        private var simulatePredefinedFactors = false
    }

    override fun onPause() {
        complete()
    }

    override fun onResume() {
        cancel()
    }

    /**
     * Unregisters the listener added in init, so ScreenerManager no longer calls back into a
     * disposed subscription.
     */
    override fun onDispose(callbacks: ActivityCallbacks?) {
        ScreenerManager.getInstance().removeListener(this)
        super.onDispose(callbacks)
    }

    /**
     * Posts to the main thread so this write to viewStateFlow happens on the same thread as the
     * request callbacks.
     */
    override fun onScreenerSaved(response: ScreenerSaveResponse, newScreenerName: String) {
        BaseUIUtil.runOnMainThread { updateScreenerName(newScreenerName) }
    }

    private fun updateScreenerName(newScreenerName: String) {
        // ScreenerSavedEvent has no equals, so each new instance compares unequal to the previous
        // one and the StateFlow emits even when the same name is saved twice.
        viewStateFlow.value = viewStateFlow.value.copy(
            screenerSavedEvent = ScreenerSavedEvent(newScreenerName = newScreenerName)
        )
    }

    /**
     * Mutates the current value in place, and StateFlow does not emit for that, so collectors only
     * see the null with the next copied state.
     */
    fun clearScreenerSavedEvent() {
        viewStateFlow.value.screenerSavedEvent = null
    }

    /**
     * The new request id makes callbacks still pending from the previous round return early, and
     * the Queued states let requestMetadata send again.
     */
    fun reloadMetadata() {
        resetRequestState()
        requestMetadata(currentRequestId)
    }

    /**
     * Uses the same in-place mutation as clearScreenerSavedEvent, with no new emission.
     */
    fun clearNavigateToInitialTabEvent() {
        viewStateFlow.value.navigateToInitialTabEvent = null
    }

    /**
     * Puts the view in the error state, with isError true and loading off, and leaves the pager
     * list as it was.
     */
    private fun showLoading() {
        viewStateFlow.value = viewStateFlow.value.copy(isError = true, isLoading = false)
    }

    /**
     * Empties the selector map so selectors are rebuilt from the next predefined response.
     */
    fun resetRequestState() {
        predefinedScannerMetadataRequestState = RequestState.Queued
        customScannerMetadataRequestState = RequestState.Queued
        predefinedFactorsSelectorToRequestStateMap = mutableMapOf()
        currentRequestId = UUID.randomUUID().toString()
    }

    private fun requestMetadata(requestId: String) {
        // Sends only when both metadata states are Queued, so a call while a round is Ongoing,
        // Finished or Failed does nothing until resetRequestState runs.
        if(predefinedScannerMetadataRequestState == RequestState.Queued) {
            if(customScannerMetadataRequestState == RequestState.Queued) {
                predefinedScannerMetadataRequestState = RequestState.Ongoing
                customScannerMetadataRequestState = RequestState.Ongoing
                viewStateFlow.value =
                    viewStateFlow.value.copy(isError = false, isLoading = true)
                val screenerManager = ScreenerManager.getInstance()
                screenerManager.requestMetadata(
                    ScreenerManager.PREDEFINED_METADATA_REQUEST,
                    object : ResultCallback<ScreenerCategories> {
                        override fun onError(msg: String?) {
                            BaseUIUtil.runOnMainThread {
                                // requestId was captured when this round was sent. After
                                // reloadMetadata it differs from currentRequestId, so this failure
                                // is ignored.
                                if (requestId != currentRequestId) return@runOnMainThread
                                predefinedScannerMetadataRequestState = RequestState.Failed
                                showLoading()
                            }
                        }

                        override fun onSuccess(result: ScreenerCategories) {
                            BaseUIUtil.runOnMainThread {
                                if (requestId != currentRequestId) return@runOnMainThread
                                if (isSimulateScannerList()) {
                                    setSimulateScannerList(false)
                                    // Routes through this callback's onError, which posts again to
                                    // the main thread and marks the predefined request Failed.
                                    onError("simulation")
                                    return@runOnMainThread
                                }
                                // The first request of each selected scanner is cast to
                                // ScreenerCriteriaRequest, and its params become a map key in the
                                // Queued state.
                                result.allCategories().flatMap { it.scanners() }.forEach {
                                    if(it.isSelected == true) {
                                        predefinedFactorsSelectorToRequestStateMap[(it.requests[0] as ScreenerCriteriaRequest).params] = RequestState.Queued
                                    }
                                }
                                predefinedScannerMetadataRequestState = RequestState.Finished
                                // Runs before any selector is sent. If the map is non-empty, its
                                // Queued entries make this return early. If the map is empty, the
                                // list is published as soon as custom metadata has also finished.
                                populateScreenerList()
                                predefinedFactorsSelectorToRequestStateMap.keys.forEach { selectorKey ->
                                    predefinedFactorsSelectorToRequestStateMap[selectorKey] = RequestState.Ongoing
                                    // The key is marked Ongoing just before sending, so
                                    // populateScreenerList keeps waiting until this key's callback
                                    // sets Finished.
                                    screenerManager.requestSelector(
                                        SelectorRequest(ScreenerCriteriaRequest(selectorKey)),
                                        object : ResultCallback<PredefinedFactors> {
                                            override fun onError(msg: String?) {
                                                BaseUIUtil.runOnMainThread {
                                                    if (requestId != currentRequestId) return@runOnMainThread
                                                    // A Failed entry stops populateScreenerList from
                                                    // publishing for the rest of this round, even if
                                                    // other requests succeed later.
                                                    predefinedFactorsSelectorToRequestStateMap[selectorKey] = RequestState.Failed
                                                    showLoading()
                                                }
                                            }

                                            override fun onSuccess(result: PredefinedFactors) {
                                                BaseUIUtil.runOnMainThread {
                                                    if (requestId != currentRequestId) return@runOnMainThread
                                                    if (isSimulatePredefinedFactors()) {
                                                        setSimulatePredefinedFactors(false)
                                                        onError("simulation")
                                                        return@runOnMainThread
                                                    }
                                                    predefinedFactorsSelectorToRequestStateMap[selectorKey] = RequestState.Finished
                                                    populateScreenerList()
                                                }
                                            }
                                        })
                                }
                            }
                        }
                    }
                )
                // Sent right after the predefined request without waiting for it. Either may
                // finish first, because populateScreenerList checks both states.
                screenerManager.requestCustomMetadata(
                    ScreenerManager.CUSTOM_METADATA_REQUEST,
                    object : ResultCallback<CustomScreenerMetadata> {
                        override fun onError(msg: String?) {
                            BaseUIUtil.runOnMainThread {
                                if (requestId != currentRequestId) return@runOnMainThread
                                customScannerMetadataRequestState = RequestState.Failed
                                showLoading()
                            }
                        }

                        override fun onSuccess(result: CustomScreenerMetadata) {
                            BaseUIUtil.runOnMainThread {
                                if (requestId != currentRequestId) return@runOnMainThread
                                if (isSimulateCustomMetadata()) {
                                    setSimulateCustomMetadata(false)
                                    onError("simulation")
                                    return@runOnMainThread
                                }
                                customScannerMetadataRequestState = RequestState.Finished
                                populateScreenerList()
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Publishes only when every request of the round is Finished. Example: predefined and custom
     * are done and there are two selector keys, one Finished and one Ongoing, so the map check
     * returns. When the second key finishes, its callback calls this again and the list is built.
     */
    private fun populateScreenerList() {
        if(predefinedScannerMetadataRequestState != RequestState.Finished) return
        if(customScannerMetadataRequestState != RequestState.Finished) return
        if(predefinedFactorsSelectorToRequestStateMap.isNotEmpty() && !predefinedFactorsSelectorToRequestStateMap.all { it.value == RequestState.Finished }) return

        // Reads the predefined categories back from ScreenerManager rather than from a callback
        // argument.
        val predefinedMetadata = ScreenerManager.getInstance()
            .requirePredefinedScreenerData(ScreenerManager.PREDEFINED_METADATA_REQUEST)
        // The list is one header followed by one ScreenerItem per predefined category, in
        // allCategories order. Custom metadata and selector results are not placed in it here.
        viewStateFlow.value = viewStateFlow.value.copy(
            isError = false,
            isLoading = false,
            pagerItemList = ArrayList<IScreenerPagerItem>().apply {
                add(ScreenerCategoryHeader(ResourceStrings.getString(2132085001)))
                addAll(predefinedMetadata.allCategories().map { ScreenerItem(display = it.name()) })
            }
        )
    }
}
