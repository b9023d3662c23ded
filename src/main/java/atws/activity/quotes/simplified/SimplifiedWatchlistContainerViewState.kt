package atws.activity.quotes.simplified

/**
 * View state of the Simplified Watchlist container.
 *
 * @property selectedMetric Currently selected [MetricType].
 * @property showEditIconInToolbar Indicates whether the "Edit" icon should be displayed in the toolbar.
 */
internal data class SimplifiedWatchlistContainerViewState(
    val selectedMetric: MetricType,
    val showEditIconInToolbar: Boolean
)
