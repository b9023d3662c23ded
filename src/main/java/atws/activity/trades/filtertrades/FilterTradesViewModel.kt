/*
 * Holds the state of a trades filter sheet as LiveData: per-trade filter groups, extra pills, the
 * selected filters, the filter buttons and the grouping switches. createTradeFilters turns one
 * trade into one filter per field, using the type's "other" filter when a value is blank.
 * TradeFilterType.matches tests a trade against a selected set by ORing filters within one type
 * and ANDing across types. setSwitches and applySwitches share the switchStates cache, and
 * applySwitches persists grouping changes to user storage. Every update goes through
 * LiveData.value assignments, so callers must be on the main thread.
 */
package atws.activity.trades.filtertrades

import atws.app.R
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import atws.activity.trades.filtertrades.FilterItems.Group as FilterSwitch
import atws.activity.trades.unlimited.UnlimitedTradesSubscription
import atws.activity.trades.unlimited.UnlimitedTradesSubscription.UnlimitedTradesGroupingType.GROUP_BY_ACCOUNT
import atws.shared.persistent.UserPersistentStorage
import orders.OrderTypeToken
import resources.ResourceStrings
import trades.FilteringField
import ws.services.AggTradeDataService.AggTrade

class FilterTradesViewModel : ViewModel() {

    /**
     * the trade filters derived from each trade
     */
    val filterGroups = MutableLiveData<List<List<TradeFilter>>?>()

    /**
     * filter values in View
     */
    val extraFilters = MutableLiveData<List<Any?>?>()

    /**
     * selected Trade Filters
     */
    val selectedFilters = MutableLiveData<Set<TradeFilter>?>()

    /**
     * filter buttons shown to the user
     */
    var filterButtons = MutableLiveData<List<Any?>?>()

    /**
     * represents each switch that is available to the user
     */
    var switches = MutableLiveData<List<FilterSwitch>?>()

    /**
     * caches the switch state by switch id so it can be queried before it is seen by the user
     */
    var switchStates: HashMap<Int, Boolean> = HashMap()

    /**
     * Removing from a copy means observers receive a new set instead of a mutated one. Nothing
     * happens while no selection exists (value is null).
     */
    fun removeFilter(filter: TradeFilter) {
        selectedFilters.value?.let {
            val copy = it.toMutableSet()
            copy.remove(filter)
            selectedFilters.value = copy
        }
    }

    fun setSelectedFilters(filters: Set<TradeFilter>) {
        selectedFilters.value = filters
    }


    /**
     * Buttons are posted as given; the list is not copied.
     */
    fun setFilterButtons(buttons: List<Any?>) {
        filterButtons.value = buttons
    }

    /**
     * updates the switches and caches their states
     */
    fun setSwitches(switchesIn: ArrayList<FilterSwitch>?) {
        // Each incoming switch state is cached before posting, so applySwitches can compare
        // against it. A null list clears the posted switches but leaves the cache untouched.
        switchesIn?.forEach {
            switchStates.put(it.id, it.checked)
        }
        switches.value = switchesIn
    }

    /**
     * Only the GROUP_BY_ACCOUNT and GROUP_BY_ID switches are handled; other ids are ignored. Each
     * switch whose checked state differs from the cache is persisted, and the cache is updated. A
     * single post follows, and only if at least one switch changed.
     */
    fun applySwitches(switches: ArrayList<FilterSwitch>) {
        var fireUpdate: Boolean = false

        for (switch in switches) {
            if (switch.id == GROUP_BY_ACCOUNT.id) {
                // An id missing from the cache reads as null, which never equals a Boolean, so the
                // switch counts as changed. If getStorageApi returns null, the value is not
                // persisted, but the cache and the update still proceed.
                if (switchStates[GROUP_BY_ACCOUNT.id] == switch.checked) continue
                UserPersistentStorage.getStorageApi()?.setUnlimitedTradesGroupByAccount(switch.checked)
                fireUpdate = true
                switchStates[GROUP_BY_ACCOUNT.id] = switch.checked
            } else if (switch.id == UnlimitedTradesSubscription.UnlimitedTradesGroupingType.GROUP_BY_ID.id) {
                if (switchStates[UnlimitedTradesSubscription.UnlimitedTradesGroupingType.GROUP_BY_ID.id] == switch.checked) continue
                fireUpdate = true
                UserPersistentStorage.getStorageApi()?.setUnlimitedTradesGroupById(switch.checked)
                switchStates[UnlimitedTradesSubscription.UnlimitedTradesGroupingType.GROUP_BY_ID.id] = switch.checked
            }
        }

        if (fireUpdate) {
            // The parameter shadows the field, so this. is needed to reach the LiveData. The whole
            // incoming list is posted as a copy, including switches that did not change.
            this.switches.value = switches.toList()
        }
    }

    /**
     * A null selection stays null; otherwise an empty set is posted. This differs from
     * updateFilterData, which resets the selection to null.
     */
    fun clearSelectedFilters() {
        selectedFilters.value?.let {
            val copy = it.toMutableSet()
            copy.clear()
            selectedFilters.value = copy
        }
    }

    /**
     * Returns five filters, one each for asset class, order type, side, currency and realized PnL.
     * A sixth, for option side, is added only when the option right is "P" or "C". Because
     * TradeFilter compares by name and type, identical values from different trades collapse into
     * one entry when gathered into a set.
     */
    fun createTradeFilters(aggTrade: AggTrade): List<TradeFilter> {
        val filters = arrayListOf<TradeFilter>()
        aggTrade.contract().assetClass().let {
            if (it.isNullOrBlank()) {
                filters.add(TradeFilterType.ASSET_CLASS.getOtherFilter())
            } else {
                filters.add(TradeFilter(it, TradeFilterType.ASSET_CLASS))
            }
        }

        aggTrade.orderType().let {
            if (it.isNullOrBlank()) {
                filters.add(TradeFilterType.ORDER_TYPE.getOtherFilter())
            } else {
                // An order type key can be non-blank yet map to a blank display name; that case
                // also falls back to the "other" filter.
                OrderTypeToken.fromKey(it).displayName().let { name ->
                    if (name.isBlank()) {
                        filters.add(TradeFilterType.ORDER_TYPE.getOtherFilter())
                    } else {
                        filters.add(TradeFilter(name, TradeFilterType.ORDER_TYPE))
                    }
                }
            }
        }

        aggTrade.side().displayName().let {
            if (it.isBlank()) {
                filters.add(TradeFilterType.ORDER_SIDE.getOtherFilter())
            } else {
                filters.add(TradeFilter(it, TradeFilterType.ORDER_SIDE))
            }
        }

        aggTrade.currency().let {
            if (it.isNullOrBlank()) {
                filters.add(TradeFilterType.CURRENCY.getOtherFilter())
            } else {
                filters.add(TradeFilter(it, TradeFilterType.CURRENCY))
            }
        }

        // Any right other than "P" or "C", or none at all, adds no option-side filter. Such a
        // trade therefore offers no OPTION_SIDE value.
        aggTrade.optionRight()?.let {
            when (it) {
                "P" -> filters.add(TradeFilter(ResourceStrings.getString(R.string.TRADE_RIGHT_PUT), TradeFilterType.OPTION_SIDE))
                "C" -> filters.add(TradeFilter(ResourceStrings.getString(R.string.TRADE_RIGHT_CALL), TradeFilterType.OPTION_SIDE))
            }
        }


        aggTrade.realizedPnl().let {
            // Zero counts as profit. For example, -1.5 gives the loss name, while 0.0 and 2.0 give
            // the profit name.
            val name = if (it < 0.0) ResourceStrings.getString(R.string.PNL_TYPE_LOSS) else ResourceStrings.getString(R.string.PNL_TYPE_PROFIT)
            filters.add(TradeFilter(name, TradeFilterType.REALIZED_PNL))
        }
        return filters
    }

    /**
     * The filters applied now (set by updateAvailableFilters): the filter sheet shows them checked.
     */
    var appliedFilters: Set<TradeFilter> = emptySet()
        private set

    /**
     * The filters that the trades offer (one group a trade), and those applied now; the selection
     * itself is left as it is.
     */
    fun updateAvailableFilters(trades: List<AggTrade>?, applied: List<TradeFilter>) {
        // Null trades post null groups. Unlike updateFilterData, this leaves extraFilters and
        // selectedFilters unchanged.
        filterGroups.value = trades?.map { aggTrade -> createTradeFilters(aggTrade) }
        appliedFilters = applied.toSet()
    }

    /**
     * Rebuilds the groups, posts the extra pills and resets the selection to null. After this
     * call, removeFilter and clearSelectedFilters do nothing until a selection is set again.
     */
    fun updateFilterData(trades: List<AggTrade>?, extraPills: List<Any>?) {
        filterGroups.value = trades?.map { aggTrade -> createTradeFilters(aggTrade) }
        extraFilters.value = extraPills
        selectedFilters.value = null
    }

    /**
     * Identity is the pair (filterName, filterType), not the instance. This lets filters built
     * separately for different trades, or "other" filters, deduplicate and compare equal in sets.
     */
    class TradeFilter (val filterName: String, val filterType: TradeFilterType) {
        /** The page's name for filterType. */
        val type: TradeFilterType get() = filterType

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TradeFilter) return false

            if (filterName != other.filterName) return false
            if (filterType != other.filterType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = filterName.hashCode()
            // Uses the usual 31-multiplier combination of the same two fields that equals
            // compares, keeping hashCode consistent with equals.
            result = 31 * result + filterType.hashCode()
            return result
        }

        override fun toString(): String {
            return "TradeFilter(name=$filterName, type=$filterType)"
        }
    }

    /**
     * Titles are resolved through ResourceStrings once, when the enum class is first initialized,
     * not on each read. backendDataField links each type to a FilteringField.
     */
    enum class TradeFilterType(
        val title: String,
        val backendDataField: FilteringField,
        val showOnFiltersScreen: Boolean = true,
        val displayPill: Boolean = true
    ) {

        ASSET_CLASS(ResourceStrings.getString(R.string.TRADE_FILTER_TYPE_ASSET_CLASS), FilteringField.ASSET_CLASS),

        ORDER_TYPE(ResourceStrings.getString(R.string.TRADE_FILTER_TYPE_ORDER_TYPE), FilteringField.ORDER_TYPE),

        ORDER_SIDE(ResourceStrings.getString(R.string.TRADE_FILTER_TYPE_SIDE), FilteringField.ORDER_SIDE),

        CURRENCY(ResourceStrings.getString(R.string.TRADE_FILTER_TYPE_CURRENCY), FilteringField.CURRENCY),

        OPTION_SIDE(ResourceStrings.getString(R.string.TRADE_FILTER_TYPE_RIGHT), FilteringField.OPTION_SIDE),

        REALIZED_PNL(ResourceStrings.getString(R.string.TRADE_FILTER_TYPE_PNL), FilteringField.REALIZED_PNL),

        /**
         * SYMBOL and ORDER_ID are never produced by createTradeFilters and are hidden from the
         * filters screen. They can still be tested by matches. ORDER_ID also has no pill.
         */
        SYMBOL(ResourceStrings.getString(R.string.TRADE_FILTER_TYPE_SYMBOL),
            FilteringField.SYMBOL,
            showOnFiltersScreen = false),

        ORDER_ID(ResourceStrings.getString(R.string.TRADE_FILTER_TYPE_ORDER_ID),
            FilteringField.ORDER_ID,
            showOnFiltersScreen = false,
            displayPill = false);

        /**
         * Returns the "other" filter of this type, used for trades without a value for this field
         */
        fun getOtherFilter(): TradeFilter {
            // All "other" filters of one type are equal, since they share the same name and type.
            return TradeFilter(ResourceStrings.getString(R.string.OTHER), this)
        }

        companion object {
            /**
             * A trade matches when, for every filter type present in [types], at least one filter of that type matches it.
             */
            fun matches(trade: AggTrade, types: Set<TradeFilter>?): Boolean {
                val otherName = ResourceStrings.getString(R.string.OTHER)

                var assetClass: Boolean? = null
                var orderType: Boolean? = null
                var orderSide: Boolean? = null
                var currency: Boolean? = null
                var optionSide: Boolean? = null
                var realizedPnl: Boolean? = null
                var orderId: Boolean? = null
                var symbol: Boolean? = null
                types?.forEach { tradeFilter ->
                    if (tradeFilter.filterType == ASSET_CLASS) {
                        val aggTradeNonNull = trade.contract().assetClass()
                        // The flag is set to false on the first filter of its type, so an
                        // unmatched type fails the final AND. The same pattern repeats for every
                        // type below.
                        if (assetClass == null) assetClass = false
                        // A trade with no asset class matches the "other" filter by its localized
                        // name.
                        if (aggTradeNonNull == tradeFilter.filterName ||
                            (otherName == tradeFilter.filterName && aggTradeNonNull.isNullOrEmpty())
                        ) {
                            assetClass = true
                        }
                    }

                    if (tradeFilter.filterType == ORDER_TYPE) {
                        val aggTradeNonNull = OrderTypeToken.fromKey(trade.orderType()).displayName()
                        if (orderType == null) orderType = false
                        if (aggTradeNonNull == tradeFilter.filterName ||
                            (otherName == tradeFilter.filterName && aggTradeNonNull.isNullOrEmpty())
                        ) {
                            orderType = true
                        }
                    }

                    if (tradeFilter.filterType == ORDER_SIDE) {
                        val aggTradeNonNull = trade.side().displayName()
                        if (orderSide == null) orderSide = false
                        if (aggTradeNonNull == tradeFilter.filterName ||
                            (otherName == tradeFilter.filterName && aggTradeNonNull.isNullOrEmpty())
                        ) {
                            orderSide = true
                        }
                    }

                    if (tradeFilter.filterType == CURRENCY) {
                        val aggTradeNonNull = trade.currency()
                        if (currency == null) currency = false
                        if (aggTradeNonNull == tradeFilter.filterName ||
                            (otherName == tradeFilter.filterName && aggTradeNonNull.isNullOrEmpty())
                        ) {
                            currency = true
                        }
                    }

                    if (tradeFilter.filterType == OPTION_SIDE) {
                        val name = when (trade.optionRight()) {
                            "P" -> ResourceStrings.getString(R.string.TRADE_RIGHT_PUT)
                            "C" -> ResourceStrings.getString(R.string.TRADE_RIGHT_CALL)
                            else -> null
                        }

                        if (optionSide == null) optionSide = false
                        // A trade without a "P" or "C" right yields a null name, so it fails any
                        // OPTION_SIDE filter.
                        if (name == tradeFilter.filterName
                        ) {
                            optionSide = true
                        }
                    }

                    if (tradeFilter.filterType == REALIZED_PNL) {
                        // Uses the same sign rule as createTradeFilters: negative is a loss, and
                        // zero or above is a profit.
                        val pnlName = if (trade.realizedPnl() < 0.0) {
                            ResourceStrings.getString(R.string.PNL_TYPE_LOSS)
                        } else {
                            ResourceStrings.getString(R.string.PNL_TYPE_PROFIT)
                        }

                        if (realizedPnl == null) realizedPnl = false
                        if (pnlName == tradeFilter.filterName) {
                            realizedPnl = true
                        }
                    }

                    if (tradeFilter.filterType == SYMBOL) {
                        val aggTradeNonNull = trade.symbol()
                        if (symbol == null) symbol = false
                        // A trade with a null symbol never matches a SYMBOL filter.
                        if (aggTradeNonNull != null && aggTradeNonNull == tradeFilter.filterName
                        ) {
                            symbol = true
                        }
                    }

                    if (tradeFilter.filterType == ORDER_ID) {
                        val aggTradeNonNull = trade.orderId()
                        if (orderId == null) orderId = false
                        // Order ids are compared as numbers, so an ORDER_ID filter's name must
                        // parse as a Long, or toLong throws NumberFormatException.
                        if (aggTradeNonNull == tradeFilter.filterName.toLong()
                        ) {
                            orderId = true
                        }
                    }
                }
                // A type with no filters defaults to true through the elvis operator. The result
                // is true only when every type that was present matched.
                return (assetClass ?: true) && (orderType ?: true) && (orderSide ?: true) && (currency ?: true) && (optionSide
                    ?: true) && (realizedPnl ?: true) && (symbol
                    ?: true) && (orderId
                    ?: true)
            }
        }
    }

    companion object
}
