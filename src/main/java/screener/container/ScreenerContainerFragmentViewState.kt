/*
 * Snapshot of the screener container screen's state; only the two event fields can be cleared in
 * place.
 */
package screener.container

import atws.activity.screenersv2.IScreenerPagerItem

data class ScreenerContainerFragmentViewState(
    val isError: Boolean,
    val isLoading: Boolean,
    val pagerItemList: List<IScreenerPagerItem>?,
    var screenerSavedEvent: ScreenerSavedEvent?,
    var navigateToInitialTabEvent: ChooserHolder?,
)
