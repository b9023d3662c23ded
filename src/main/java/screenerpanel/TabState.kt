package screenerpanel

import atws.activity.screenersv2.criteria.IScreenerCriteriaItem

/**
 * One tab of the criteria screen: its rows (filters and their parts), and whether its list goes
 * back to its top once they are shown (a new search, or the tab shown anew); the page clears that.
 */
data class TabState(private val items: List<IScreenerCriteriaItem>, var transition: EmptyTransition?) {
    fun items(): List<IScreenerCriteriaItem> = items

    fun scrollTarget(): EmptyTransition? = transition
}
