package savedscreener

import app.webdata.ScreenerCriteriaRequest
import selvetro.Filter
import selvetro.ScreenerLocation
import selvetro.ScreenerSort

/**
 * A saved screener saved again from its modify screen: its id, the new name, its product type (the
 * selector), locations, the column it sorts by (null when sort keys rank it), filters and sort keys.
 */
data class ModifySavedScreenerRequest(
    val screenerId: String,
    val name: String,
    val productType: ScreenerCriteriaRequest,
    val locationCodes: List<ScreenerLocation>,
    val columnToSort: String?,
    val filters: List<Filter.ScreenerFilterValue>,
    val sortBy: List<ScreenerSort.SortKey>,
)
