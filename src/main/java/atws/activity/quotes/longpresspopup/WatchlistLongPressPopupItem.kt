/*
 * Defines the long-press popup actions for a watchlist row. Each action has a string id, display
 * params, and an allowed check that takes the record, the quote page and the simplified screen
 * type. WatchlistPopupListBuilder maps the entries in declaration order, so the order here is the
 * order of the menu, and each entry appears only when its check returns true. The companion lists
 * the market-data flag column ids those checks depend on, and resolves an action from its id.
 */
package atws.activity.quotes.longpresspopup

import atws.activity.contractdetails.OptionFlagHelper
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.quotes.simplified.SimplifiedWatchlistScreenType
import atws.shared.options.OptionsUtils
import atws.shared.util.RecordUtils
import atws.util.ConnectionsTabCheckType
import app.trading.popup.OrderActions
import control.FeatureFlags
import control.Record
import columns.ColumnIds
import watchlist.QuotesPage
import utils.FeaturesHelper
import utils.popup.GeneralPopupListItem

/**
 * getById matches on id, so ids must be unique; with duplicates, the first declared entry wins.
 */
enum class WatchlistLongPressPopupItem(
    val id: String,
    val generalPopupListItemParams: GeneralPopupListItem.Params) {

    BUY(
        "BUY",
        GeneralPopupListItem.Params.buy()
    ) {
        override fun allowed(
            record: Record,
            quotePage: QuotesPage,
            simplifiedWatchlistScreenType: SimplifiedWatchlistScreenType
        ) = OrderActions.canOpenSwap(record)
    },
    SELL(
        "SELL",
        GeneralPopupListItem.Params.sell()
    ) {
        override fun allowed(
            record: Record,
            quotePage: QuotesPage,
            simplifiedWatchlistScreenType: SimplifiedWatchlistScreenType
        ) = OrderActions.canOpenCloseOrder(record)
    },
    NON_NATIVE_EVENT_TRADER_BUY(
        "NON_NATIVE_EVENT_TRADER_BUY",
        GeneralPopupListItem.Params.nonNativeEventTraderBuy()
    ) {
        override fun allowed(
            record: Record,
            quotePage: QuotesPage,
            simplifiedWatchlistScreenType: SimplifiedWatchlistScreenType
        ) = OrderActions.canTrade(record)
    },
    NON_NATIVE_EVENT_TRADER_CLOSE(
        "NON_NATIVE_EVENT_TRADER_CLOSE",
        GeneralPopupListItem.Params.nonNativeEventTraderClose()
    ) {
        override fun allowed(
            record: Record,
            quotePage: QuotesPage,
            simplifiedWatchlistScreenType: SimplifiedWatchlistScreenType
        ) = OrderActions.canTradeWithPosition(record)
    },
    /**
     * BUY_YES and BUY_NO use the same check, so they are always shown or hidden together.
     */
    NATIVE_EVENT_TRADER_BUY_YES(
        "NATIVE_EVENT_TRADER_BUY_YES",
        GeneralPopupListItem.Params.nativeEventTraderBuyYes()
    ) {
        override fun allowed(
            record: Record,
            quotePage: QuotesPage,
            simplifiedWatchlistScreenType: SimplifiedWatchlistScreenType
        ) = OrderActions.canClosePosition(record)
    },
    NATIVE_EVENT_TRADER_BUY_NO(
        "NATIVE_EVENT_TRADER_BUY_NO",
        GeneralPopupListItem.Params.nativeEventTraderBuyNo()
    ) {
        override fun allowed(
            record: Record,
            quotePage: QuotesPage,
            simplifiedWatchlistScreenType: SimplifiedWatchlistScreenType
        ) = OrderActions.canClosePosition(record)
    },
    CREATE_ALERT(
        "CREATE_ALERT",
        GeneralPopupListItem.Params.createAlert()
    ) {
        // Both conditions are needed: the record must allow alerts, and the screen type must offer
        // the alert entry point.
        override fun allowed(
            record: Record,
            quotePage: QuotesPage,
            simplifiedWatchlistScreenType: SimplifiedWatchlistScreenType
        ) = record.canCreateAlert() && simplifiedWatchlistScreenType.allowCreateAlertEntryPoint()
    },
    CHART(
        "CHART",
        GeneralPopupListItem.Params.chart()
    ) {
        override fun allowed(
            record: Record,
            quotePage: QuotesPage,
            simplifiedWatchlistScreenType: SimplifiedWatchlistScreenType
        ): Boolean {
            // Checks run in order: screen type first, then the chart limitation, which only hides
            // the item when the feature toggle is also on. A limited record with the toggle off
            // falls through to the section check.
            if (!simplifiedWatchlistScreenType.allowFullScreenChartEntryPoint()) {
                return false
            } else if (record.hasChartLimitation() && FeaturesHelper.instance().chartLimitationEnabled()) {
                return false
            }

            return ContractDetails4SectionDescriptor.isChartSectionAllowed(record)
        }
    },
    SWAP(
        "SWAP",
        GeneralPopupListItem.Params.swap()
    ) {
        // All five conditions must hold. Because && short-circuits, the record checks run only
        // when the screen type offers swaps.
        override fun allowed(
            record: Record,
            quotePage: QuotesPage,
            simplifiedWatchlistScreenType: SimplifiedWatchlistScreenType
        ) = simplifiedWatchlistScreenType.allowSwapEntryPoint() && OptionFlagHelper.isSwapSupported(record) && RecordUtils.isSwapEligible(
            record
        ) && RecordUtils.isSwapTradable(record) && !OrderActions.isImpactRestricted(record)
    },
    PROTECTIVE_COLLAR(
        "PROTECTIVE_COLLAR",
        GeneralPopupListItem.Params.protectiveCollar()
    ) {
        override fun allowed(
            record: Record,
            quotePage: QuotesPage,
            simplifiedWatchlistScreenType: SimplifiedWatchlistScreenType
        ) = simplifiedWatchlistScreenType.allowProtectiveCollarEntryPoint() && OptionsUtils.allowsProtectiveCollar(
            record
        )
    },
    OPTION_CHAIN(
        "OPTION_CHAIN",
        GeneralPopupListItem.Params.optionChain()
    ) {
        // Shares canTradeOptions with IMPACT_OPTIONS; only the screen-type flag tells the two
        // apart.
        override fun allowed(
            record: Record,
            quotePage: QuotesPage,
            simplifiedWatchlistScreenType: SimplifiedWatchlistScreenType
        ) = simplifiedWatchlistScreenType.allowOptionChainEntryPoint() && OrderActions.canTradeOptions(record)
    },
    CONNECTIONS(
        "CONNECTIONS",
        GeneralPopupListItem.Params.connections()
    ) {
        // Depends on the record alone; the page and screen type are ignored.
        override fun allowed(
            record: Record,
            quotePage: QuotesPage,
            simplifiedWatchlistScreenType: SimplifiedWatchlistScreenType
        ) = ConnectionsTabCheckType.LONG_PRESS_MENU.allowed(record)
    },
    IMPACT_OPTIONS(
        "IMPACT_OPTIONS",
        GeneralPopupListItem.Params.impactOptions()
    ) {
        override fun allowed(
            record: Record,
            quotePage: QuotesPage,
            simplifiedWatchlistScreenType: SimplifiedWatchlistScreenType
        ) = simplifiedWatchlistScreenType.allowImpactOptionsEntryPoint() && OrderActions.canTradeOptions(record)
    },
    /**
     * No override, so it inherits the default check and is always offered.
     */
    ADD_TO_MORE_WATCHLISTS(
        "ADD_TO_MORE_WATCHLISTS",
        GeneralPopupListItem.Params.addToMoreWatchlists()
    ),
    REMOVE(
        "REMOVE",
        GeneralPopupListItem.Params.remove()
    ) {
        // Shown only for pages that are editable and also not locked.
        override fun allowed(
            record: Record,
            quotePage: QuotesPage,
            simplifiedWatchlistScreenType: SimplifiedWatchlistScreenType
        ) = quotePage.isEditable() && !quotePage.isLocked()
    };

    /**
     * Default check that allows the action; entries override it to restrict.
     */
    open fun allowed(
        record: Record,
        quotePage: QuotesPage,
        simplifiedWatchlistScreenType: SimplifiedWatchlistScreenType
    ) = true

    companion object {
        /**
         * Built once, when the companion is initialized. FLAG_I1 is appended only if extended
         * market data is enabled at that moment, and later changes to the feature flag do not
         * alter the list.
         */
        @JvmStatic
        val requiredMktDataFlagsForItemAllowedCheck: List<Int> = mutableListOf(
            ColumnIds.FLAG_V,
            ColumnIds.FLAG_S2,
            ColumnIds.FLAG_J,
            ColumnIds.FLAG_X2,
            ColumnIds.FLAG_X,
            ColumnIds.FLAG_S,
            ColumnIds.FLAG_O,
            ColumnIds.FLAG_O1,
            ColumnIds.FLAG_P2,
            ColumnIds.FLAG_Q2,
            ColumnIds.FLAG_O2,
            ColumnIds.FLAG_R2,
            ColumnIds.FLAG_N1,
            ColumnIds.FLAG_M1,
            ColumnIds.FLAG_D2,
            ColumnIds.FLAG_D1,
            ColumnIds.FLAG_S0,
            ColumnIds.FLAG_Q2_LOWER,
            ColumnIds.FLAG_R,
            ColumnIds.FLAG_C3,
            ColumnIds.FLAG_D3
        ).apply {
            if (FeatureFlags.extendedMktDataEnabled()) {
                add(ColumnIds.FLAG_I1)
            }
        }

        /**
         * Linear scan over the entries; returns null for an unknown id.
         */
        @JvmStatic
        fun getById(id: String) = entries.firstOrNull { it.id == id }
    }
}
