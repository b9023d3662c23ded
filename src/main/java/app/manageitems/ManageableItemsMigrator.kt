/*
 * Makes sure the stored configs for the portfolio ribbon metrics and the transaction history pages
 * exist, writing defaults when either is absent. An existing history pages config is instead
 * rewritten so that page types found in neither of its lists are added as visible.
 */
package app.manageitems

import atws.activity.account.PortfolioRibbonData
import atws.shared.persistent.PersistentState
import atws.shared.transactionhistory.TransactionHistoryPageType
import atws.shared.ui.manageitems.ManageableItemConfig
import java.util.stream.Collectors

object ManageableItemsMigrator {

    /**
     * The two keys are handled independently; the ribbon config is only created when missing and
     * never migrated.
     */
    fun ensureDefaults(storage: PersistentState) {
        if (storage.getItemConfig("PORTFOLIO_RIBBON_DYNAMIC_METRICS_ORDER_AND_VISIBILITY") == null) {
            saveDefaultRibbonMetrics(storage)
        }

        if (storage.getItemConfig("TRANSACTION_HISTORY_PAGES") == null) {
            saveDefaultHistoryPages(storage)
        } else {
            migrateHistoryPages(storage)
        }
    }

    fun saveDefaultRibbonMetrics(storage: PersistentState) {
        // Eight ribbon metrics are visible in this order and none are placed in the available
        // list.
        storage.putItemConfig("PORTFOLIO_RIBBON_DYNAMIC_METRICS_ORDER_AND_VISIBILITY", ManageableItemConfig(
                mutableListOf(
                        PortfolioRibbonData.MARKET_VALUE.id,
                        PortfolioRibbonData.MAINTENANCE_MARGIN.id,
                        PortfolioRibbonData.EXCESS_LIQUIDITY.id,
                        PortfolioRibbonData.BUYING_POWER.id,
                        PortfolioRibbonData.SMA.id,
                        PortfolioRibbonData.DELTA.id,
                        PortfolioRibbonData.THETA.id,
                        PortfolioRibbonData.VEGA.id
                ),
                mutableListOf()))
    }

    fun saveDefaultHistoryPages(storage: PersistentState) {
        // Every page type is visible, in enum declaration order, with an empty available list.
        val visibilityMapping = ManageableItemConfig(
                TransactionHistoryPageType.values().map { it.codeName() },
                mutableListOf())

        storage.putItemConfig("TRANSACTION_HISTORY_PAGES", visibilityMapping)
    }

    private fun migrateHistoryPages(storage: PersistentState) {
        val historyPagesConfig = storage.getItemConfig("TRANSACTION_HISTORY_PAGES")
        if (historyPagesConfig != null) {
            // Saved visible codes are mapped to page types and back to codes, keeping the saved
            // order; the available list is written back unchanged.
            val migratedList = historyPagesConfig.visibleItems().stream()
                .map<TransactionHistoryPageType>(::findPageType)
                .collect(Collectors.toList())

            // Page types missing from both saved lists are appended at the end. Example: saved [B,
            // A] with values [A, B, C] gives [B, A, C].
            val available = historyPagesConfig.availableItems()
            for (pageType in TransactionHistoryPageType.values()) {
                // Types already listed as available stay there, so a page the user moved out of
                // the visible group is not brought back by migration.
                if (!migratedList.contains(pageType) && !available.contains(codeNameOf(pageType))) {
                    migratedList.add(pageType)
                }
            }
            val codes = migratedList.stream().map<String>(::codeNameOf).collect(Collectors.toList())
            storage.putItemConfig("TRANSACTION_HISTORY_PAGES", ManageableItemConfig(codes, available))
        }
    }

    private fun findPageType(it: String) = TransactionHistoryPageType.byCodeName(it)

    private fun codeNameOf(it: TransactionHistoryPageType) = it.codeName()

}
