/*
 * Per-app configuration of the simplified watchlist, where each open method is a feature or layout
 * switch read by the fragment and its pages. The defaults describe ATWS, and GLOBAL_TRADER
 * overrides most of them. allowSwapEntryPoint, and GLOBAL_TRADER's supportsMultipleWatchlistTabs,
 * read feature flags on every call instead of returning a fixed value. forCurrentApp maps the
 * running app to an entry.
 */
package atws.activity.quotes.simplified

import control.AppType
import control.FeatureFlags

enum class SimplifiedWatchlistScreenType(val id: String) {

    ATWS("ATWS"),

    GLOBAL_TRADER("GLOBAL_TRADER") {
        override fun needsEditIconInToolbar() = true
        override fun showHeaderForSparklineChart() = true
        override fun needsBrandLabelFooter() = true
        override fun showActionsToolbar() = false
        override fun allowCreateAlertEntryPoint() = false
        override fun allowGlobalSearch() = false
        override fun allowOptionChainEntryPoint() = false
        override fun allowFullScreenChartEntryPoint() = false
        override fun swipeIntroDescriptorId() = "SIMPLIFIED_WATCHLIST_SWIPE_GT"
        // Follows the feature flag, so GLOBAL_TRADER may lack tabs, the add-instrument backdrop
        // and the import dialog, while ATWS always has them.
        override fun supportsMultipleWatchlistTabs() = FeatureFlags.isMultipleWatchlistsEnabled()
        override fun tryOpenManageWatchlistWebappWithPlusIcon() = false
        override fun needsAddInstrumentFooterButton() = true
        override fun allowThreeDotMenu() = false
        override fun allowFeedback() = false
        override fun allowImpactOptionsEntryPoint() = true
    };

    open fun needsEditIconInToolbar() = false

    open fun showHeaderForSparklineChart() = false

    open fun needsBrandLabelFooter() = false

    open fun showActionsToolbar() = true

    open fun allowCreateAlertEntryPoint() = true

    open fun allowGlobalSearch() = true

    open fun allowOptionChainEntryPoint() = true

    /**
     * Not overridden, so both entries allow the protective collar entry point.
     */
    open fun allowProtectiveCollarEntryPoint() = true

    open fun allowFullScreenChartEntryPoint() = true

    open fun swipeIntroDescriptorId() = "SIMPLIFIED_WATCHLIST_SWIPE"

    /**
     * Not overridden, so both entries follow the same swap flag.
     */
    open fun allowSwapEntryPoint() = FeatureFlags.isSwapEnabled()

    open fun supportsMultipleWatchlistTabs() = true

    open fun tryOpenManageWatchlistWebappWithPlusIcon() = true

    open fun needsAddInstrumentFooterButton() = false

    open fun allowThreeDotMenu() = true

    open fun allowFeedback() = true

    open fun allowImpactOptionsEntryPoint() = false

    companion object {
        /**
         * Any app type other than ATWS or GLOBAL_TRADER throws IllegalArgumentException.
         */
        fun forCurrentApp() =
            when (AppType.currentApp()) {
                AppType.ATWS -> SimplifiedWatchlistScreenType.ATWS
                AppType.GLOBAL_TRADER -> SimplifiedWatchlistScreenType.GLOBAL_TRADER
                else -> {
                    throw IllegalArgumentException("Simplified watchlist is not supported on this build")
                }
            }
    }
}
