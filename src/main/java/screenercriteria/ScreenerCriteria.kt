package screenercriteria

import android.os.Parcelable
import atws.activity.screenersv2.criteria.ScreenerCriteriaScreenType
import kotlinx.parcelize.Parcelize

/**
 * What the criteria screen starts from: the asset class (the screener's selector), its location
 * codes, the filters it applies without showing them (code to value), the criteria selected at
 * the start, whether the all-filters tab opens first, and the kind of screen.
 */
@Parcelize
data class ScreenerCriteria(
    val assetClass: String,
    val locations: List<String>,
    val implicitFilters: Map<String, String>,
    val initialSelection: InitialSelectionParams?,
    val selectAllTab: Boolean,
    val screenType: ScreenerCriteriaScreenType
) : Parcelable
