/*
 * Immutable search and data flags, plus mutable nullable event fields that hold a pending one-shot
 * event until it is cleared.
 */
package atws.activity.portfolio

data class PortfolioOrdersViewState(
    val localSearchMode: Boolean,
    val ordersReceived: Boolean,
    var localSearchModeSetEvent: PortfolioTabs?,
    var extraListenerEmitEvent: PortfolioConstants2?,
    var filterTextChangedEvent: PortfolioHelper?,
    var updateSortEvent: PortfolioConstants?
)
