/*
 * Classifies a saved screener by its details response: STANDARD without sort criteria, otherwise
 * MULTI_SORT. fromDetailsResponse never returns UNKNOWN.
 */
package selvetro

import selvetro.model.SavedScreenerDetailsResponse

enum class ScreenerType {
    STANDARD, MULTI_SORT, UNKNOWN;

    companion object {
        fun fromDetailsResponse(detailsResponse: SavedScreenerDetailsResponse): ScreenerType {
            return if (detailsResponse.sortCriteria().isEmpty()) STANDARD else MULTI_SORT
        }
    }
}
