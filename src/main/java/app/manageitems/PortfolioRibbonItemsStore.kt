package app.manageitems

import atws.activity.account.PortfolioRibbonData
import atws.app.R
import atws.shared.persistent.UserPersistentStorage
import resources.ResourceStrings

/**
 * The portfolio ribbon's metrics, in the user's order; all of them may be shown.
 */
class PortfolioRibbonItemsStore : ManageableItemsStore(STORAGE_KEY) {

    override fun getLabelMap(): Map<String, String> = PortfolioRibbonData.values().associate { it.id to ResourceStrings.getString(labelOf(it)) }

    override fun getCheckedMap(): Map<String, Boolean> = emptyMap()

    override fun getVisibilityMap(): Map<String, Boolean> = emptyMap()

    override fun getVisibleLimit(): Int = 0

    override fun getTitle(): String = ResourceStrings.getString(R.string.MANAGE_RIBBON_METRICS)

    override fun resetDefaults() {
        UserPersistentStorage.getStorageApi()?.let { ManageableItemsMigrator.saveDefaultRibbonMetrics(it) }
    }

    companion object {
        const val STORAGE_KEY = "PORTFOLIO_RIBBON_DYNAMIC_METRICS_ORDER_AND_VISIBILITY"

        private fun labelOf(metric: PortfolioRibbonData): Int = when (metric) {
            PortfolioRibbonData.MARKET_VALUE -> R.string.RIBBON_MARKET_VALUE
            PortfolioRibbonData.MAINTENANCE_MARGIN -> R.string.RIBBON_MAINTENANCE_MARGIN
            PortfolioRibbonData.EXCESS_LIQUIDITY -> R.string.RIBBON_EXCESS_LIQUIDITY
            PortfolioRibbonData.BUYING_POWER -> R.string.RIBBON_BUYING_POWER
            PortfolioRibbonData.SMA -> R.string.RIBBON_SMA
            PortfolioRibbonData.DELTA -> R.string.RIBBON_DELTA
            PortfolioRibbonData.THETA -> R.string.RIBBON_THETA
            PortfolioRibbonData.VEGA -> R.string.RIBBON_VEGA
        }
    }
}
