/*
 * Drives the screen that edits an existing saved screener. At construction it loads the screener's
 * details and metadata, or an earlier SavedStateData snapshot, into the current name, region,
 * asset class, locations and industry. It then builds the selector rows and publishes them through
 * stateFlow as a ModifyScreenerEffect. Adapter callbacks update those fields, rebuild the row
 * list, and restart or refresh a criteria controller whose combined flows feed filters back into
 * the state. Saving and applying both work in two steps: the request state is set to Ongoing and
 * the controller starts loading, then the collector finishes the save or builds the snapshot once
 * the controller's active source reports Finished. One-shot effects in the state are cleared by
 * the matching on...Handled calls.
 */
package atws.activity.screenersv2.savedscreeners.modify

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import atws.activity.screenersv2.criteria.ScreenerCriteriaScreenType
import atws.activity.screenersv2.criteria.ScreenerCriteriaSelectorViewModelLogic
import atws.activity.screenersv2.criteria.SavedFilterState
import atws.activity.screenersv2.criteria.list.ScreenerCriteriaAdapter
import atws.activity.screenersv2.list.subscriptionlogic.Filter as SubscriptionFilter
import atws.shared.util.BaseUIUtil
import control.ControlRegistry
import screenerindustry.CriteriaResult
import industryselector.IndustrySelectorInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import locationselector.ScreenerLocationParams
import locationselector.SelectionResult
import modifyscreener.ClearCriteriaEffect
import modifyscreener.CriteriaEffect
import modifyscreener.ImpactParams
import modifyscreener.LoadStateEffect
import modifyscreener.LocationEffect
import modifyscreener.ModifyScreenerEffect
import modifyscreener.SaveStateEffect
import modifyscreener.ScreenerCriteria
import modifyscreener.ScrollToPositionEffect
import modifyscreener.UniverseChangeEffect
import resources.ResourceStrings
import savedscreener.ModifySavedScreenerRequest
import selvetro.model.SavedScreenerDetailsResponse
import screenerapi.ScreenerSaveResponse
import screenercriteria.InitialSelectionParams
import screenercriteria.SavedScreenerResult
import screenercriteria.ScreenerCriteria as ScreenerCriteriaSelectorParams
import selvetro.Filter
import selvetro.ScreenerFilterGroups
import selvetro.ScreenerLocation
import selvetro.ScreenerManager
import selvetro.ScreenerNames
import selvetro.ScreenerSort
import kotlin.properties.Delegates
import utils.RequestState
import utils.ResultCallback

/**
 * Construction requires an ImpactParams under "PARAMS" in the handle and throws
 * IllegalArgumentException without it.
 */
internal class ModifyScreenerViewModel(private val savedStateHandle: SavedStateHandle) :
    ViewModel(),
    ScreenerItemAdapter.ScreenerItemListener {

    companion object {
        /**
         * Shown on the industry row whenever no industry value is chosen; it is resolved once for
         * all instances.
         */
        private val emptyIndustryLabel: String = ResourceStrings.getString(2132082831)
    }

    /**
     * Starts with two empty lists, a false flag and null in every other slot; init then either
     * publishes rows or sets isLoadingError.
     */
    private val _stateFlow = MutableStateFlow(
        ModifyScreenerEffect(
            emptyList(),
            emptyList(),
            false,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
        ),
    )
    val stateFlow: Flow<ModifyScreenerEffect> = _stateFlow
    private val params = savedStateHandle.get<ImpactParams>("PARAMS")
        ?: throw IllegalArgumentException("Saved screener params must be provided")
    /**
     * Present only after saveState() has written it before recreation; when present it takes
     * precedence over the screener details for every restored field.
     */
    private val savedState = savedStateHandle.get<SavedStateData>("MODIFY_SCREENER_VIEW_MODEL_SAVED_STATE")
    /**
     * Filters that get no row of their own but are still sent in every filter map and modify
     * request; they are dropped when the region or product changes.
     */
    private var currentFilters: List<SubscriptionFilter> =
        savedState?.currentNonDisplayAbleFilters ?: params.nonDisplayableFilters

    private val selvetroRepository = ScreenerManager.getInstance()
    private val customSelvetro =
        selvetroRepository.requireCustomSelvetroMetadataByMetadataRequest(ScreenerManager.CUSTOM_METADATA_REQUEST)
    private val predefinedSelvetro =
        selvetroRepository.requirePredefinedScreenerDataByMetadataRequest(ScreenerManager.PREDEFINED_METADATA_REQUEST)
    /**
     * Key under which the chosen industry is stored in filter maps and sent in requests.
     */
    private val sectorFilterCode: String = predefinedSelvetro.sectorFilterCode()
    /**
     * Delegates.notNull throws IllegalStateException if read before setIndustryEnabled; init sets
     * it only when details and asset class metadata are found, so buildItems and isIndustryEnabled
     * must not run on the error path.
     */
    private var currentSelectorSupportsIndustrySelector by Delegates.notNull<Boolean>()
    /**
     * loadState tracks the modify request started from onNameSubmitted, and saveState tracks the
     * snapshot started from onApplyCriteria; Queued means neither has started.
     */
    private var loadState: RequestState = RequestState.Queued
    private var saveState: RequestState = RequestState.Queued
    /**
     * Screen type passed to the last onApplyCriteria call and copied into the snapshot params.
     */
    private var screenerType = ScreenerCriteriaScreenType.STANDARD
    /**
     * Null while no criteria session runs, for example after resetCriteria; save and apply then
     * proceed at once instead of waiting for loading.
     */
    private var screenerCriteriaController: ScreenerCriteriaSelectorViewModelLogic? = null
    /**
     * Collector of the controller's flows; it is cancelled whenever criteria are reset and when
     * the view model is cleared.
     */
    private var criteriaJob: Job? = null

    /**
     * These are assigned only on init's success path (the selector rows only when asset class
     * metadata exists), so touching them after a loading error throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var savedScreenerDetails: SavedScreenerDetailsResponse
    private lateinit var screenerNameEditorItem: ScreenerNameEditorItem
    private lateinit var currentRegionCode: String
    private lateinit var currentAssetClassCode: String
    private lateinit var currentLocationCodeList: List<String>
    /**
     * Sector filter value of the chosen industry; null means no industry is selected.
     */
    private var currentIndustryFilterValue: String? = null
    private lateinit var regionSelectorItem: ScreenerSelectorItem
    private lateinit var productSelectorItem: ScreenerSelectorItem
    private lateinit var industrySelectorItem: ScreenerSelectorItem
    private lateinit var locationSelectorItem: ScreenerSelectorItem
    private lateinit var addCriteriaPanelItem: AddCriteriaPanelItem
    private lateinit var sectionTitleItem: CriteriaSectionTitleItem

    init {
        val details = ScreenerManager.getInstance().findScreenerDetails(params.screenerId)
        if (details != null) {
            savedScreenerDetails = details

            val currentName = savedState?.currentName
                ?: savedScreenerDetails.name().take(ScreenerNames.maxNameLength())
            screenerNameEditorItem = ScreenerNameEditorItem(
                "screener_name_editor_item",
                currentName,
                ScreenerNames.maxNameLength(),
                savedState?.isBlankNameInputError ?: false,
            )

            val assetClass = customSelvetro.getScreenerMetadata(savedScreenerDetails.selector().name())
            // Missing asset class metadata, or the simulateError feature flag being enabled, makes
            // the screen show a loading error instead of rows.
            if (assetClass != null && !control.FeatureFlags.simulateError.isEnabled(true)) {
                val regionDisplayName: String
                val productDisplayName: String
                val industryDisplayName: String
                val currentIndustryFilter: String?
                if (savedState == null) {
                    currentRegionCode = assetClass.region().code()
                    currentAssetClassCode = assetClass.product().code()
                    currentLocationCodeList = savedScreenerDetails.locations().map { it.code() }

                    regionDisplayName = assetClass.region().displayName()
                    productDisplayName = assetClass.product().displayName()
                    // This must run before isIndustryEnabled is read two lines below.
                    setIndustryEnabled(hasIndustrySelector())
                    // The industry comes from the saved filter whose code equals sectorFilterCode;
                    // if the asset class has no industry selector, that value is ignored and the
                    // empty label is shown.
                    val sectorFilter = savedScreenerDetails.filters().firstOrNull { it.code() == sectorFilterCode }
                    if (sectorFilter != null && isIndustryEnabled()) {
                        currentIndustryFilter = sectorFilter.value()
                        industryDisplayName = predefinedSelvetro.industryDisplayName(sectorFilter.value())
                    } else {
                        currentIndustryFilter = null
                        industryDisplayName = emptyIndustryLabel
                    }
                } else {
                    // Restored start: the codes and labels are taken from the snapshot, but
                    // industry support is recomputed from the restored codes rather than read from
                    // it.
                    currentRegionCode = savedState.currentRegionCode
                    currentAssetClassCode = savedState.currentAssetClassCode
                    currentLocationCodeList = savedState.currentLocationCodeList
                    setIndustryEnabled(hasIndustrySelector())
                    regionDisplayName = savedState.regionDisplayName
                    productDisplayName = savedState.productDisplayName
                    currentIndustryFilter = savedState.currentIndustrySelectorFilterValue
                    industryDisplayName = savedState.industryDisplayName
                }

                currentIndustryFilterValue = currentIndustryFilter
                regionSelectorItem = ScreenerSelectorItem(
                    "REGION_SELECTOR_ID",
                    ModifyScreenerSelectorType.REGION,
                    regionDisplayName,
                )
                productSelectorItem = ScreenerSelectorItem(
                    "PRODUCT_SELECTOR_ID",
                    ModifyScreenerSelectorType.PRODUCT,
                    productDisplayName,
                )
                industrySelectorItem = ScreenerSelectorItem(
                    "INDUSTRY_SELECTOR_ID",
                    ModifyScreenerSelectorType.INDUSTRY,
                    industryDisplayName,
                )
                locationSelectorItem = ScreenerSelectorItem(
                    "EXCHANGE_SELECTOR_ID",
                    ModifyScreenerSelectorType.EXCHANGE,
                    buildLocationsText(),
                )
                // A null multiSort() counts as false.
                addCriteriaPanelItem = AddCriteriaPanelItem(
                    "ADD_CRITERIA_PANEL_ITEM",
                    customSelvetro.requireAssetClassByRegionCodeAndAssetClassCode(
                        currentRegionCode,
                        currentAssetClassCode,
                    ).multiSort() == true,
                )
                sectionTitleItem = CriteriaSectionTitleItem("CRITERIA_SECTION_TITLE_ITEM")
                // Criteria start on a fresh start, or on restore when a session was active; a
                // restored null screen type means criteria had been reset, so none is started.
                if (savedState == null || savedState.currentCriteriaScreenType != null) {
                    val criteriaScreenType = savedState?.currentCriteriaScreenType
                    startCriteria(
                        criteriaScreenType ?: ScreenerCriteriaScreenType.fromDetailsResponse(savedScreenerDetails),
                        params.initialSelectionParams,
                    )
                }
                _stateFlow.value = _stateFlow.value.copy(items = buildItems())
            } else {
                _stateFlow.value = _stateFlow.value.copy(isLoadingError = true)
            }
        } else {
            // No screener with this id: only the error flag is published and the item list stays
            // empty.
            _stateFlow.value = _stateFlow.value.copy(isLoadingError = true)
        }
    }

    /**
     * Rows in order are name, region, product, optional industry, locations, then either the
     * add-criteria panel (no filters) or the section title (at least one filter). Example: with
     * industry disabled and two filters this gives five rows ending with the title.
     */
    private fun buildItems(): List<Any> = buildList {
        add(screenerNameEditorItem)
        add(regionSelectorItem)
        add(productSelectorItem)
        if (isIndustryEnabled()) {
            add(industrySelectorItem)
        }
        add(locationSelectorItem)
        if (_stateFlow.value.filters.isEmpty()) {
            add(addCriteriaPanelItem)
        } else {
            add(sectionTitleItem)
        }
    }

    /**
     * True when the predefined metadata has an industry filter for the product type of the current
     * region and asset class pair.
     */
    private fun hasIndustrySelector(): Boolean {
        val productTypeName = customSelvetro.requireAssetClassByRegionCodeAndAssetClassCode(
            currentRegionCode,
            currentAssetClassCode,
        ).name().name()
        return predefinedSelvetro.industryFilter(productTypeName) != null
    }

    /**
     * Builds location trees from every location of the current product type, marking
     * currentLocationCodeList as selected; the visitor collects the names of selected nodes only.
     * Selections A and B give "A, B", and no selection gives an empty string.
     */
    private fun buildLocationsText(): String {
        val productTypeName = customSelvetro.requireAssetClassByRegionCodeAndAssetClassCode(
            currentRegionCode,
            currentAssetClassCode,
        ).name().name()
        val allLocations = customSelvetro.entryFor(productTypeName).locations()
        val locationTree = ScreenerNames.buildLocationTrees(allLocations, currentLocationCodeList, null)
        val selectedNames = ArrayList<String>()
        for (node in locationTree) {
            node.traverse(
                { it.isSelected },
                {
                    if (it.isSelected) {
                        selectedNames.add((it.ref as ScreenerFilterGroups.Location).name())
                    }
                },
            )
        }
        return selectedNames.joinToString(", ")
    }

    /**
     * Records the apply state and publishes it as loadStateEffect together with the snapshot
     * params, which are null while Ongoing.
     */
    private fun setSaveState(value: RequestState, selectorParams: ScreenerCriteriaSelectorParams?) {
        saveState = value
        _stateFlow.value = _stateFlow.value.copy(loadStateEffect = LoadStateEffect(saveState, selectorParams))
    }

    /**
     * Records the modify-request state and publishes it as saveStateEffect, carrying the saved
     * name on success and null otherwise.
     */
    private fun setLoadState(value: RequestState, loadResult: String?) {
        loadState = value
        _stateFlow.value = _stateFlow.value.copy(saveStateEffect = SaveStateEffect(loadState, loadResult))
    }

    /**
     * The sector entry goes in first, then currentFilters; a current filter with the same code
     * overwrites the value but keeps the first position. Example: industry X plus a current filter
     * sector=Y gives a single sector entry with value Y.
     */
    private fun buildFilterMap(): Map<String, String> {
        val filterMap = LinkedHashMap<String, String>()
        if (isIndustryEnabled()) {
            currentIndustryFilterValue?.let { filterMap[sectorFilterCode] = it }
        }
        currentFilters.forEach {
            filterMap[it.code] = it.value
        }
        return filterMap
    }

    /**
     * The collector is cancelled before the controller is closed so the closed controller cannot
     * write further updates into the state. The empty filters then make buildItems show the
     * add-criteria panel again.
     */
    private fun resetCriteria() {
        criteriaJob?.cancel()
        criteriaJob = null

        screenerCriteriaController?.let {
            it.close()
            it.clearSavedState()
        }
        screenerCriteriaController = null
        _stateFlow.value = _stateFlow.value.copy(
            filters = emptyList(),
            clearCriteria = ClearCriteriaEffect(),
        )

        _stateFlow.value = _stateFlow.value.copy(items = buildItems())
    }

    /**
     * Every location code of the current product type; used when a selection comes back empty and
     * when the region or product changes.
     */
    private fun getAllLocationCodes(): List<String> {
        val productTypeName = customSelvetro.requireAssetClassByRegionCodeAndAssetClassCode(
            currentRegionCode,
            currentAssetClassCode,
        ).name().name()
        val allLocationCodes = customSelvetro.requireAllLocationCodesForSelector(productTypeName)
        return allLocationCodes
    }

    /**
     * Falls back to STANDARD while no controller exists.
     */
    fun currentScreenType(): ScreenerCriteriaScreenType =
        screenerCriteriaController?.getScreenType() ?: ScreenerCriteriaScreenType.STANDARD

    private fun isIndustryEnabled(): Boolean = currentSelectorSupportsIndustrySelector

    /**
     * Hands the controller to the criteria adapter as its action listener; null while no criteria
     * session runs.
     */
    fun getCriteriaController(): ScreenerCriteriaAdapter.CriteriaActionListener? = screenerCriteriaController

    /**
     * The controller reads its params from savedStateHandle, so
     * "SCREENER_CRITERIA_SELECTOR_PARAMS" must be written before it is constructed. The params
     * carry the product type, locations, the current filter map as implicit filters, any prefill,
     * and the screen type.
     */
    private fun startCriteria(
        criteriaScreenType: ScreenerCriteriaScreenType,
        initialSelectionParams: InitialSelectionParams?,
    ) {
        val productTypeName = customSelvetro.requireAssetClassByRegionCodeAndAssetClassCode(
            currentRegionCode,
            currentAssetClassCode,
        ).name().name()
        savedStateHandle["SCREENER_CRITERIA_SELECTOR_PARAMS"] = ScreenerCriteriaSelectorParams(
            productTypeName,
            currentLocationCodeList,
            buildFilterMap(),
            initialSelectionParams,
            false,
            criteriaScreenType,
        )

        val controller = ScreenerCriteriaSelectorViewModelLogic(savedStateHandle)
        controller.resetForcedGroup()
        screenerCriteriaController = controller

        // Tells the UI to drop whatever criteria it showed before the new session.
        _stateFlow.value = _stateFlow.value.copy(clearCriteria = ClearCriteriaEffect())

        // The scope is not tied to viewModelScope, so resetCriteria and onCleared cancel this job
        // explicitly; Main.immediate keeps state writes on the main thread.
        criteriaJob = CoroutineScope(Dispatchers.Main.immediate).launch {
            // combine emits once both flows have produced a value and again on each later
            // emission; collectLatest cancels an unfinished block when a newer pair arrives.
            controller
                .getDefaultGroupState()
                .combine(controller.getStateFlow()) { listState, loadResult ->
                    Pair(listState, loadResult)
                }.collectLatest { (listState, loadResult) ->

                    _stateFlow.value = _stateFlow.value.copy(filters = listState.items())

                    // Items are rebuilt after the filters are set because buildItems reads them to
                    // choose between the panel and the title.
                    _stateFlow.value = _stateFlow.value.copy(items = buildItems())

                    loadResult.activeSource?.let {
                        controller.clearInitialSelection()
                        // Continues a save or snapshot that waited for the criteria to finish loading
                        if (it.requestState == RequestState.Finished) {
                            // If a save and an apply are both Ongoing, only the modify request is
                            // sent on this emission.
                            if (loadState == RequestState.Ongoing) {
                                submitScreenerRequest()
                            } else if (saveState == RequestState.Ongoing) {
                                buildSnapshot()
                            }
                        }
                    }
                }
        }
    }

    fun onIndustrySelectorParamsHandled() {
        _stateFlow.value.industrySelectorParamsEffect = null
    }

    fun onLocationSelectorParamsHandled() {
        _stateFlow.value.locationSelectorParamsEffect = null
    }

    /**
     * Finishes an apply by publishing Finished params: the product type, locations, filter map,
     * the controller's saved filters as prefill (null with no controller) and the screen type from
     * onApplyCriteria.
     */
    private fun buildSnapshot() {
        val productTypeName = customSelvetro.requireAssetClassByRegionCodeAndAssetClassCode(
            currentRegionCode,
            currentAssetClassCode,
        ).name().name()
        val locations = currentLocationCodeList
        val filters = buildFilterMap()
        val criteriaScreenType = screenerType
        val initialSelectionParams = screenerCriteriaController?.let { controller ->
            InitialSelectionParams(controller.buildSavedFilters().map { item -> SavedFilterState.from(item) })
        }
        setSaveState(
            RequestState.Finished,
            ScreenerCriteriaSelectorParams(
                productTypeName,
                locations,
                filters,
                initialSelectionParams,
                false,
                criteriaScreenType,
            ),
        )
    }

    /**
     * Filters are gathered in order: sector value if enabled, then currentFilters, then each
     * criterion's filter values. A criterion becomes a sort key only when the asset class allows
     * multiSort and both factorId and valueWeight are set.
     */
    private fun submitScreenerRequest() {
        val selectedScreenerAssetClass = customSelvetro.requireAssetClassByRegionCodeAndAssetClassCode(
            currentRegionCode,
            currentAssetClassCode,
        )
        val criteria = screenerCriteriaController?.buildSavedFilters() ?: emptyList()
        val allFilters = ArrayList<Filter.ScreenerFilterValue>()
        if (isIndustryEnabled()) {
            currentIndustryFilterValue?.let { allFilters.add(Filter.ScreenerFilterValue(sectorFilterCode, it)) }
        }
        currentFilters.forEach { allFilters.add(Filter.ScreenerFilterValue(it.code, it.value)) }
        val allSorts = ArrayList<ScreenerSort.SortKey>()
        criteria.forEach {
            it.filterValues.entries.forEach { entry ->
                allFilters.add(Filter.ScreenerFilterValue(entry.key, entry.value))
            }
            val sortColumn = it.factorId
            val sortDirection = it.valueWeight
            if (selectedScreenerAssetClass.multiSort() == true && sortColumn != null && sortDirection != null) {
                allSorts.add(ScreenerSort.SortKey(sortColumn, sortDirection))
            }
        }

        // With no sort keys, a single column is chosen instead. The saved screener's first sort
        // criterion is kept only if the product type is unchanged and that column is not one that
        // belonged only to a saved filter now missing.
        var columnToSort: String? = null
        if (allSorts.isEmpty()) {
            columnToSort = savedScreenerDetails.sortCriteria().firstOrNull()
            val allowedSortColumn =
                savedScreenerDetails.selector().name() == selectedScreenerAssetClass.name().name()
            var hasNewColumnInFilters = false
            if (allowedSortColumn && columnToSort != null) {
                val columnsFromExisting = ArrayList<String>()
                savedScreenerDetails.filters().forEach { filter ->
                    val definition = customSelvetro.getFilterDefinition(filter.code())
                    if (definition != null) {
                        definition.columns().forEach { column ->
                            columnsFromExisting.addAll(column.allScannerSortIds())
                        }
                    }
                }
                val columnsFromAdded = ArrayList<String>()
                allFilters.forEach { filter ->
                    val definition = customSelvetro.getFilterDefinition(filter.key())
                    if (definition != null) {
                        definition.columns().forEach { column ->
                            columnsFromAdded.addAll(column.allScannerSortIds())
                        }
                    }
                }
                // The old sort column came from a filter that is no longer selected
                if (columnsFromExisting.contains(columnToSort) && !columnsFromAdded.contains(columnToSort)) {
                    hasNewColumnInFilters = true
                }
            }
            // The fallback is the predefined screener id for this selector, else the default sort
            // id of the first selvetro entry; if the chosen source yields null, the load fails and
            // no request is sent.
            if (columnToSort == null || !allowedSortColumn || hasNewColumnInFilters) {
                val productColumn =
                    predefinedSelvetro.getScreenerIdForSelector(selectedScreenerAssetClass.name().name())
                if (productColumn != null) {
                    columnToSort = productColumn.screenerId()
                    if (columnToSort == null) {
                        setLoadState(RequestState.Failed, null)
                        return
                    }
                } else {
                    columnToSort = selectedScreenerAssetClass.selvetro().firstOrNull()?.defaultSortId()
                    if (columnToSort == null) {
                        setLoadState(RequestState.Failed, null)
                        return
                    }
                }
            }
        }

        // Trimmed before sending; onNameSubmitted has already rejected blank names.
        val name = screenerNameEditorItem.name.trim()

        ScreenerManager.getInstance().requestModifySavedScreener(
            ModifySavedScreenerRequest(
                screenerId = params.screenerId,
                name = name,
                productType = selectedScreenerAssetClass.name(),
                locationCodes = currentLocationCodeList.map { ScreenerLocation(it) },
                columnToSort = columnToSort,
                filters = allFilters,
                sortBy = allSorts,
            ),
            object : ResultCallback<ScreenerSaveResponse> {
                // Both callbacks post to the main thread before touching state, matching the
                // collector's thread.
                override fun onFailure(error: String?) {
                    BaseUIUtil.runOnMainThread {
                        setLoadState(RequestState.Failed, null)
                    }
                }

                override fun onSuccess(result: ScreenerSaveResponse) {
                    BaseUIUtil.runOnMainThread {
                        // The saved name travels with Finished so the UI can show it.
                        setLoadState(RequestState.Finished, name)
                    }
                }
            },
        )
    }

    /**
     * These handlers null the field on the current state object in place, which publishes nothing
     * new; it only keeps later copy() calls from carrying the effect again.
     */
    fun onPausedSelectorChangeHandled() {
        _stateFlow.value.pausedSelectorChange = null
    }

    fun onSaveStateEffectHandled() {
        _stateFlow.value.saveStateEffect = null
    }

    fun onLoadStateEffectHandled() {
        _stateFlow.value.loadStateEffect = null
    }

    /**
     * The controller saves its own state first. A null screen type is stored when no controller
     * exists, which tells init not to restart criteria after a restore.
     */
    fun saveState() {
        screenerCriteriaController?.saveState()
        savedStateHandle["MODIFY_SCREENER_VIEW_MODEL_SAVED_STATE"] = SavedStateData(
            screenerNameEditorItem.name,
            screenerNameEditorItem.isBlankInputError,
            currentRegionCode,
            regionSelectorItem.value,
            currentAssetClassCode,
            productSelectorItem.value,
            currentIndustryFilterValue,
            industrySelectorItem.value,
            currentLocationCodeList,
            screenerCriteriaController?.getScreenType(),
            currentFilters,
        )
    }

    fun onCriteriaEffectHandled() {
        _stateFlow.value.criteriaEffect = null
    }

    /**
     * Each of the five actions publishes a CriteriaEffect with its own combination of the three
     * flags; this one sets none of them.
     */
    override fun onFirstAction() {
        _stateFlow.value = _stateFlow.value.copy(criteriaEffect = CriteriaEffect(false, false, false))
    }

    fun onClearCriteriaHandled() {
        _stateFlow.value.clearCriteria = null
    }

    fun onScrollToPositionHandled() {
        _stateFlow.value.scrollToPositionEffect = null
    }

    /**
     * Ignored while an apply is already Ongoing. Without a controller the snapshot is built at
     * once; otherwise startLoading runs, and the collector builds the snapshot when the active
     * source finishes.
     */
    fun onApplyCriteria(screenerType: ScreenerCriteriaScreenType) {
        if (saveState == RequestState.Ongoing) {
            return
        }
        this.screenerType = screenerType
        setSaveState(RequestState.Ongoing, null)
        val controller = screenerCriteriaController
        if (controller == null) {
            buildSnapshot()
        } else {
            controller.startLoading()
        }
    }

    /**
     * Any edit clears the blank-name error; the item is changed in place and the list republished.
     */
    override fun onNameChanged(newValue: String) {
        screenerNameEditorItem.name = newValue
        screenerNameEditorItem.isBlankInputError = false
        _stateFlow.value = _stateFlow.value.copy(items = buildItems())
    }

    private fun setIndustryEnabled(isEnabled: Boolean) {
        currentSelectorSupportsIndustrySelector = isEnabled
    }

    /**
     * Blank or whitespace-only names set the error and stop here. A request starts only from a
     * state other than Ongoing or Finished, so repeated submits and submits after a successful
     * save do nothing.
     */
    fun onNameSubmitted() {
        if (screenerNameEditorItem.name.isBlank()) {
            screenerNameEditorItem = screenerNameEditorItem.copy(isBlankInputError = true)
            _stateFlow.value = _stateFlow.value.copy(items = buildItems())
            return
        }
        if (loadState != RequestState.Ongoing && loadState != RequestState.Finished) {
            setLoadState(RequestState.Ongoing, null)

            val controller = screenerCriteriaController
            if (controller == null) {
                submitScreenerRequest()
            } else {
                controller.startLoading()
            }
        }
    }

    override fun onSecondAction() {
        _stateFlow.value = _stateFlow.value.copy(criteriaEffect = CriteriaEffect(true, true, false))
    }

    /**
     * Pushes the new sector and filter map and locations into the running controller without
     * restarting it; does nothing when no controller exists.
     */
    private fun refreshCriteriaInputs() {
        screenerCriteriaController?.updateImplicitFilters(buildFilterMap(), currentLocationCodeList)
    }

    /**
     * With multi-sort enabled the UI is asked to scroll; otherwise the existing criteria are
     * discarded.
     */
    override fun onAddCriteriaRequested(isMultiSortEnabled: Boolean) {
        if (isMultiSortEnabled) {
            _stateFlow.value = _stateFlow.value.copy(scrollToPositionEffect = ScrollToPositionEffect())
        } else {
            resetCriteria()
        }
    }

    /**
     * A null result clears the industry value and shows the empty label.
     */
    fun onIndustrySelected(params: CriteriaResult?) {
        currentIndustryFilterValue = params?.value

        val selectedValue = params?.fieldName ?: emptyIndustryLabel
        industrySelectorItem = industrySelectorItem.copy(value = selectedValue)

        _stateFlow.value = _stateFlow.value.copy(items = buildItems())

        refreshCriteriaInputs()
    }

    /**
     * Only the industry and location rows open pickers, and any other id throws. The location
     * picker receives the current codes and the product type name.
     */
    override fun onItemSelected(itemId: String) {
        when (itemId) {
            industrySelectorItem.id -> {
                _stateFlow.value = _stateFlow.value.copy(
                    industrySelectorParamsEffect = IndustrySelectorInfo(currentIndustryFilterValue),
                )
            }

            locationSelectorItem.id -> {
                val effect = ScreenerLocationParams(
                    currentLocationCodeList,
                    customSelvetro.requireAssetClassByRegionCodeAndAssetClassCode(
                        currentRegionCode,
                        currentAssetClassCode,
                    ).name().name(),
                )
                _stateFlow.value = _stateFlow.value.copy(
                    locationSelectorParamsEffect = LocationEffect(effect),
                )
            }

            else -> throw IllegalArgumentException()
        }
    }

    fun onLocationsSelected(locationSelectorResult: SelectionResult) {
        // An empty selection is treated as all locations of the current product type.
        currentLocationCodeList = locationSelectorResult.locationCodes.ifEmpty { getAllLocationCodes() }

        locationSelectorItem = locationSelectorItem.copy(value = buildLocationsText())

        _stateFlow.value = _stateFlow.value.copy(items = buildItems())

        refreshCriteriaInputs()
    }

    /**
     * Replaces the criteria session: the old controller is reset, and a new one starts with the
     * returned screen type and the returned criteria as prefill.
     */
    fun onCriteriaResultFragment(screenerCriteriaFragmentResult: SavedScreenerResult) {
        resetCriteria()
        val searchPrefill = screenerCriteriaFragmentResult.criteria.map { item -> SavedFilterState.from(item) }
        startCriteria(
            screenerCriteriaFragmentResult.screenType,
            InitialSelectionParams(searchPrefill),
        )
    }

    /**
     * Keeps the asset class valid after a region change by switching to the region's first product
     * when the current code is not offered. `!!` throws if the region has no product entry, and
     * first() throws on an empty list.
     */
    private fun syncProductSelector() {
        val products = customSelvetro.productsByRegion()[currentRegionCode]!!
        if (products.firstOrNull { it.code() == currentAssetClassCode } != null) return

        val replacementProduct = products.first()
        currentAssetClassCode = replacementProduct.code()
        productSelectorItem = productSelectorItem.copy(value = replacementProduct.displayName())
    }

    /**
     * Options come as (code, displayName) pairs; a region without a product entry yields no
     * product options.
     */
    override fun getPopupItems(itemId: String): List<Pair<String, String>> {
        return when (itemId) {
            regionSelectorItem.id -> customSelvetro.regions().values.map { Pair(it.code(), it.displayName()) }
            productSelectorItem.id -> customSelvetro.productsByRegion()[currentRegionCode]
                ?.map { Pair(it.code(), it.displayName()) }
                ?: emptyList()

            else -> throw IllegalArgumentException()
        }
    }

    /**
     * The job and controller are outside viewModelScope, so they are released here.
     */
    override fun onCleared() {
        super.onCleared()
        criteriaJob?.cancel()
        screenerCriteriaController?.close()
    }

    override fun onThirdAction() {
        _stateFlow.value = _stateFlow.value.copy(criteriaEffect = CriteriaEffect(false, true, false))
    }

    override fun onFourthAction() {
        _stateFlow.value = _stateFlow.value.copy(criteriaEffect = CriteriaEffect(true, false, false))
    }

    /**
     * Ignores an unchanged code and any product code that does not exist in the current region.
     * While isCalculating, the change is not applied but parked as pausedSelectorChange for the
     * UI.
     */
    override fun onSortChanged(params: ScreenerCriteria, isCalculating: Boolean) {
        val currentCode = when (params.itemId) {
            regionSelectorItem.id -> currentRegionCode
            productSelectorItem.id -> {
                if (customSelvetro.findAssetClass(currentRegionCode, params.code) == null) {
                    return
                }
                currentAssetClassCode
            }

            else -> throw IllegalArgumentException()
        }

        if (currentCode == params.code) {
            return
        }

        if (isCalculating) {
            _stateFlow.value = _stateFlow.value.copy(pausedSelectorChange = UniverseChangeEffect(params))
            return
        }

        // A region change also syncs the product, so picking a region that lacks the current
        // product switches to that region's first product before locations are refreshed.
        when (params.itemId) {
            regionSelectorItem.id -> {
                currentRegionCode = params.code
                regionSelectorItem = regionSelectorItem.copy(value = params.displayName)
                syncProductSelector()
                refreshLocations()
            }

            productSelectorItem.id -> {
                currentAssetClassCode = params.code
                productSelectorItem = productSelectorItem.copy(value = params.displayName)
                refreshLocations()
            }

            else -> throw IllegalArgumentException()
        }
        _stateFlow.value = _stateFlow.value.copy(items = buildItems())
    }

    /**
     * A change of universe selects all locations, updates multi-sort, resets criteria and drops
     * the hidden filters. Industry support is recomputed first because resetCriteria rebuilds
     * items and reads it.
     */
    private fun refreshLocations() {
        setIndustryEnabled(hasIndustrySelector())
        currentLocationCodeList = getAllLocationCodes()
        locationSelectorItem = locationSelectorItem.copy(value = buildLocationsText())

        addCriteriaPanelItem = addCriteriaPanelItem.copy(
            isMultiSortEnabled = customSelvetro.requireAssetClassByRegionCodeAndAssetClassCode(
                currentRegionCode,
                currentAssetClassCode,
            ).multiSort() == true,
        )

        resetCriteria()

        currentFilters = emptyList()
    }

    override fun onFifthAction() {
        _stateFlow.value = _stateFlow.value.copy(criteriaEffect = CriteriaEffect(false, false, true))
    }

    /**
     * Parcelable snapshot written by saveState and read in init; a null currentCriteriaScreenType
     * means no criteria session was active.
     */
    @Parcelize
    data class SavedStateData(
        val currentName: String,
        val isBlankNameInputError: Boolean,
        val currentRegionCode: String,
        val regionDisplayName: String,
        val currentAssetClassCode: String,
        val productDisplayName: String,
        val currentIndustrySelectorFilterValue: String?,
        val industryDisplayName: String,
        var currentLocationCodeList: List<String>,
        var currentCriteriaScreenType: ScreenerCriteriaScreenType?,
        val currentNonDisplayAbleFilters: List<SubscriptionFilter>,
    ) : Parcelable
}
