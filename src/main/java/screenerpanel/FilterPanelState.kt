package screenerpanel

import progress.LoadingState

/**
 * The criteria screen's state: how many criteria are included, the first visible item, the tabs
 * (filter groups, the all tab first), whether the search panel is open; and its one-shot events,
 * each cleared once shown: the search panel to reveal, the result to hand back, the criteria
 * limit reached, and the loading of the result.
 */
data class FilterPanelState(
    val maxSelected: Int,
    val scrollPosition: Int,
    val tabs: List<String>,
    val isSearchActive: Boolean,
    var anchorPositionForSearchItems: SearchAnchor?,
    var resultEvent: ScreenerItemsWrapper?,
    var errorEvent: ErrorTransition?,
    var activeSource: LoadingState?
)
