/*
 * Holds the editable state of an order's trigger conditions and publishes it to the UI as a flat
 * list of row items through a StateFlow of OrderConditionsViewState. Conditions live in AndOrGroup
 * objects: conditions inside one group are joined by "and", and successive groups are joined by
 * "or". Every cell is also indexed by id in itemsByCellRef, so UI callbacks can find it by id. The
 * constructor parses the saved message and the available-condition list from JSON.
 * setAsyncInitialParams must come next, because it runs initialize, which builds the market-data
 * controllers, restores the groups and snapshots the message for change detection. Each edit
 * changes groups or cells and then republishes through buildItemList, while onResume and onPause
 * refresh or clear the controllers.
 */
package atws.activity.orders.orderconditions

import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription
import atws.activity.orders.orderconditions.OrderRulesMarketDataManager as ConditionRuleManager
import atws.activity.orders.orderconditions.GroupVerticalEdgeItem as EdgeItem
import atws.activity.orders.orderconditions.PlaceholderItem as LogoItem
import orders.conditioncell.ConditionCellBehavior as IOrderConditionType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import resources.ResourceStrings as StringResources
import utils.BinarySelector
import utils.JsonUtils
import utils.OrderConditionsInputCell
import utils.TaggedLogger
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.TimeZone
import java.util.UUID

open class OrderConditionsSubscription(key: BaseSubscription.SubscriptionKey, private val params: OrderConditionsFragmentParams) : ActionHelper(key), ConditionsAdapter.ConditionListener, ConditionsChangeListener, MarketDataSubscriber.MarketDataListener, ConditionRuleManager.ConditionCellUpdateListener {
    private val marketDataSubscriber: MarketDataSubscriber
    /**
     * Searches the top-level picker list first and then each group's open picker list, returning
     * the first item whose id matches, or null when no open list holds it.
     */
    fun findAvailableCondition(id: String): AvailableConditionItem? {
        pendingItems?.find { it.id == id }?.let { return it }
        for (group in andOrGroups) {
            group.availableConditions?.find { it.id == id }?.let { return it }
        }
        return null
    }

    /**
     * Flips the extended-hours checkbox on each call rather than reading a new value, then
     * republishes. Calling it twice restores the original state.
     */
    override fun notifyChanged() {
        allowExtHoursItem.isChecked = !allowExtHoursItem.isChecked
        refreshState()
    }

    /**
     * Maps each condition type to the controllers that feed its cells. lastPriceHelper,
     * volumeHelper and logoManager are single instances shared across several types, so an
     * operation that walks every list (onResume, onPause) reaches a shared instance once per list
     * it appears in; for example, lastPriceHelper is refreshed three times. Open so a subclass can
     * supply its own controllers.
     */
    open fun createMarketDataManagers(logoManager: ConditionLogoHandler, params: OrderConditionsFragmentParams): Map<IOrderConditionType, List<OrderConditionsController2>> {
        return mapOf(

                OrderConditionType.DAILY_PNL to listOf(DailyPnlManager(this, params.selectedAccountOrAllocId)),
                OrderConditionType.MARGIN_CUSHION to listOf(MarginCushionManager(this, params.selectedAccountOrAllocId)),

                OrderConditionType.LAST_PRICE to listOf(lastPriceHelper,
                        volumeHelper,
                        ConditionMarketDataManager(this, ConditionMarketDataManager.lastPriceFields(), listOf(lastPriceHelper, volumeHelper)),
                        logoManager,
                        ConditionRuleManager(this)),

                OrderConditionType.VOLUME to listOf(lastPriceHelper,
                        ConditionMarketDataManager(this, ConditionMarketDataManager.volumeFields(), listOf(lastPriceHelper)),
                        logoManager),

                OrderConditionType.CHANGE_PERCENT to listOf(ConditionMarketDataManager(this, ConditionMarketDataManager.changePercentFields()),
                        logoManager),

                OrderConditionType.FEE_RATE to listOf(ConditionMarketDataManager(this, ConditionMarketDataManager.feeRateFields()),
                        logoManager),

                OrderConditionType.SHORTABLE_SHARES to listOf(lastPriceHelper,
                        ConditionMarketDataManager(this, ConditionMarketDataManager.shortableSharesFields(), listOf(lastPriceHelper)),
                        logoManager),

                OrderConditionType.INSTRUMENTS_TRADED to listOf(ConditionMarketDataManager(this, ConditionMarketDataManager.instrumentsTradedFields()),
                        logoManager)
        )
    }

    /**
     * Writes the typed value into the condition type's params through saveInputCellValue and also
     * keeps the raw value and error flag on the item, so the next rebuilt list shows both. An
     * unknown id or a non-condition cell is only logged.
     */
    override fun onOrderConditionsInputCellParamsChanged(cellRefId: String, newParams: OrderConditionsInputCell.InputCellParams) {
        val conditionCell: ConditionCell? = itemsByCellRef[cellRefId]
        val cellItem = conditionCell?.item as? ConditionCellItem
        if (cellItem != null) {
            cellItem.conditionType.saveInputCellValue(cellItem.orderParams, newParams.value)
            cellItem.hasError = newParams.hasError
            cellItem.currentValue = newParams.value
            refreshState()
        } else {
            logger.err("Could not find condition cell ref in onOrderConditionsInputCellParamsChanged.")
        }
    }

    /**
     * Maps the two-sided selector onto the comparison operator: left means "<=" and right means
     * ">=".
     */
    override fun updateCondition(cellRefId: String, newParams: BinarySelector.SelectorParams) {
        val conditionCell: ConditionCell? = itemsByCellRef[cellRefId]
        if (conditionCell == null) {
            logger.err("Could not find condition cell ref in onOrderConditionsSelectorParamsChanged.")
            return
        }
        val conditionItem = conditionCell.item as ConditionCellItem
        newParams.let {
            // Returns early when the tapped side already matches the stored operator, so a
            // repeated tap neither rebuilds the item nor republishes. For example, an item with
            // "<=" and a left tap stops here.
            if (conditionItem.orderParams.orderConditionComparison == "<=" && it.isLeftSelected || conditionItem.orderParams.orderConditionComparison == ">=" && !it.isLeftSelected) {
                return
            }
            val newValue = if (it.isLeftSelected) "<=" else ">="

            // The condition type may reshape the whole item for the new side, so the cell receives
            // a new item instead of one edited in place.
            conditionCell.item = conditionItem.conditionType.changeConditionCellItemBasedOnNewSelectorValue(
                    conditionItem.copy(orderParams = conditionItem.orderParams.copy(orderConditionComparison = newValue)),
                    it.isLeftSelected
            )
        }
        refreshState()
    }

    override fun onHeaderSelectorChanged(newParams: BinarySelector.SelectorParams) {
        // The header option counts as selected when the right side of its selector is chosen.
        orderConditionsHeaderItem = orderConditionsHeaderItem.copy(isOptionSelected = !newParams.isLeftSelected)
        refreshState()
    }

    /**
     * Recomputes the last-price state for the changed cell before the rebuild, because buildItems
     * reads that state to decide between the cell and its placeholder.
     */
    override fun onCellUpdate(cellRef: ConditionCell) {
        lastPriceHelper.refresh(cellRef)
        onConditionsChanged()
    }

    /**
     * Returns true while any condition cell is shown as a placeholder. buildItems adds to
     * logoItems and removes from it on each rebuild, and deleteCondition removes entries.
     */
    fun hasMarketDataErrors(): Boolean {
        return logoItems.isNotEmpty()
    }

    /**
     * The order of steps matters. The controller map must exist before restoreConditions, because
     * createCellAndItems reads it, and asyncInitialParams must already be set for its time zone.
     * The snapshot is taken after restoring, so restored conditions do not count as unsaved
     * changes.
     */
    fun initialize() {
        orderConditionTypeToMarketDataManagerMap = createMarketDataManagers(ConditionLogoHandler(this), params)
        // For a GTC order the saved option is used as is; otherwise it also needs canBeModified.
        // For example, saved option true with canBeModified false gives true for GTC and false
        // otherwise.
        val enableAllowExtendedHoursOption = if (params.isGtc) orderConditionDetails.isOptionSelected else orderConditionDetails.isOptionSelected && params.canBeModified
        orderConditionsHeaderItem = HeaderConditionItem(HEADER_TAG, enableAllowExtendedHoursOption, params.canBeModified, stateFlow.value.isPageLoading)
        if (!params.canBeModified) {
            val cancelInfoText = StringResources.getString(2132083301, params.notCancellableConditions.joinToString(", "))
            cancelInfoItem = InfoBannerItem(COND_CANCEL_NOT_ALLOWED_TAG, cancelInfoText)
        }
        modificationDisclaimerItem = ModificationDisclaimerItem(MODIFICATION_DISCLAIMER_TAG)
        allowExtHoursItem = AllowExtHoursItem(ALLOW_EXTENDED_HOURS_TAG, orderConditionDetails.allowExtHours, !stateFlow.value.isPageLoading)
        // The extended-hours banner is built only outside page-loading mode, and buildItemList
        // shows it only while the extended-hours box is checked and at least one condition exists.
        if (!params.hideExtHoursInfo && !stateFlow.value.isPageLoading) {
            val extHoursInfoText = StringResources.getString(2132085246, params.extHoursInfoParam)
            extHoursInfoItem = InfoBannerItem(EXT_HOURS_INFO_TAG, extHoursInfoText)
        }
        gfisItem = GfisItem(GFIS_TAG)
        // The top-level picker list opens at once only when no conditions were saved.
        pendingItems = if (orderConditionDetails.conditions.isEmpty()) createAvailableConditionList() else null
        restoreConditions(orderConditionDetails.conditions)
        orderConditionsMessageBeforeModification = buildOrderConditionsMessage()
        stateFlow.value = stateFlow.value.copy(isScreenReadyToDisplay = true, conditionsItems = buildItemList(), hasAndOrGroups = andOrGroups.isNotEmpty())
        // onResume may have run before the page loaded, when managers were skipped. It is replayed
        // now that isScreenReadyToDisplay is true.
        if (isResumed) {
            onResume()
        }
    }

    /**
     * Sole entry point into initialize in this class: the time zone in these params is needed
     * before any cell can be built.
     */
    override fun setAsyncInitialParams(orderConditionsAsyncInitialParams: OrderConditionsAsyncInitialParams) {
        asyncInitialParams = orderConditionsAsyncInitialParams
        initialize()
    }

    /**
     * Rebuilds groups from a flat saved list in which each entry's checkMethod says how it joins
     * the previous one: "and" keeps it in the current group, "or" starts a new group. Entries
     * whose type is not in the available list are dropped. If all are dropped, no group is built,
     * and because initialize opens the picker only when the saved list is empty, the user then
     * sees neither.
     */
    fun restoreConditions(list: List<OrderCondition>) {
        val restoredList = list.toMutableList()
        val actualConditions = ArrayList<OrderCondition>()
        restoredList.forEachIndexed { index, orderCondition ->
            if (conditionsByKey.containsKey(orderCondition.type))
                actualConditions.add(orderCondition)
            else if (orderCondition.checkMethod == "or" && restoredList.size > index + 1)
                // A dropped "or" entry hands its "or" to the next entry, so the group boundary
                // survives. For example, A, or B (unknown), and C becomes A, or C, so A and C stay
                // in separate groups rather than being joined by "and".
                restoredList[index + 1] = restoredList[index + 1].copy(checkMethod = "or")
        }
        if (actualConditions.isEmpty()) return
        var currentGroup = createSingleItemGroup(getConditionType(actualConditions[0].type), actualConditions[0].param)
        andOrGroups.add(currentGroup)
        var prevAndItemCell: ConditionCell? = null
        var prevOrItemCell: ConditionCell? = null

        actualConditions.forEachIndexed { index, order ->
            conditionCount++
            if (index == 0) return@forEachIndexed
            // Marks the group's trailing "and" connector as selected, clears isLast on the
            // connector selected before it, then appends the new condition with its own fresh
            // connector.
            if (order.checkMethod.equals("and", true)) {
                prevAndItemCell?.let { it.item = (it.item as AndOrItem).copy(isLast = false) }
                prevAndItemCell = currentGroup.allTypeList.last().apply {
                    item = (item as AndOrItem).copy(isSelected = true)
                }
                currentGroup.allTypeList.addAll(createCellAndItems(currentGroup.id, getConditionType(order.type), order.param))
            }
            // Marks the current group's "or" connector as selected and starts a new group for this
            // condition. Only connectors selected this way survive the page-loading filter below.
            if (order.checkMethod.equals("or", true)) {
                prevOrItemCell?.let { it.item = (it.item as AndOrItem).copy(isLast = false) }
                prevOrItemCell = currentGroup.orItemCell!!.apply {
                    item = (item as AndOrItem).copy(isSelected = true)
                }
                currentGroup = createSingleItemGroup(getConditionType(order.type), order.param)
                andOrGroups.add(currentGroup)
            }
        }

        // In page-loading mode only the selected and/or connectors are kept
        if (stateFlow.value.isPageLoading) {
            // In page-loading mode, unselected connectors are removed from the group and from the
            // id index, so read-only display shows only the joins that exist.
            andOrGroups.forEach { group ->
                val orItemCell = group.orItemCell!!
                if (!(orItemCell.item as AndOrItem).isSelected) {
                    group.orItemCell = null
                    itemsByCellRef.remove(orItemCell.id)
                }
                val filteredList = ArrayList<ConditionCell>()
                for (itemCell in group.allTypeList) {
                    if (!itemCell.item.isConditionCell && !(itemCell.item as AndOrItem).isSelected) {
                        itemsByCellRef.remove(itemCell.id)
                        continue
                    }
                    filteredList.add(itemCell)
                }
                group.allTypeList = filteredList
            }
        }
    }

    /**
     * Flattens the groups back into the saved order. The first condition of the first group gets a
     * null checkMethod, the first condition of each later group gets "or", and every other
     * condition gets "and". Index 0 of a group is always a condition cell, because each group list
     * is built as condition-then-connector pairs.
     */
    fun buildOrderConditionsMessage(): OrderConditionsMessage {
        val conditions = ArrayList<OrderCondition>()
        andOrGroups.forEachIndexed { groupIndex, group ->
            group.allTypeList.forEachIndexed { cellIndex, itemCell ->
                if (itemCell.item.isConditionCell) {
                    val checkMethod = if (groupIndex == 0 && cellIndex == 0) null else if (cellIndex == 0) "or" else "and"
                    val cellItem = itemCell.item as ConditionCellItem
                    val param = OrderConditionUiParam.toOrderConditionParam(cellItem.orderParams)
                    conditions.add(OrderCondition(cellItem.conditionType.key(), checkMethod, cellItem.conditionType.getCleanOrderConditionParamForResult(param)))
                }
            }
        }
        return OrderConditionsMessage(OrderConditionDetails(orderConditionsHeaderItem.isOptionSelected, allowExtHoursItem.isChecked, conditions))
    }

    /**
     * Reads from the last published list, so placeholder rows and cells without a price-rule
     * result are skipped.
     */
    fun getSourceItems(): List<ConditionRuleManager.ConditionPriceRuleResult> {
        return stateFlow.value.conditionsItems
                .filterIsInstance<ConditionCellItem>()
                .mapNotNull { cellItem ->
                    cellItem.extras.priceRuleResult
                }
    }

    /**
     * Adds the chosen condition either inside a group (picker opened from that group's "and"
     * connector, groupId set) or as a new group (top-level picker, groupId null). Increments
     * conditionCount and republishes in both cases.
     */
    override fun selectAvailableCondition(availableCondition: AvailableConditionItem, contractSearchResult: ContractSearchResult?) {

        // Types that need a contract search post a tool-search request and return without adding
        // anything. The request is posted only if none is already showing, so repeated taps do not
        // replace it.
        if (availableCondition.conditionType.toolSearchRequired() && contractSearchResult == null) {
            if (stateFlow.value.toolSearchState == null) {
                stateFlow.value = stateFlow.value.copy(
                        toolSearchState = ToolSearchState(
                                availableCondition.id,
                                availableCondition.conditionType.key(),
                                conditionsByKey[availableCondition.conditionType.key()]?.description
                        )
                )
            }
            return
        }
        // An unknown group id ends the call with nothing changed and conditionCount untouched.
        if (availableCondition.groupId != null) {
            val proposedGroup = andOrGroups.find { it.id == availableCondition.groupId } ?: return
            proposedGroup.availableConditions = null
            val uiConditionParam = availableCondition.conditionType.getInitialUIOrderConditionParam(asyncInitialParams.timeZoneId)
            contractSearchResult?.applyTo(uiConditionParam)
            val conditionCellId = UUID.randomUUID().toString()
            val conditionItemId = UUID.randomUUID().toString()
            // Built inline rather than through createCellAndItems, so its input value starts empty
            // instead of coming from the type.
            val conditionCell = ConditionCell(conditionCellId, ConditionCellItem(
                    conditionItemId,
                    conditionCellId,
                    proposedGroup.id,
                    stateFlow.value.isPageLoading,
                    false,
                    availableCondition.conditionType,
                    "",
                    uiConditionParam,
                    ConditionCellExtras()))
            val andCellId = UUID.randomUUID().toString()
            val andItemId = UUID.randomUUID().toString()
            val andCell = ConditionCell(andCellId, AndOrItem(
                    andItemId,
                    andCellId,
                    true,
                    false,
                    true,
                    proposedGroup.id,
                    stateFlow.value.isPageLoading))
            // The previous last connector loses isLast, because only the connector at the group's
            // end may open a picker; the new "and" cell created above takes that role.
            val lastItem = proposedGroup.allTypeList.last()
            val andOrItem = (lastItem.item as AndOrItem)
            lastItem.item = andOrItem.copy(isLast = false)
            proposedGroup.allTypeList.addAll(listOf(conditionCell, andCell))
            itemsByCellRef[conditionCellId] = conditionCell
            itemsByCellRef[andCellId] = andCell
            // Each controller for this type starts tracking the new cell; a type with no entry in
            // the map gets no controllers.
            orderConditionTypeToMarketDataManagerMap[availableCondition.conditionType]?.forEach { marketdata -> marketdata.updateItem(conditionCell) }
        } else {
            val conditionGroup = createSingleItemGroup(availableCondition.conditionType, null, contractSearchResult)
            // Clears isLast on the "or" connector of the group that was last, so only the newly
            // appended group's connector can open the top-level picker.
            andOrGroups.lastOrNull()?.also {
                val orItemCell = it.orItemCell!!
                orItemCell.item = (orItemCell.item as AndOrItem).copy(isLast = false)
            }
            andOrGroups.add(conditionGroup)
            pendingItems = null
        }
        conditionCount++
        stateFlow.value = stateFlow.value.copy(conditionsItems = buildItemList(), hasAndOrGroups = andOrGroups.isNotEmpty())
    }

    /**
     * Handles taps on a group's "or" connector. It acts only on the connector that is last and not
     * in page-loading mode. A second tap on the selected connector of the last group closes the
     * top-level picker; a tap on an unselected one opens it, unless the limit of conditions is
     * reached, in which case a limit state is posted instead.
     */
    override fun removeCondition(itemRefId: String) {
        if (stateFlow.value.isPageLoading) return
        val group = itemsByCellRef[itemRefId]!!
        val itemsContainer = group.item as AndOrItem
        if (!itemsContainer.isLast) return
        if (pendingItems != null && itemsContainer.isSelected && andOrGroups.last().id == itemsContainer.groupId) {
            pendingItems = null
            group.item = itemsContainer.copy(isSelected = false)
            refreshState()
            return
        }
        if (!itemsContainer.isSelected) {
            if (conditionCount == CONDITIONS_LIMIT) {
                stateFlow.value = stateFlow.value.copy(showConditionsStubB = ConditionsStubA())
                return
            }
            group.item = itemsContainer.copy(isSelected = true)
            // Only one picker list is open at a time, so any open group list is closed before the
            // top-level list opens.
            collapseGroupConditionLists()
            pendingItems = createAvailableConditionList()
            refreshState()
        }
    }

    /**
     * Same toggle as for "or" connectors, but for the group's "and" connector and its own picker
     * list. Opening it also closes the top-level list and unselects the last group's "or"
     * connector.
     */
    override fun onAndItemClicked(itemRefId: String) {
        if (stateFlow.value.isPageLoading) return
        val itemCell = itemsByCellRef[itemRefId]!!
        val andOrItem = itemCell.item as AndOrItem
        if (!andOrItem.isLast) return
        val group = andOrGroups.find { it.id == andOrItem.groupId }!!
        // Closes the list only when it is open, this connector is selected, and the connector is
        // the group's last cell.
        if (group.availableConditions != null && andOrItem.isSelected && group.allTypeList.last().id == itemCell.id) {
            group.availableConditions = null
            itemCell.item = andOrItem.copy(isSelected = false)
            refreshState()
            return
        }
        if (!andOrItem.isSelected) {
            if (conditionCount == CONDITIONS_LIMIT) {
                stateFlow.value = stateFlow.value.copy(showConditionsStubB = ConditionsStubA())
                return
            }
            itemCell.item = andOrItem.copy(isSelected = true)
            collapseGroupConditionLists()
            if (pendingItems != null) {
                pendingItems = null
                andOrGroups.last().orItemCell?.let {
                    it.item = (it.item as AndOrItem).copy(isSelected = false)
                }
            }
            group.availableConditions = createAvailableConditionList(group.id)
            refreshState()
        }
    }

    /**
     * With showConfirmation set, it only posts a confirmation request carrying the item. The
     * actual removal happens on a later call with showConfirmation false.
     */
    override fun deleteCondition(cellRefId: String, showConfirmation: Boolean) {
        val conditionCell = itemsByCellRef[cellRefId]
        val cellItem = (conditionCell?.item as? ConditionCellItem)!!
        if (showConfirmation) {
            stateFlow.value = stateFlow.value.copy(removeConditionState = RemoveConditionState(cellItem))
            return
        }
        val group = andOrGroups.find { it.id == cellItem.groupContainerId } ?: return
        var wasLastGroup = false
        // A group list of size 2 holds a single condition and its connector, so the whole group
        // goes. Otherwise the condition and the connector after it are removed as a pair. For
        // example, [c0,a0,c1,a1,c2,a2] deleting c2 (index 4 = size-2) leaves [c0,a0,c1,a1], and a1
        // becomes the unselected last connector with the group's list closed.
        if (group.allTypeList.size != 2) {
            val index = group.allTypeList.indexOfFirst { it.item.id == cellItem.id }
            val wasLastCondition = index == group.allTypeList.size - 2
            itemsByCellRef.remove(group.allTypeList[index + 1].id)
            group.allTypeList.removeAt(index + 1)
            group.allTypeList.removeAt(index)
            if (index > 0 && wasLastCondition) {
                val previousCell = group.allTypeList[index - 1]
                previousCell.item = (previousCell.item as AndOrItem).copy(isSelected = false, isLast = true)
                group.availableConditions = null
            }
        } else {
            // Removing the last group hands isLast to the new last group's "or" connector and
            // closes the top-level picker. Removing the only group reopens the top-level picker,
            // as on an empty page.
            val index = andOrGroups.indexOf(group)
            if (andOrGroups.size - 1 == index) {
                wasLastGroup = true
            }
            andOrGroups.removeAt(index)
            group.orItemCell?.let { itemsByCellRef.remove(it.id) }
            itemsByCellRef.remove(group.allTypeList[1].id)
            if (andOrGroups.isEmpty()) {
                pendingItems = createAvailableConditionList()
            } else if (wasLastGroup) {
                andOrGroups.last().orItemCell?.let {
                    it.item = (it.item as AndOrItem).copy(isSelected = false, isLast = true)
                }
                pendingItems = null
            }
        }
        conditionCount--
        orderConditionTypeToMarketDataManagerMap[cellItem.conditionType]?.forEach { it.addItem(cellItem) }
        itemsByCellRef.remove(cellItem.cellRefId)
        logoItems.remove(cellRefId)
        stateFlow.value = stateFlow.value.copy(conditionsItems = buildItemList(), hasAndOrGroups = andOrGroups.isNotEmpty())
    }

    /**
     * Closes the first open group list and unselects that group's trailing connector, stopping at
     * that group because only one list is expected to be open.
     */
    fun collapseGroupConditionLists() {
        for (group in andOrGroups) {
            if (group.availableConditions == null) continue
            group.availableConditions = null
            val lastCell = group.allTypeList[group.allTypeList.size - 1]
            lastCell.item = (lastCell.item as AndOrItem).copy(isSelected = false)
            break
        }
    }

    fun refreshState() {
        stateFlow.value = stateFlow.value.copy(conditionsItems = buildItemList())
    }

    /**
     * Skips the rebuild while nothing has been published yet, so no rebuild runs before initialize
     * has set up the rows.
     */
    fun refreshStateIfNeeded() {
        if (stateFlow.value.conditionsItems.isNotEmpty()) {
            refreshState()
        }
    }

    override fun onConditionsChanged() {
        refreshState()
    }

    /**
     * Builds one condition cell and its trailing "and" connector as a pair, registers both in the
     * id index, and hands the condition cell to the type's controllers. Saved params are converted
     * into UI params in the exchange time zone, otherwise the type supplies initial ones; a search
     * result, when given, is applied on top.
     */
    fun createCellAndItems(parentGroupId: String, conditionType: IOrderConditionType, orderCondition: OrderConditionParam? = null, uiCellParams: ContractSearchResult? = null): MutableList<ConditionCell> {
        val orderUiCellParams = orderCondition?.let { OrderConditionUiParam.fromOrderConditionParam(it, asyncInitialParams.timeZoneId) }
                ?: conditionType.getInitialUIOrderConditionParam(asyncInitialParams.timeZoneId)
        uiCellParams?.applyTo(orderUiCellParams)

        val conditionCellId = UUID.randomUUID().toString()
        val itemsContainer = ConditionCell(conditionCellId, ConditionCellItem(
                UUID.randomUUID().toString(),
                conditionCellId,
                parentGroupId,
                stateFlow.value.isPageLoading,
                false,
                conditionType,
                conditionType.getInputCellValue(orderUiCellParams),
                orderUiCellParams,
                ConditionCellExtras()))
        val orInbetweenCellId = UUID.randomUUID().toString()
        val orInbetweenCell = ConditionCell(orInbetweenCellId,
                AndOrItem(
                        UUID.randomUUID().toString(),
                        orInbetweenCellId,
                        true,
                        false,
                        true,
                        parentGroupId,
                        stateFlow.value.isPageLoading))
        orderConditionTypeToMarketDataManagerMap[conditionType]?.forEach { it.updateItem(itemsContainer) }
        itemsByCellRef[itemsContainer.id] = itemsContainer
        itemsByCellRef[orInbetweenCell.id] = orInbetweenCell
        return mutableListOf(itemsContainer, orInbetweenCell)
    }

    /**
     * A group is a top edge, the condition/connector pairs, a bottom edge and a trailing "or"
     * connector. Only the "or" connector is registered here; the pair is registered by
     * createCellAndItems.
     */
    fun createSingleItemGroup(conditionType: IOrderConditionType, orderCondition: OrderConditionParam? = null, uiCellParams: ContractSearchResult? = null): AndOrGroup {
        val id = UUID.randomUUID().toString()
        val uniqueKey = UUID.randomUUID().toString()
        val lastItemContainer = ConditionCell(uniqueKey, AndOrItem(
                UUID.randomUUID().toString(),
                uniqueKey,
                false,
                false,
                true,
                id,
                stateFlow.value.isPageLoading))
        itemsByCellRef[lastItemContainer.id] = lastItemContainer
        val topEdgeItem = EdgeItem(UUID.randomUUID().toString(), true)
        val allTypeList = createCellAndItems(id, conditionType, orderCondition, uiCellParams)
        val bottomEdgeItem = EdgeItem(UUID.randomUUID().toString(), false)
        return AndOrGroup(
                id,
                topEdgeItem,
                allTypeList,
                bottomEdgeItem,
                null,
                lastItemContainer
        )
    }

    override fun onUserInteraction() {
        // Any user interaction replaces the loading-error state with a fresh default one.
        stateFlow.value = stateFlow.value.copy(loadingErrorState = LoadingErrorState())
    }

    /**
     * Changes the params object in place and does not republish, so the change shows only after
     * the next rebuild.
     */
    override fun setTextValue(cellRefId: String, value: String) {
        val conditionCell: ConditionCell = itemsByCellRef[cellRefId] ?: return
        val cellItem = conditionCell.item as? ConditionCellItem ?: return
        cellItem.orderParams.multiCdtyAndOr = value
    }

    open fun getConditionType(conditionKey: String): IOrderConditionType {
        return OrderConditionType.findByKey(conditionKey)
    }

    /**
     * Filters by what the selected account allows before marking the first and last rows. For
     * example, 5 available conditions with 2 disallowed give 3 rows: the first at index 0 and the
     * last at index 2. groupId null means the list belongs to the top level.
     */
    fun createAvailableConditionList(groupId: String? = null): List<AvailableConditionItem> {
        val allowedConditions = availableConditionList.conditions.filter { getConditionType(it.key).allowed(params.selectedAccountOrAllocId) }
        return allowedConditions.mapIndexed { index: Int, it ->
            AvailableConditionItem(
                    UUID.randomUUID().toString(),
                    groupId,
                    getConditionType(it.key),
                    index == 0,
                    index == allowedConditions.size - 1,
                    null
            )
        }
    }

    /**
     * Adds each group's rows in order, then the top-level picker list, which therefore always sits
     * below all groups.
     */
    fun MutableList<IConditionItem>.addAllItemsTo() {
        andOrGroups.forEach {
            addAll(it.buildItems())
        }
        pendingItems?.let {
            addAll(it)
        }
    }

    fun getHeaderItem(): HeaderConditionItem {
        return orderConditionsHeaderItem
    }

    fun getGfisItem(): GfisItem {
        return gfisItem
    }

    /**
     * Opens the date picker for the cell only if none is already showing, passing the cell's
     * current date and the exchange time zone.
     */
    override fun pickDate(cellRefId: String) {
        val conditionCell = itemsByCellRef[cellRefId]
        val conditionItem = conditionCell?.item as? ConditionCellItem
        if (conditionItem == null) {
            logger.err("Could not find condition cell ref in showDatePickerForItem.")
            return
        }
        if (stateFlow.value.datePickerState == null) {
            stateFlow.value = stateFlow.value.copy(datePickerState = DatePickerState(cellRefId, conditionItem.orderParams.orderConditionDate, asyncInitialParams.timeZoneId))
        }
    }

    /**
     * Same as pickDate but for the time value.
     */
    override fun pickTime(cellRefId: String) {
        val conditionCell = itemsByCellRef[cellRefId]
        val conditionItem = conditionCell?.item as? ConditionCellItem
        if (conditionItem == null) {
            logger.err("Could not find condition cell ref in showTimePickerForItem.")
            return
        }
        if (stateFlow.value.timePickerState == null) {
            stateFlow.value = stateFlow.value.copy(timePickerState = TimePickerState(cellRefId, conditionItem.orderParams.orderConditionTime, asyncInitialParams.timeZoneId))
        }
    }

    /**
     * Compares a freshly built message with the snapshot from initialize. When both hold no
     * conditions it returns false, even if the header option or the extended-hours box changed.
     */
    fun hasUnsavedChanges(): Boolean {
        val modifiedMessage = buildOrderConditionsMessage()
        val initialMessage = orderConditionsMessageBeforeModification

        if (initialMessage.details.conditions.isNotEmpty()
                || modifiedMessage.details.conditions.isNotEmpty()) {
            return initialMessage != modifiedMessage
        }
        return false
    }

    // Returns false and posts an error state when the conditions can't be submitted
    fun validateConditions(): Boolean {
        // Rejects a set in which every condition is a DATE_TIME with "<=". The count check keeps
        // an empty set, where all() is vacuously true, from being rejected.
        var hasUnfilledCells = false
        if (conditionCount != 0) {
            val onlyBeforeDateConditions = andOrGroups.all { group ->
                group.allTypeList.all { itemCell ->
                    if (itemCell.item.isConditionCell) {
                        val cellItem = itemCell.item as ConditionCellItem
                        cellItem.conditionType == OrderConditionType.DATE_TIME && cellItem.orderParams.orderConditionComparison == "<="
                    } else {
                        true
                    }
                }
            }
            if (onlyBeforeDateConditions) {
                stateFlow.value = stateFlow.value.copy(invalidDateConditionsState = InvalidDateConditionsState())
                return false
            }
        }
        // Marks every unfilled condition cell with an error and republishes once at the end. A
        // null result from isInputCellFilled is not treated as unfilled.
        andOrGroups.forEach { group ->
            group.allTypeList.forEach { itemCell ->
                if (itemCell.item.isConditionCell) {
                    val cellItem = itemCell.item as ConditionCellItem
                    if (cellItem.conditionType.isInputCellFilled(cellItem.orderParams) == false) {
                        itemCell.item = cellItem.copy(hasError = true)
                        hasUnfilledCells = true
                    }
                }
            }
        }
        if (hasUnfilledCells) {
            stateFlow.value = stateFlow.value.copy(conditionsItems = buildItemList(), inputErrorState = InputErrorState())
        }
        return !hasUnfilledCells
    }

    fun getVolumeHelper(): VolumeHelper {
        return volumeHelper
    }

    fun getLastPriceHelper(): LastPriceHelper {
        return lastPriceHelper
    }

    /**
     * Rebuilds the top-level list only while it is open, for example so the allowed-condition
     * filter is applied again.
     */
    fun resetPendingItems() {
        if (pendingItems != null) pendingItems = createAvailableConditionList()
    }

    /**
     * If the cell already has a date, the date plus the new time is read in the exchange time zone
     * and compared with the current instant. For example, a date of today and 09:00 when it is
     * already 10:00 there is rejected with a past-time state, and the old time is kept.
     */
    fun setTimeCondition(cellRefId: String, selectedTime: LocalTime) {
        val conditionCell = itemsByCellRef[cellRefId] ?: return
        val cellItem = conditionCell.item as? ConditionCellItem ?: return
        cellItem.orderParams.orderConditionDate?.let { date ->
            val zoned_now = ZonedDateTime.of(LocalDateTime.now(), ZoneId.of(TimeZone.getDefault().id))
                    .withZoneSameInstant(ZoneId.of(asyncInitialParams.timeZoneId))
            val zoned_TimeFromUser =
                    ZonedDateTime.of(LocalDateTime.of(date, selectedTime), ZoneId.of(asyncInitialParams.timeZoneId))

            if (zoned_TimeFromUser.isBefore(zoned_now)) {
                stateFlow.value = stateFlow.value.copy(pastDateTimeState = PastDateTimeState())
                return
            }
        }

        val conditionItem = cellItem.copy(orderParams = cellItem.orderParams.copy(orderConditionTime = selectedTime))
        // The error flag is only ever cleared here, never set, so a cell that had no error does
        // not gain one from this edit.
        if (conditionItem.hasError) {
            conditionItem.hasError = conditionItem.conditionType.isInputCellFilled(conditionItem.orderParams) == false
        }
        conditionCell.item = conditionItem
        refreshState()
    }

    /**
     * Mirror of setTimeCondition: when a time is already set, the new date is checked against the
     * current instant in the exchange time zone before it is stored.
     */
    fun setDateCondition(cellRefId: String, selectedDate: LocalDate) {
        val conditionCell = itemsByCellRef[cellRefId] ?: return
        val cellItem = conditionCell.item as? ConditionCellItem ?: return
        cellItem.orderParams.orderConditionTime?.let { time ->
            val zoned_now = ZonedDateTime.of(LocalDateTime.now(), ZoneId.of(TimeZone.getDefault().id))
                    .withZoneSameInstant(ZoneId.of(asyncInitialParams.timeZoneId))
            val zoned_TimeFromUser =
                    ZonedDateTime.of(LocalDateTime.of(selectedDate, time), ZoneId.of(asyncInitialParams.timeZoneId))

            if (zoned_TimeFromUser.isBefore(zoned_now)) {
                stateFlow.value = stateFlow.value.copy(pastDateTimeState = PastDateTimeState())
                return
            }
        }
        val conditionItem = cellItem.copy(orderParams = cellItem.orderParams.copy(orderConditionDate = selectedDate))
        if (conditionItem.hasError) {
            conditionItem.hasError = conditionItem.conditionType.isInputCellFilled(conditionItem.orderParams) == false
        }
        conditionCell.item = conditionItem
        refreshState()
    }


    /**
     * These clear methods set a field on the current state object in place. No new value is
     * emitted to collectors; the null is carried forward by the next copy().
     */
    fun clearAlertState() {
        stateFlow.value.pastDateTimeState = null
    }

    fun clearErrorState() {
        stateFlow.value.loadingErrorState = null
    }

    fun clearInputState() {
        stateFlow.value.inputErrorState = null
    }

    fun clearDialogState() {
        stateFlow.value.removeConditionState = null
    }

    fun clearSelectorState() {
        stateFlow.value.invalidDateConditionsState = null
    }

    fun clearListPickerState() {
        stateFlow.value.toolSearchState = null
    }

    fun clearPriceMethodState() {
        stateFlow.value.infoState = null
    }

    fun clearAndOrState() {
        stateFlow.value.showConditionsStubB = null
    }

    fun clearDatePickerState() {
        stateFlow.value.datePickerState = null
    }

    fun clearTimePickerState() {
        stateFlow.value.timePickerState = null
    }

    /**
     * A price-method id that does not parse as an integer stores a null trigger method.
     */
    fun setPriceMethod(cellRefId: String, selectedPriceMethodId: String) {
        cellRefId.let {
            val conditionCell = itemsByCellRef[cellRefId] ?: return
            val cellItem = conditionCell.item as ConditionCellItem
            conditionCell.item = cellItem.copy(
                    orderParams = cellItem.orderParams.copy(triggerMethod = selectedPriceMethodId.toIntOrNull())
            )
            refreshState()
        }
    }

    fun getParams(): OrderConditionsFragmentParams {
        return params
    }

    /** The conditions are shown, not edited (page-loading mode). */
    fun isReadOnly(): Boolean = stateFlow.value.isPageLoading

    /**
     * Snapshot of the current state, read anew on each access.
     */
    val stateValue get() = stateFlow.value

    fun getStateFlow(): StateFlow<OrderConditionsViewState> = stateFlow

    /**
     * Only condition cells are matched; a connector with the same id is ignored.
     */
    fun findConditionItem(id: String): ConditionCellItem? {
        andOrGroups.forEach {
            it.allTypeList.forEach { itemCell ->
                if (itemCell.item.id == id && itemCell.item.isConditionCell)
                    return itemCell.item as ConditionCellItem
            }
        }
        return null
    }

    /**
     * Row order is header, cancel banner (not in page-loading mode), groups and the top-level
     * picker, then either the extended-hours row (plus its banner when checked) and the gfis row,
     * or, with zero conditions, the modification disclaimer alone. Open so a subclass can arrange
     * rows differently.
     */
    open fun buildItemList(): List<IConditionItem> = mutableListOf<IConditionItem>().apply {
        add(getHeaderItem())
        if (!stateFlow.value.isPageLoading) cancelInfoItem?.let { add(it) }
        addAllItemsTo()
        if (conditionCount > 0) {
            add(allowExtHoursItem)
            if (allowExtHoursItem.isChecked) extHoursInfoItem?.let { add(it) }
        }
        if (conditionCount == 0) add(modificationDisclaimerItem)
        if (conditionCount > 0) add(getGfisItem())

    }

    /**
     * Opens the info dialog only outside page-loading mode and only if none is already showing.
     * The cell is expected to hold price methods, since they are read with a non-null assertion.
     */
    override fun showInfo(cellRefId: String) {
        if (stateFlow.value.isPageLoading) {
            return
        }
        val cellItem = itemsByCellRef[cellRefId]?.item as? ConditionCellItem
        cellItem!!.let { conditionCellItem ->
            if (stateFlow.value.infoState == null) {
                stateFlow.value = stateFlow.value.copy(
                        infoState = ConditionInfoState(cellRefId, conditionCellItem.orderParams.triggerMethod?.toString(), conditionCellItem.extras.priceMethods!!)
                )
            }
        }
    }

    /**
     * Controllers are refreshed only once the screen is ready, but isResumed is recorded either
     * way so initialize can replay this.
     */
    override fun onResume() {
        if (stateFlow.value.isScreenReadyToDisplay) {
            orderConditionTypeToMarketDataManagerMap.values.forEach { list ->
                list.forEach { marketDataManager ->
                    marketDataManager.refresh()
                }
            }
        }
        isResumed = true
    }

    /**
     * Clears the tracked items of every controller once the screen is ready, then records that the
     * screen is paused.
     */
    override fun onPause() {
        if (stateFlow.value.isScreenReadyToDisplay) {
            orderConditionTypeToMarketDataManagerMap.values.forEach { list ->
                list.forEach { marketDataManager -> marketDataManager.clearItems() }
            }
        }
        isResumed = false
    }

    /**
     * One "or"-joined block of conditions. allTypeList alternates condition cell and "and"
     * connector, always starting with a condition; availableConditions is the group's open picker
     * list or null; orItemCell is the trailing "or" connector, set to null for unselected
     * connectors in page-loading mode.
     */
    inner class AndOrGroup(
        val id: String,
        var topEdgeItem: EdgeItem,
        var allTypeList: MutableList<ConditionCell>,
        var bottomEdgeItem: EdgeItem,
        var availableConditions: List<AvailableConditionItem>?,
        var orItemCell: ConditionCell?,
    ) {
        /**
         * A condition cell is replaced by a placeholder until its type reports it ready to display
         * and it is ready for market data. It is ready for market data when its type has no
         * market-data initial value, its input is already filled, or its last-price data is not
         * loading. The placeholder is cached per cellRefId, so its id stays the same across
         * rebuilds until the cell becomes ready.
         */
        fun buildItems(): List<IConditionItem> {
            return mutableListOf<IConditionItem>().apply {
                add(topEdgeItem)
                addAll(allTypeList.map {
                    if (it.item.isConditionCell) {
                        val cellItem = it.item as ConditionCellItem
                        val isInputCellFilled = cellItem.conditionType.isInputCellFilled(cellItem.orderParams) == true
                        val marketDataState = getLastPriceHelper().getState(it.id)
                        val isMarketDataLoading = marketDataState != null && marketDataState.isLoading
                        var isReady = false
                        if (!cellItem.conditionType.supportsMarketDataInitialValue() || isInputCellFilled || !isMarketDataLoading) {
                            isReady = true
                        }
                        if (cellItem.conditionType.isReadyToDisplay(cellItem) && isReady) {
                            if (logoItems[cellItem.cellRefId] != null) {
                                logoItems.remove(cellItem.cellRefId)
                            }
                            cellItem
                        } else {
                            var logoItem = logoItems[cellItem.cellRefId]
                            if (logoItem == null) {
                                logoItem = LogoItem(UUID.randomUUID().toString(), cellItem.cellRefId)
                                logoItems[cellItem.cellRefId] = logoItem
                            }
                            logoItem
                        }
                    } else {
                        it.item
                    }
                })
                availableConditions?.let { addAll(it) }
                add(bottomEdgeItem)
                orItemCell?.let { add(it.item) }
            }
        }
    }

    private val logger = TaggedLogger("OrderConditionsSubscription")
    /**
     * Every cell of every group, keyed by cell id, so callbacks that receive only an id can reach
     * and replace the cell's item.
     */
    private val itemsByCellRef = mutableMapOf<String, ConditionCell>()
    private val andOrGroups = mutableListOf<AndOrGroup>()
    /**
     * Placeholder rows keyed by the cellRefId of the condition they stand in for.
     */
    private val logoItems = mutableMapOf<String, LogoItem>()
    private val lastPriceHelper = LastPriceHelper(this)
    private val volumeHelper = VolumeHelper(this)
    private val orderConditionDetails: OrderConditionDetails
    private val availableConditionList: AvailableConditionList
    /**
     * Set in initialize; reading it earlier, for example from createCellAndItems, throws.
     */
    private lateinit var orderConditionTypeToMarketDataManagerMap: Map<IOrderConditionType, List<OrderConditionsController2>>
    /**
     * Available conditions by key. restoreConditions uses it to drop saved conditions of unknown
     * types, and the tool-search request takes its description from it.
     */
    private val conditionsByKey: MutableMap<String, AvailableCondition>
    private lateinit var orderConditionsHeaderItem: HeaderConditionItem
    private var cancelInfoItem: InfoBannerItem? = null
    private lateinit var modificationDisclaimerItem: ModificationDisclaimerItem
    private lateinit var allowExtHoursItem: AllowExtHoursItem
    private var extHoursInfoItem: InfoBannerItem? = null
    private lateinit var gfisItem: GfisItem
    /**
     * Top-level picker list, or null while it is closed.
     */
    private var pendingItems: List<AvailableConditionItem>? = null
    /**
     * Number of conditions across all groups, compared with CONDITIONS_LIMIT before any picker
     * opens.
     */
    var conditionCount = 0
        private set
    private lateinit var orderConditionsMessageBeforeModification: OrderConditionsMessage
    private lateinit var asyncInitialParams: OrderConditionsAsyncInitialParams
    /**
     * Lets initialize replay onResume if the screen resumed before setup finished.
     */
    private var isResumed = false
    private var stateFlow: MutableStateFlow<OrderConditionsViewState>


    companion object {
        // Once the count equals this, tapping an unselected connector posts a limit state instead
        // of opening a picker.
        private const val CONDITIONS_LIMIT = 10
        private const val MODIFICATION_DISCLAIMER_TAG = "modification_disclaimer"
        private const val GFIS_TAG = "gfis"
        private const val ALLOW_EXTENDED_HOURS_TAG = "allow_ext_hours"
        private const val EXT_HOURS_INFO_TAG = "allow_ext_hours_info_banner"
        private const val HEADER_TAG = "header"
        private const val COND_CANCEL_NOT_ALLOWED_TAG = "cond_cancel_not_allowed_info_banner"
    }

    /**
     * Runs after all property initializers above. A missing saved message becomes an empty one,
     * but a missing available-condition list throws, because restoring and picking both depend on
     * it. If keys repeat, associateBy keeps the last entry for each key. Market data starts only
     * after the state flow exists.
     */
    init {
        marketDataSubscriber = MarketDataSubscriber(params.contractConidEx, this)
        val orderConditionsMessage = params.orderConditionsMessageJson?.let { JsonUtils.fromJson(it, OrderConditionsMessage::class.java) } ?: OrderConditionsMessage.empty()
        orderConditionDetails = orderConditionsMessage.details
        availableConditionList = JsonUtils.fromJson(params.availableConditionListJson, AvailableConditionList::class.java) ?: throw RuntimeException("AvailableConditionList must be provided")
        conditionsByKey = availableConditionList.conditions.associateBy { conditionItem -> conditionItem.key }.toMutableMap()
        stateFlow = MutableStateFlow(OrderConditionsViewState(
                contractConidEx = params.contractConidEx,
                hasAndOrGroups = false,
                conditionsItems = emptyList(),
                isPageLoading = params.isPageLoading,
                isGtcType = params.isGtc,
                showConditionsStubA = orderConditionDetails.conditions.isEmpty(),
                isScreenReadyToDisplay = false,
                useListAnimations = params.useListAnimations,
                isModifyMode = params.isModifyMode,
                showConditionsStubB = null,
                infoState = null,
                datePickerState = null,
                timePickerState = null,
                toolSearchState = null,
                removeConditionState = null,
                loadingErrorState = null,
                inputErrorState = null,
                invalidDateConditionsState = null,
                pastDateTimeState = null
        ))
        marketDataSubscriber.start()
    }

}
