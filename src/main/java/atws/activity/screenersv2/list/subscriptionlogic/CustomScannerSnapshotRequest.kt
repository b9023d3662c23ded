package atws.activity.screenersv2.list.subscriptionlogic

/**
 * The body of a custom screener's run, sent as JSON (ScreenerManager.requestCustomScannerSnapshot):
 * the selector, the location codes, the sort direction id (the column the server ranks by and its
 * order) and the filters.
 */
data class CustomScannerSnapshotRequest(
    val selector: String,
    val locations: List<String>,
    val directionId: String,
    val filters: List<Filter>
)
