package screenercriteria

import android.os.Parcelable
import atws.activity.screenersv2.criteria.ScreenerCriteriaScreenType
import kotlinx.parcelize.Parcelize
import screenerpanel.ScreenerFilterDescriptor

/** The criteria screen's result: the criteria chosen, in order, and the kind of screen they were chosen on. */
@Parcelize
data class SavedScreenerResult(
    val criteria: List<ScreenerFilterDescriptor>,
    val screenType: ScreenerCriteriaScreenType
) : Parcelable
