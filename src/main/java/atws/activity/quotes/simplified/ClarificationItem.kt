package atws.activity.quotes.simplified

/**
 * A contract clarification shown below the page's contracts: its id is the clarification type,
 * which the row hands back when the user dismisses it.
 */
data class ClarificationItem(val clarificationType: String, val text: String) : ISimplifiedWatchlistItem {
    override fun getId(): String = clarificationType

    override fun getItemType() = ISimplifiedWatchlistItem.ItemType.CONTRACT_CLARIFICATION
}
