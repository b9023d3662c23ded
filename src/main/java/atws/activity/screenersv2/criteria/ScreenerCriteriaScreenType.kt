/*
 * Chooses the criteria screen title from a saved screener's details: a standard title when it has
 * no sort fields and a multi-sort title otherwise.
 */
package atws.activity.screenersv2.criteria

import atws.app.R
import resources.ResourceStrings
import selvetro.model.SavedScreenerDetailsResponse

enum class ScreenerCriteriaScreenType(val title: String) {
    STANDARD(ResourceStrings.getString(R.string.SCREENER_CRITERIA)),
    MULTI_SORT(ResourceStrings.getString(R.string.MAX_TEN_CRITERIA_SCREENER));

    companion object {
        fun fromDetailsResponse(detailsResponse: SavedScreenerDetailsResponse): ScreenerCriteriaScreenType {
            // An empty sortFields gives STANDARD; one or more entries gives MULTI_SORT.
            return if (detailsResponse.sortFields().isEmpty()) STANDARD
            else MULTI_SORT
        }
    }
}
