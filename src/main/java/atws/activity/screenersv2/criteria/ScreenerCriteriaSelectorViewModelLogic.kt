/*
 * Backs a screener criteria panel: it builds one filter item per usable filter definition, groups
 * them into tabs, and turns toggles, range edits and factor changes into the filter list sent with
 * histogram requests and the final saved result. User callbacks change item state, then
 * updateSelectedFilters rebuilds currentFilters and issues a new refreshToken, and
 * refreshGroupState pushes the active tab's flattened items to its state flow. Histogram replies
 * are checked against that token, so replies to outdated filters are requested again instead of
 * applied. Expiry timers on the main-thread handler later drop a filter's histogram so the next
 * bind fetches it again. When loading, the result is published once no shown, included filter has
 * a request in flight.
 */
package atws.activity.screenersv2.criteria

import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import atws.activity.screenersv2.criteria.list.ScreenerCriteriaAdapter
import atws.shared.util.BaseUIUtil
import column.WebAppColumnsDescriptorWrapper
import control.FeatureFlags
import java.text.NumberFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import kotlin.math.sqrt
import resources.ResourceStrings
import progress.LoadingState
import screenerpanel.EmptyTransition
import screenerpanel.ErrorTransition
import atws.activity.screenersv2.criteria.FilterItem
import screenerpanel.FilterPanelState
import screenercriteria.InitialSelectionParams
import screenercriteria.SavedScreenerResult
import screenercriteria.ScreenerCriteria
import screenerpanel.ScreenerFilterDescriptor
import screenerpanel.ScreenerItemsWrapper
import screenerpanel.SearchAnchor
import screenerpanel.TabState
import selvetro.Filter
import selvetro.ScreenerFilterGroups
import selvetro.ScreenerManager
import selvetro.ScreenerRequest
import state.MutableState
import state.State as StateFlow
import state.StateFlows
import utils.DateUtils2
import utils.NumberUtils
import utils.RequestState
import utils.ResultCallback
import utils.TaggedLogger
import utils.putIntoCollection
import utils.removeFromCollection
import app.webdata.ChartResponse
import app.webdata.ScreenerCriteriaRequest
import app.webdata.SelectorRequest

class ScreenerCriteriaSelectorViewModelLogic(
  private val savedStateHandle: SavedStateHandle
) : ScreenerCriteriaAdapter.CriteriaActionListener {

  /**
   * Parcelable snapshot of the UI state that must survive process death: the forced tab, the last
   * search text, whether search was active, and the current selection as saved filter states.
   */
  class SavedStateData(
    val forcedGroup: String?,
    val lastSearchFilter: String?,
    val isInSearchMode: Boolean,
    val screenerCriteriaFragmentInitialSelectionParams: InitialSelectionParams,
  ) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Field order here must match createFromParcel exactly. The boolean goes in as an int (1 or 0)
     * and is read back as true for any non-zero value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeString(forcedGroup)
      dest.writeString(lastSearchFilter)
      dest.writeInt(if (isInSearchMode) 1 else 0)
      screenerCriteriaFragmentInitialSelectionParams.writeToParcel(dest, flags)
    }

    class SavedStateDataCreator : Parcelable.Creator<SavedStateData> {
      override fun createFromParcel(source: Parcel) = SavedStateData(
        source.readString(),
        source.readString(),
        source.readInt() != 0,
        InitialSelectionParams.CREATOR.createFromParcel(source)
      )

      override fun newArray(size: Int): Array<SavedStateData?> = arrayOfNulls(size)
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<SavedStateData> = SavedStateDataCreator()
    }

    override fun toString(): String =
      "SavedStateData" +
        "(forcedGroup=" + forcedGroup + ", " +
        "lastSearchFilter=" + lastSearchFilter + ", " +
        "isInSearchMode=" + isInSearchMode + ", " +
        "screenerCriteriaFragmentInitialSelectionParams=" + screenerCriteriaFragmentInitialSelectionParams +
        ")"

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is SavedStateData) return false

      if (forcedGroup != other.forcedGroup) return false
      if (lastSearchFilter != other.lastSearchFilter) return false
      if (isInSearchMode != other.isInSearchMode) return false
      if (screenerCriteriaFragmentInitialSelectionParams != other.screenerCriteriaFragmentInitialSelectionParams) return false
      return true
    }

    override fun hashCode(): Int {
      var result = forcedGroup?.hashCode() ?: 0
      result = 31 * result + (lastSearchFilter?.hashCode() ?: 0)
      result = 31 * result + isInSearchMode.hashCode()
      result = 31 * result + screenerCriteriaFragmentInitialSelectionParams.hashCode()
      return result
    }
  }

  /**
   * The instance hash code in the tag tells log lines from different instances apart.
   */
  private val logger = TaggedLogger("Screener.ScreenerCriteriaSelectorViewModelLogic@${hashCode()}")

  /**
   * Creation fails at once if the criteria arguments are missing from the saved state handle.
   */
  private val params: ScreenerCriteria =
    savedStateHandle.get<ScreenerCriteria>("SCREENER_CRITERIA_SELECTOR_PARAMS")
      ?: throw RuntimeException("ScreenerCriteriaFragmentParams must be provided")

  /**
   * When present, this state takes priority over the arguments when the screen is rebuilt.
   */
  private val savedState: SavedStateData? = savedStateHandle.get<SavedStateData>("SCREENER_CRITERIA_SELECTOR_SAVED_STATE")
  private val assetClass: String = params.assetClass
  private var forcedGroup: String? = null
  // can change due to location updates
  private var locations: List<String> = params.locations
  private var implicitFilters: Map<String, String> = params.implicitFilters // can change due to location updates
  private val screenType: ScreenerCriteriaScreenType = params.screenType
  private val groupedItems = mutableMapOf<String, MutableList<FilterItem>>()
  private val criteriaItems = mutableMapOf<String, FilterItem>()
  private val allTabName: String = ResourceStrings.getString(2132082849)
  /**
   * Keyed by filter id. associateBy keeps the saved order, which buildSavedFilters uses to place
   * previously saved filters first.
   */
  private val savedFilterStates: Map<String, SavedFilterState> =
    (savedState?.screenerCriteriaFragmentInitialSelectionParams ?: params.initialSelection)
      ?.items?.associateBy { it.filterId }
      ?: emptyMap()

  // --- Per-filter independent request states ---
  private val requestStates = mutableMapOf<String, RequestState>()

  // --- Refresh callbacks
  private val handler = Handler(Looper.getMainLooper())
  /**
   * At most one expiry task per filter id. Each task runs on the main looper through handler.
   */
  private val pendingRefreshTasks = mutableMapOf<String, Runnable>()

  /**
   * Replaced on every filter change. A histogram callback whose snapshot no longer matches
   * re-requests instead of applying stale data.
   */
  private var refreshToken = UUID.randomUUID().toString()

  /**
   * Filter items matching the current search filter.
   */
  private var visibleItems: List<FilterItem>? = null

  /**
   * One state per tab id, in the same order as the tab list, so list indexes match tab indexes.
   */
  private val groupStates: Map<String, MutableState<TabState>>

  private val stateFlow: MutableState<FilterPanelState>

  /**
   * Set in init through updateSelectedFilters, before any histogram request can read it.
   */
  lateinit var currentFilters: List<Filter.ScreenerFilterValue>

  private var searchFilter: String? = null

  private var closed: Boolean = false
  private var loading: Boolean = false

  /**
   * Expands each filter item into its list rows. Every item except the last asks for a divider, so
   * a list of three items gives dividers after the first two.
   */
  private fun flattenItems(list: List<FilterItem>?): List<IScreenerCriteriaItem> {
    if (list == null) return emptyList()
    return buildList {
      list.forEachIndexed { index, filterItem ->
        val showDivider = index != list.size - 1
        addAll(filterItem.listItems(showDivider))
      }
    }
  }

  private fun getItemsForGroup(groupId: String): List<IScreenerCriteriaItem> {
    return flattenItems(groupedItems[groupId])
  }

  /**
   * Collects descriptors for included items that either have a factor preference other than
   * NO_PREFERENCE or a value that is applied and settable. Settable means the item is not
   * expandable, or it is expanded. Filters that were already in the saved selection come first, in
   * their saved order, followed by new filters in criteriaItems order. For example, with saved ids
   * [B, A] and a newly included C, the result is B, A, C. A saved filter that is no longer
   * included drops out.
   */
  fun buildSavedFilters(): List<ScreenerFilterDescriptor> {
    val list = mutableListOf<ScreenerFilterDescriptor>()

    val updatedMap = mutableMapOf<String, ScreenerFilterDescriptor>()
    criteriaItems.values.forEach { filterItem ->
      if (filterItem.displayState.included) {
        val factorItem = filterItem.factorItem
        val factorId: String?
        val valueWeight: Int?
        if (factorItem != null && factorItem.valueRange != FactorSortPanelItem.FactorDataValueRange.NO_PREFERENCE) {
          factorId = factorItem.factorId
          valueWeight = factorWeightFor(factorItem.valueRange, factorItem.importance)
        } else {
          factorId = null
          valueWeight = null
        }
        val filterValues = filterItem.criteria.filterValues
        val isSettable = !filterItem.displayState.isExpandable || filterItem.displayState.isExpanded
        val shouldAddFilter = isSettable && filterValues.isNotEmpty() && filterItem.criteria.isApplied
        if (factorId != null || shouldAddFilter) {
          val descriptor =
            ScreenerFilterDescriptor(
              filterItem.filterId,
              filterItem.displayState.title,
              factorId,
              valueWeight,
              filterItem.valueSet,
              if (shouldAddFilter) filterValues else emptyMap()
            )
          if (!savedFilterStates.containsKey(filterItem.filterId)) {
            list.add(descriptor)
          } else {
            updatedMap[filterItem.filterId] = descriptor
          }
        }
      }
    }

    // mapNotNull skips saved ids that no longer produce a descriptor.
    val reuseOldItems = savedFilterStates.keys.mapNotNull { filterId ->
      updatedMap[filterId]
    }
    list.addAll(0, reuseOldItems)
    return list
  }

  /**
   * With no id, cancels every pending expiry task. With an id, the task for that id stays
   * scheduled and all the others are removed and cancelled.
   */
  private fun clearRefreshCallbacks(groupId: String? = null) {
    if (groupId == null) {
      pendingRefreshTasks.clear()
      handler.removeCallbacksAndMessages(null)
    } else {
      // Removal goes through the iterator so the map can be changed while it is being walked.
      pendingRefreshTasks.iterator().let { iterator ->
        while (iterator.hasNext()) {
          val entry = iterator.next()
          val (taskFilterId, runnable) = entry
          if (taskFilterId != groupId) {
            iterator.remove()
            handler.removeCallbacks(runnable)
          }
        }
      }
    }
  }

  private fun cancelRefreshFor(groupId: String) {
    pendingRefreshTasks.remove(groupId)?.let {
      handler.removeCallbacks(it)
    }
  }

  fun clearSavedState() {
    savedStateHandle.remove<SavedStateData>("SCREENER_CRITERIA_SELECTOR_SAVED_STATE")
  }

  fun clearNotice() {
    stateFlow.value.anchorPositionForSearchItems = null
  }

  /**
   * Forcing the all tab makes getActiveGroup ignore the user's selected tab until forcedGroup
   * changes.
   */
  fun resetForcedGroup() {
    forcedGroup = allTabName
    refreshGroupState()
  }

  /**
   * A forced group wins over the tab the user picked.
   */
  private fun getActiveGroup(): String {
    return forcedGroup ?: selectedGroup ?: error("A selected group must always be present")
  }

  /**
   * Publishes the selected filters as the screen result.
   */
  private fun publishItems() {
    // A fresh copy is assigned so observers see a new result event.
    stateFlow.value = stateFlow.value.copy(
      resultEvent = ScreenerItemsWrapper(
        SavedScreenerResult(
          buildSavedFilters(),
          screenType
        )
      )
    )
  }

  companion object {

    /**
     * Kept in the companion object, so the selected tab is shared by all instances and outlives
     * any one of them until clearSelectedGroup is called.
     */
    private var selectedGroup: String? = null

    private val numberFormat = NumberFormat
      .getNumberInstance(NumberUtils.locale).apply {
        maximumFractionDigits = 5
        isGroupingUsed = false
      }

    /**
     * About 1587.45: 100 times the square root of 252.
     */
    private val ANNUALIZATION_FACTOR = (100.0 * sqrt(252.0)).toFloat()

    fun clearSelectedGroup() {
      selectedGroup = null
    }

    /**
     * Scales a raw chart value for display. A bar size wins over annualization: with a bar size of
     * 5 minutes, a raw 2 becomes 2 × 390 / 5 = 156. Thousands and millions factors are not applied
     * here.
     */
    fun scaleValue(raw: Float, filterDefinition: Filter.ScreenerFilterDefinition): Float {
      return if ((filterDefinition.barSizeMinutes() ?: 0) > 0) {
        raw * 390f / filterDefinition.barSizeMinutes()!!
      } else if (filterDefinition.isAnnualized() == true) {
        raw * ANNUALIZATION_FACTOR
      } else {
        raw
      }
    }

    /**
     * Dates are stored as epoch days. Other values are divided by the filter's scale factor.
     * Integer-validated filters are truncated, and the rest are formatted with up to five decimals
     * and no grouping.
     */
    fun formatValue(theFilter: Filter.ScreenerFilterDefinition, rawScaledValue: Float): String {
      return if (theFilter.isDate() == true) DateUtils2.dateFormatter.format(LocalDate.ofEpochDay(rawScaledValue.toLong()))
      else {
        val f = rawScaledValue / getScaleFactor(theFilter)
        if (theFilter.inputValidation() == Filter.InputValidation.INT) {
          f.toInt().toString()
        } else {
          numberFormat.format(f)
        }
      }
    }

    /**
     * Checked in order: bar size first, then thousands, millions, and annualization. So a millions
     * filter that also has a bar size uses the bar-size factor.
     */
    private fun getScaleFactor(theFilter: Filter.ScreenerFilterDefinition) = if ((theFilter.barSizeMinutes() ?: 0) > 0) {
      390f / theFilter.barSizeMinutes()!!
    } else if (theFilter.isThousands() == true) {
      // thousands number format
      1000f
    } else if (theFilter.isMillions() == true) {
      1_000_000f
    } else if (theFilter.isAnnualized() == true) {
      ANNUALIZATION_FACTOR
    } else {
      1f
    }

    /**
     * Parses entered/displayed string value into a value that is consumable on the ui.
     */
    fun parseValue(theFilter: Filter.ScreenerFilterDefinition, value: String?): Float? {
      return if (theFilter.isDate() == true) {
        // date
        value?.let {
          LocalDate.parse(it, DateUtils2.dateFormatter).toEpochDay()
            .toFloat()
        }
      } else {
        val rawValue = value?.toFloatOrNull()
        rawValue?.let { it * getScaleFactor(theFilter) }
      }
    }
  }

  fun getStateFlow(): StateFlow<FilterPanelState> = stateFlow

  fun getCurrentState() : FilterPanelState = stateFlow.value

  fun getScreenType(): ScreenerCriteriaScreenType = screenType

  /**
   * Only valid while no group is forced. Returns -1 when the selected group is not among the tabs.
   */
  fun getSelectedTabIndex(): Int {
    check(forcedGroup == null) { "A group is forced, tabs are not available." }
    return groupStates.keys.indexOf(selectedGroup)
  }

  /**
   * Inverse of factorWeightFor. The sign picks the direction, with zero counted as higher values,
   * and the absolute value must equal one of the configured weights. Any other magnitude gives
   * null, and init then falls back to the defaults.
   */
  private fun parseFactorWeight(weight: Int): Pair<FactorSortPanelItem.FactorDataValueRange, FactorSortPanelItem.FactorDataImportance>? {
    val manager = ScreenerManager.instance()
    val selectorRequest = manager.requirePredefinedFactorsByMetadataRequest(SelectorRequest(ScreenerCriteriaRequest(assetClass)))
    val range =
      if (weight < 0) FactorSortPanelItem.FactorDataValueRange.LOWER_VALUE
      else FactorSortPanelItem.FactorDataValueRange.HIGHER_VALUES
    val importance = when (abs(weight)) {
      selectorRequest.somewhatImportantWeight() -> FactorSortPanelItem.FactorDataImportance.SOMEWHAT_IMPORTANT
      selectorRequest.importantWeight() -> FactorSortPanelItem.FactorDataImportance.IMPORTANT
      selectorRequest.veryImportantWeight() -> FactorSortPanelItem.FactorDataImportance.VERY_IMPORTANT
      else -> return null
    }

    return range to importance
  }

  /**
   * Changes the current state object in place rather than assigning a copy.
   */
  fun clearDialogState() {
    stateFlow.value.resultEvent = null
  }

  /**
   * After this, pending histogram callbacks see closed and do nothing.
   */
  fun close() {
    clearRefreshCallbacks()
    closed = true
  }

  fun resetToDefaults() {
    stateFlow.value = stateFlow.value.copy(isSearchActive = false)
    refreshGroupState(skipAnim = true)
  }

  /**
   * Has an effect only while search is active. A blank filter shows every item. Otherwise titles
   * are matched case-insensitively using the root locale, so "vol" matches "Volume". Results go
   * into the active group's tab with an empty transition.
   */
  fun setSearchFilter(newFilter: String) {
    if (stateFlow.value.isSearchActive) {
      searchFilter = newFilter
      visibleItems = criteriaItems.values.toList()
      if (newFilter.isNotBlank()) {
        // case-insensitive match on the filter title
        val filteredItems = mutableListOf<FilterItem>()
        visibleItems?.let { allItems ->
          allItems.forEach { filterItem ->
            if (filterItem.displayState.title.lowercase(Locale.ROOT).contains(newFilter.lowercase(Locale.ROOT))) {
              filteredItems.add(filterItem)
            }
          }
        }
        visibleItems = filteredItems
      }
      val groupState = groupStates[getActiveGroup()]!!
      groupState.value = groupState.value.copy(flattenItems(visibleItems), EmptyTransition())
    }
  }

  fun enterSearchMode() {
    stateFlow.value = stateFlow.value.copy(
      isSearchActive = true,
      anchorPositionForSearchItems = SearchAnchor()
    )
    refreshGroupState(skipAnim = true)
  }

  /**
   * A range equal to the current one is ignored. The shared filter list is rebuilt only if the
   * filter counts as applied before or after the edit, so changing a range that stays unapplied
   * does not invalidate other filters' histograms.
   */
  override fun onFilterRangeChanged(
    filterId: String,
    newValue: FilterPanelItem.FilterValueRange,
    fromValuePressed: Boolean,
    toValuePressed: Boolean
  ) {
    val filterItem = criteriaItems.getValue(filterId)
    if (newValue == filterItem.criteria.valueRange) {
      return
    }
    val wasApplied = filterItem.criteria.isApplied
    filterItem.criteria = filterItem.criteria.copy(
      valueRange = newValue,
      fromValuePressed = fromValuePressed,
      toValuePressed = toValuePressed
    )
    if (wasApplied || filterItem.criteria.isApplied) {
      updateSelectedFilters()
    }
    refreshGroupState()
  }

  fun clearSearchMode() {
    stateFlow.value.errorEvent = null
  }

  /**
   * Requests a histogram for the filter when it is shown, unless it already has chart data in full
   * search mode, or its request is ongoing or has failed. A failed state stays until
   * updateSelectedFilters or an expiry task clears it, which stops endless retries on every bind.
   */
  override fun onFilterPanelBound(filterId: String) {
    val filterItem = criteriaItems.getValue(filterId)
    val theFilter = filterItem.criteria

    val isSearch = theFilter.chartData != null && theFilter.fullSearchMode
    if (isSearch) {
      return
    }

    val state = requestStates[filterId]
    if (state != RequestState.Ongoing && state != RequestState.Failed) {
      // Any pending expiry for this filter is dropped, since a new result will schedule its own.
      cancelRefreshFor(filterId)
      requestStates[filterId] = RequestState.Ongoing

      // A var because runIfActive moves it forward when it re-requests with newer filters.
      var refreshSnapshot = refreshToken
      val callback = object : ResultCallback<ChartResponse> {
        // An error is treated as expiry with no date, so no retry timer is set.
        override fun onError(error: String) {
          onExpired(null)
        }

        override fun onSuccess(result: ChartResponse) {
          // A reply without a chart counts as a failure, but its expiry date still schedules a
          // refresh.
          if (!result.hasChart()) {
            onExpired(result.expires())
          } else {
            // Apply histogram results
            postToUi {
              applyHistogramResult(result, filterId, theFilter)
            }
          }
        }

        fun onExpired(date: Date?) {
          postToUi {
            applyHistogramFailure(filterId, date)
          }
        }

        fun postToUi(function1: () -> Unit) {
          BaseUIUtil.runOnUiThread {
            runIfActive(theFilter, this) {
              function1()
            }
          }
        }

        // The task clears this filter's histogram when it fires. With the delayed-refresh flag on,
        // it fires after a fixed 5 seconds instead of at the reply's expiry time.
        fun scheduleRefresh(date: Date) {
          val filterResponse = criteriaItems.getValue(filterId)

          val removeFromGroupRunnable = Runnable {
            removeFromRefresh(filterId, filterResponse)
          }

          pendingRefreshTasks[filterId] = removeFromGroupRunnable

          val delayMs =
            if (FeatureFlags.isRefreshDelayed.isEnabled(true)) 5000L
            else (date.time - System.currentTimeMillis())

          handler.postDelayed(removeFromGroupRunnable, delayMs)
        }

        // Runs the UI update only when this instance is still open and the reply matches the
        // current refreshToken. On a mismatch, it stores the new token and sends a new request
        // with this same callback, built from the filter's latest criteria. After applying, it
        // refreshes the tab and, if loading, checks whether the result can now be published.
        fun runIfActive(c: FilterPanelItem, d: ResultCallback<ChartResponse>, function: () -> Unit) {
          if (closed) {
            return
          }
          if (refreshSnapshot != refreshToken) {
            // There was an update to the filter panel state (e.g. selection, error state)
            // and this request got invalidated, need to trigger a new request.
            refreshSnapshot = refreshToken
            requestStates[filterId] = RequestState.Ongoing
            ScreenerManager.instance().requestHistogramSnapshot(buildFilterRequest(criteriaItems.getValue(filterId).criteria), d) // triggers a new request
            return
          }
          function()
          refreshGroupState()
          if (loading) {
            allRequestsFinished()
          }
        }

        // Clamps the existing selection into the chart's scaled bounds, or uses the full bounds
        // when there is none. For example, a selection of 2..50 on a 5..40 chart becomes 5..40.
        fun applyHistogramResult(
          o: ChartResponse,
          filterId: String,
          c: FilterPanelItem
        ) {
          if (logger.isDebugEnabled()) {
            val chartStart = o.chartStart()
            val chartEnd = o.chartEnd()
            val date = o.expires()
            val list = o.metric()
            val list2 = o.count()
            val list3 = o.filtered()
            val filteredTotal = o.filteredTotal()
            logger.debug("requestHistogramSnapshot.done records.num=" + o.recordsNum())
            logger.debug(" chartStart=$chartStart; chartEnd=$chartEnd; expires=$date; filteredTotal=$filteredTotal")
            logger.debug(" metric(size=${list.size})=$list")
            logger.debug(" count(size=${list2.size})=$list2")
            logger.debug(" filtered(size=${list3.size})=$list3")
          }
          // Marked finished first, so allRequestsFinished no longer waits on this filter.
          requestStates[filterId] = RequestState.Finished

          val filterResponse = criteriaItems.getValue(filterId)

          val defaultMinValueRaw = requireNotNull(o.chartStart()).toFloat()
          val defaultMinValue = scaleValue(defaultMinValueRaw, c.filter)

          val defaultMaxValueRaw = requireNotNull(o.chartEnd()).toFloat()
          val defaultMaxValue = scaleValue(defaultMaxValueRaw, c.filter)

          val previousSelection = filterResponse.criteria.valueRange
          val newSelection =
            FilterPanelItem.FilterValueRange(
              from = filterResponse.criteria.valueRange?.from?.coerceIn(defaultMinValue, defaultMaxValue)
                ?: defaultMinValue,
              to = filterResponse.criteria.valueRange?.to?.coerceIn(defaultMinValue, defaultMaxValue)
                ?: defaultMaxValue,
            )
          // The new item refresh token is separate from the panel token.
          filterResponse.criteria = filterResponse.criteria.copy(
            chartData = o,
            fullSearchMode = true,
            valueRange = newSelection,
            fromValuePressed = true,
            toValuePressed = true,
            isAddable = false,
            refreshToken = UUID.randomUUID().toString()
          )
          filterResponse.searchState = filterResponse.searchState.copy(filteredResults = o.filteredTotal())

          val expires = o.expires()
          scheduleRefresh(expires)

          // A changed selection rebuilds the shared filters. For a first-time selection, this
          // filter's id is passed so its own state and expiry task survive; otherwise every filter
          // is reset.
          if (previousSelection != newSelection) {
            updateSelectedFilters(if (previousSelection != null) null else filterId)
          }
        }

        fun applyHistogramFailure(
          filterId: String,
          date: Date?
        ) {
          // Failed blocks further automatic requests from onFilterPanelBound until the state is
          // cleared.
          requestStates[filterId] = RequestState.Failed

          val filterResponse = criteriaItems.getValue(filterId)

          filterResponse.criteria = filterResponse.criteria.copy(
            chartData = null,
            fullSearchMode = true,
            isAddable = true,
            refreshToken = UUID.randomUUID().toString()
          )

          if (date != null) {
            scheduleRefresh(date)
          }
        }

        // Clearing the request state and full search mode lets the next bind request a fresh
        // histogram.
        fun removeFromRefresh(
          filterId: String,
          filterResponse: FilterItem
        ) {
          pendingRefreshTasks.remove(filterId)
          requestStates.remove(filterId)
          filterResponse.criteria = filterResponse.criteria.copy(
            fullSearchMode = false
          )
          refreshGroupState()
          if (logger.isDebugEnabled()) {
            logger.debug("Refresh timer has invalidated filter panel item with id: $filterId")
          }
        }
      }

      // The simulation flag forces the error path without calling the manager.
      val isSimulation = FeatureFlags.isSimulationFailure.isEnabled(true)
      if (isSimulation) {
        val errorMessage = "Fail due to simulation"
        callback.onError(errorMessage)
      } else if (theFilter.filter.histogramId() == null) {
        val errorMessage = "Histogram id is null"
        callback.onError(errorMessage)
      } else {
        val screenerFilterRequest = buildFilterRequest(theFilter)
        ScreenerManager.instance().requestHistogramSnapshot(screenerFilterRequest, callback)
      }
    }
  }

  /**
   * Stores the current forced tab, search text, search mode, and selection, so init can restore
   * them on recreation.
   */
  fun saveState() {
    savedStateHandle["SCREENER_CRITERIA_SELECTOR_SAVED_STATE"] =
      SavedStateData(
        forcedGroup,
        searchFilter,
        stateFlow.value.isSearchActive,
        screenerCriteriaFragmentInitialSelectionParams = InitialSelectionParams(
          buildSavedFilters().map { SavedFilterState.from(it) }
        )
      )
  }

  override fun onValueRangeChanged(
    filterId: String,
    factorDataValueRange: FactorSortPanelItem.FactorDataValueRange
  ) {
    val filterItem = criteriaItems.getValue(filterId)
    // Assumes the item has a factor, which init creates only for multi-sort screens.
    val factorItem = filterItem.factorItem!!
    filterItem.factorItem =
      factorItem.copy(valueRange = factorDataValueRange)
    refreshGroupState()
  }

  fun clearInitialSelection() {
    stateFlow.value.activeSource = null
  }

  /**
   * Flips whether the filter is included. On multi-sort screens, an 11th selection is refused when
   * exactly 10 are selected: an error event is posted and nothing else changes. Deselecting at 10
   * gives 9 and is allowed.
   */
  override fun onToggleOn(filterId: String) {
    val filterItem = criteriaItems.getValue(filterId)
    val oldReverseState = filterItem.displayState.included
    val newReverseState = !oldReverseState
    val oldMultiSortState = filterItem.displayState.isExpanded
    val oldAllInclusive = filterItem.displayState.isExpandable
    val currentCount = stateFlow.value.maxSelected
    val newCount = if (oldReverseState) currentCount - 1 else currentCount + 1
    if (screenType == ScreenerCriteriaScreenType.MULTI_SORT && newCount > 10 && currentCount == 10) {
      // Sorting limit reached, cannot select more.
      stateFlow.value = stateFlow.value.copy(errorEvent = ErrorTransition())
      return
    } else {
      stateFlow.value = stateFlow.value.copy(maxSelected = if (oldReverseState) currentCount - 1 else currentCount + 1)
    }
    filterItem.displayState = filterItem.displayState.copy(
      isEnabled = isMultiSortActive(newReverseState, filterItem.factorItem != null),
      included = newReverseState
    )
    // The all tab lists exactly the included items.
    if (!oldReverseState) {
      groupedItems.putIntoCollection(allTabName, filterItem)
    } else {
      groupedItems.removeFromCollection(allTabName, filterItem)
    }
    // On removal, the shared filters are rebuilt only if the item was contributing, meaning it was
    // expanded or not expandable. On addition, a settable item is added to the filters at once and
    // its histogram is requested straight away.
    if (oldReverseState) {
      cancelRefreshFor(filterId)
      filterItem.criteria = filterItem.criteria.copy(
        fullSearchMode = false
      )
      if (oldMultiSortState || !oldAllInclusive) {
        updateSelectedFilters()
      }
    } else if (!filterItem.displayState.isExpandable || filterItem.displayState.isExpanded) {
      updateSelectedFilters()
      onFilterPanelBound(filterId)
    }
    refreshGroupState()
  }

  /**
   * Rebuilds currentFilters from included, settable, applied items, then adds implicit filters
   * whose keys no item already covers. Every item other than groupId leaves full search mode.
   * Request states and expiry tasks are cleared for all ids except groupId, and the new
   * refreshToken makes earlier callbacks re-request.
   */
  private fun updateSelectedFilters(groupId: String? = null) {
    val currentFilters = mutableListOf<Filter.ScreenerFilterValue>()

    val coveredFilterIds = hashSetOf<String>()
    criteriaItems.values.forEach { filterItem ->
      val shouldAddCriteria =
        filterItem.displayState.included && (filterItem.displayState.isExpandable.not() || filterItem.displayState.isExpanded)
      val shouldClearCriteria =
        groupId == null || groupId != filterItem.criteria.filterId
      when {
        shouldAddCriteria -> {
          if (filterItem.criteria.isApplied) {
            filterItem.criteria.filterValues.forEach {
              currentFilters.add(Filter.ScreenerFilterValue(it.key, it.value))
              coveredFilterIds.add(it.key)
            }
          }
          if (shouldClearCriteria) {
            filterItem.criteria = filterItem.criteria.copy(
              fullSearchMode = false
            )
          }
        }

        shouldClearCriteria -> {
          filterItem.criteria = filterItem.criteria.copy(
            fullSearchMode = false
          )
        }
      }
    }

    // A user-set value for a key overrides the implicit value for the same key.
    implicitFilters.forEach {
      if (coveredFilterIds.contains(it.key).not()) {
        currentFilters.add(Filter.ScreenerFilterValue(it.key, it.value))
      }
    }

    this.currentFilters = currentFilters

    clearRefreshCallbacks(groupId)
    if (groupId == null) {
      requestStates.clear()
    } else {
      requestStates.entries.removeIf { (stateFilterId, _) -> stateFilterId != groupId }
    }
    refreshToken = UUID.randomUUID().toString()
  }

  override fun onImportanceChanged(
    filterId: String,
    factorDataImportance: FactorSortPanelItem.FactorDataImportance
  ) {
    val filterItem = criteriaItems.getValue(filterId)
    val factorItem = filterItem.factorItem!!
    filterItem.factorItem = factorItem.copy(importance = factorDataImportance)
    refreshGroupState()
  }

  override fun onAddFilter() {
    updateSelectedFilters()
    refreshGroupState()
  }

  override fun findCriteria(filterId: String): FilterPanelItem? {
    return criteriaItems[filterId]?.criteria
  }

  /**
   * Flips expansion rather than inclusion; expansion decides whether the item's values count.
   */
  override fun onToggleOff(filterId: String) {
    val filterItem = criteriaItems.getValue(filterId)
    filterItem.displayState = filterItem.displayState.copy(
      isExpanded = !filterItem.displayState.isExpanded
    )
    updateSelectedFilters()
    refreshGroupState()
  }

  fun getDefaultGroupState(): StateFlow<TabState> = getGroupState(allTabName)

  fun getGroupState(groupId: String): StateFlow<TabState> {
    return groupStates.getValue(groupId)
  }

  /**
   * When the filter has no selected range, its own min and max keys are left out, so the histogram
   * is not narrowed by this filter's own bounds.
   */
  private fun buildFilterRequest(criteria: FilterPanelItem): ScreenerRequest {
    val filters = if (criteria.valueRange != null) {
      this.currentFilters
    } else {
      val mutable = this.currentFilters.toMutableList()
      mutable.removeIf {
        it.key() == criteria.filter.minFilterKey() || it.key() == criteria.filter.maxFilterKey()
      }
      mutable
    }
    val arItems = ScreenerCriteriaRequest(assetClass)
    val locItems = buildList {
      locations.forEach { location ->
        add(ScreenerFilterGroups.FilterGroupRef(location))
      }
    }
    // Throws when the definition has no histogram id. onFilterPanelBound checks for this before
    // its first request.
    val desiredKey = requireNotNull(criteria.filter.histogramId())

    return ScreenerRequest(arItems, locItems, filters, desiredKey)
  }

  fun resetGroupItems(tabName: String) {
    // reset current value
    groupStates[tabName]!!.value.transition = null
  }

  /**
   * Tab indexes follow stateFlow's tab list, where the all tab is index 0.
   */
  fun selectTab(groupIndex: Int) {
    selectedGroup = stateFlow.value.tabs[groupIndex]
    refreshGroupState()
  }

  private fun isMultiSortActive(isToggledOn: Boolean, isSelectedAsSortingValue: Boolean): Boolean {
    return isToggledOn && isSelectedAsSortingValue && screenType == ScreenerCriteriaScreenType.MULTI_SORT
  }

  /**
   * Repeated calls while loading do nothing. If nothing is pending, allRequestsFinished publishes
   * at once and loading never becomes true.
   */
  fun startLoading() {
    if (loading) {
      return
    }

    val alreadyFinished = allRequestsFinished()
    if (alreadyFinished.not()) {
      loading = true
      stateFlow.value = stateFlow.value.copy(activeSource = LoadingState(RequestState.Ongoing))
    }
  }

  /**
   * True when no included, settable item has an ongoing request. In that case it also ends loading
   * and publishes the result, so each true return sends a result event.
   */
  private fun allRequestsFinished(): Boolean {
    val allFinished = criteriaItems.values.none { filterItem ->
      filterItem.displayState.included &&
        (filterItem.displayState.isExpandable.not() || filterItem.displayState.isExpanded) &&
        requestStates[filterItem.filterId] == RequestState.Ongoing
    }
    if (allFinished) {
      loading = false
      stateFlow.value = stateFlow.value.copy(activeSource = LoadingState(RequestState.Finished))
      publishItems()
    }
    return allFinished
  }

  /**
   * Search mode shows the filtered items instead of the group's own items. skipAnim replaces the
   * transition with an empty one; otherwise the current transition is kept.
   */
  private fun refreshGroupState(skipAnim: Boolean = false) {
    val currentGroup = getActiveGroup()
    val groupState = groupStates[currentGroup]!!
    val items =
      if (stateFlow.value.isSearchActive) flattenItems(visibleItems)
      else getItemsForGroup(currentGroup)
    groupState.value = groupState.value.copy(
      items,
      if (skipAnim) EmptyTransition() else groupState.value.transition
    )
  }

  /**
   * Implicit filters and locations feed every later request, so the filters are rebuilt and the
   * new token makes in-flight replies re-request.
   */
  fun updateImplicitFilters(
    newImplicitFilters: Map<String, String>,
    newLocations: List<String>
  ) {
    implicitFilters = newImplicitFilters
    locations = newLocations

    updateSelectedFilters()
    refreshGroupState()
  }

  /**
   * Maps importance to the configured weight and negates it for lower values. For example, if the
   * important weight is 2, IMPORTANT with LOWER_VALUE gives -2.
   */
  private fun factorWeightFor(
    valueRange: FactorSortPanelItem.FactorDataValueRange,
    importance: FactorSortPanelItem.FactorDataImportance
  ): Int {
    val manager = ScreenerManager.instance()
    val selectorRequest = manager.requirePredefinedFactorsByMetadataRequest(SelectorRequest(ScreenerCriteriaRequest(assetClass)))
    val weight = when (importance) {
      FactorSortPanelItem.FactorDataImportance.SOMEWHAT_IMPORTANT -> selectorRequest.somewhatImportantWeight()
      FactorSortPanelItem.FactorDataImportance.IMPORTANT -> selectorRequest.importantWeight()
      FactorSortPanelItem.FactorDataImportance.VERY_IMPORTANT -> selectorRequest.veryImportantWeight()
    }

    return if (valueRange == FactorSortPanelItem.FactorDataValueRange.LOWER_VALUE) weight * -1 else weight
  }

  /**
   * Runs after every property initializer above, so savedFilterStates and params are ready. The
   * order below matters: groupStates and stateFlow must exist before any search or tab refresh
   * runs.
   */
  init {
    val metadata = ScreenerManager.instance()
      .requireCustomSelvetroMetadataByMetadataRequest(ScreenerManager.CUSTOM_METADATA_REQUEST)
    val assetClassData = metadata.requireAssetClassForSelector(assetClass)
    val allFilters = assetClassData.supportedFilterDefinitions().toList()
    allFilters.forEach { filterDef ->
      val histogramId = filterDef.histogramId() ?: return@forEach
      val columnId = filterDef.columnId() ?: return@forEach
      val valueSet = filterDef.columnHmdsIdSet()
      val columnDescriptor = WebAppColumnsDescriptorWrapper.descriptor(columnId) ?: return@forEach
      val filterId = filterDef.id()

      val factorItem =
        if (screenType == ScreenerCriteriaScreenType.MULTI_SORT) {
          val argDefaultValueRange = FactorSortPanelItem.FactorDataValueRange.NO_PREFERENCE
          val argDefaultImportance = FactorSortPanelItem.FactorDataImportance.IMPORTANT
          val savedFactor =
            if (savedFilterStates.containsKey(filterId)) {
              savedFilterStates.getValue(filterId).factorWeight?.let { parseFactorWeight(it) }
            } else {
              null
            }
          // A missing or unparsable saved weight falls back to no preference with important.
          val (valueRange, importance) = savedFactor ?: (argDefaultValueRange to argDefaultImportance)
          val argId = UUID.randomUUID().toString()
          val argFactorId = filterId
          val argName = histogramId
          val argValueRange = valueRange
          val argImportance = importance
          FactorSortPanelItem(
            argId,
            argFactorId,
            argName,
            argValueRange,
            argImportance
          )
        } else {
          null
        }

      val argIncluded = savedFilterStates.containsKey(filterId)
      val argId = UUID.randomUUID().toString()
      val argFilterId = filterId
      val argTitle = columnDescriptor.displayName()
      val argDescription = columnDescriptor.description()
      val argIsEnabled = isMultiSortActive(argIncluded, factorItem != null)
      // An included item starts expanded only if it had saved values; an item that is not included
      // starts expanded.
      val argIsExpanded = if (argIncluded) savedFilterStates.getValue(filterId).values.isNotEmpty() else true
      val argMsgId = columnDescriptor.messageId()
      val displayState = FilterDisplayState(
        argId,
        argFilterId,
        argTitle,
        argDescription,
        argIsEnabled,
        argIsExpanded,
        argIncluded,
        argMsgId
      )

      val filterCriteria = FilterPanelItem.create(savedFilterStates[filterId]?.values, filterDef)

      val searchState = FilterSearchState(UUID.randomUUID().toString(), filterId, 0)
      val token = FilterToken(UUID.randomUUID().toString(), filterId)
      val filterItem = FilterItem(filterId, valueSet, displayState, filterCriteria, factorItem, searchState, token)

      criteriaItems[filterId] = filterItem
      groupedItems.putIntoCollection(filterDef.group(), filterItem)
      if (argIncluded) {
        groupedItems.putIntoCollection(allTabName, filterItem)
      }
    }

    val tabGroups = metadata.filterGroups().filter {
      groupedItems[it]?.isNotEmpty() == true
    }

    val allIds = buildList {
      add(allTabName)
      addAll(tabGroups)
    }

    // A stored selection from an earlier instance is kept only if it names a current tab.
    // Otherwise the first group is used, or the all tab when there are no groups.
    if (allIds.contains(selectedGroup).not()) {
      selectedGroup = tabGroups.firstOrNull() ?: allTabName
    }

    if (params.selectAllTab) {
      selectedGroup = allTabName
    }

    // Builds currentFilters before any bind can request a histogram.
    updateSelectedFilters()

    visibleItems = criteriaItems.values.toList()

    // Only the active tab gets its items up front
    groupStates = buildMap {
      allIds.forEach { groupName ->
        val flatList =
          if (groupName == getActiveGroup()) getItemsForGroup(groupName)
          else emptyList()
        put(groupName, StateFlows.create(TabState(
          flatList,
          null
        )))
      }
    }

    // The all tab holds only included items, so this is the initial selection count.
    val itemsOfSelectedTab = groupedItems[allTabName]?.size ?: 0
    stateFlow = StateFlows.create(
      FilterPanelState(
        itemsOfSelectedTab,
        0,
        allIds,
        savedState?.isInSearchMode ?: false,
        null,
        null,
        null,
        null
      )
    )

    // The search is restored before forcedGroup is assigned, so its results go to the selected
    // tab's state.
    savedState?.let {
      if (it.isInSearchMode) {
        val lastSearchFilter = savedState.lastSearchFilter
        if (lastSearchFilter != null) {
          setSearchFilter(lastSearchFilter)
        }
      }
      forcedGroup = it.forcedGroup
    }
  }
}
