package atws.activity.quotes.simplified

/**
 * All that one simplified watchlist page shows, as SimplifiedWatchlistSubscriptionLogic publishes
 * it. The four one-shot requests (scroll to top, scroll to the restored row, popup dismissed, row
 * removed) are cleared in place by the logic once the view has handled them.
 */
data class QuotesViewState(
    val listItems: List<ISimplifiedWatchlistItem>,
    val selectedMetric: MetricType,
    val isEmpty: Boolean,
    val showGuidelines: Boolean,
    val showGuidelinesBrandLabel: Boolean,
    val isSortActive: Boolean,
    val isAscendingOrder: Boolean,
    val isMetricSort: Boolean,
    var scrollRequest: SimplifiedWatchlistHelper?,
    var pendingSelectionAnchor: ItemIndex?,
    var popupDismissEvent: PopupDismissedEvent?,
    var showRemovedSnackBar: RemovedItemSnackBar?,
    /** The add-instrument row follows the contracts on the screens that have one. */
    val showAddInstrumentButton: Boolean = true,
) {
    fun items(): List<ISimplifiedWatchlistItem> = listItems

    fun metricType(): MetricType = selectedMetric

    /** An empty page shows only its footer (the empty state), without the list and its header. */
    fun showOnlyError(): Boolean = isEmpty

    fun deletedRow(): RemovedItemSnackBar? = showRemovedSnackBar

    fun pendingAnchor(): PopupDismissedEvent? = popupDismissEvent

    fun scrollToTopRequest(): SimplifiedWatchlistHelper? = scrollRequest

    fun scrollToPositionRequest(): ItemIndex? = pendingSelectionAnchor

    /** The contracts the actions toolbar acts on: the contract rows of the page. */
    fun actionsToolbarContractsCount(): Int = listItems.count { it.itemType == ISimplifiedWatchlistItem.ItemType.CONTRACT }

    /** No metric of this list is the 52 week range, so the toolbar never adds it. */
    fun show52Highlows(): Boolean = false

    /** The column headers show the sort arrow while a sort is active... */
    fun isExpandable(): Boolean = isSortActive

    /** ...turned down for a descending sort... */
    fun isCollapsed(): Boolean = !isAscendingOrder

    /** ...on the metric column (the lower icon) or on the instrument column. */
    fun useDownIcon(): Boolean = isMetricSort
}
