package screener.container

/**
 * Var fields hold one-shot events that are consumed by setting them to null in place.
 */
data class ScreenerContainerFragmentViewState(
    val isError: Boolean,
    val isLoading: Boolean,
    val pagerItemList: List<Any>?,
    var screenerSavedEvent: ScreenerSavedEvent?,
    var navigateToInitialTabEvent: ChooserHolder?,
)
