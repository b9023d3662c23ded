package modifyscreener

import atws.activity.screenersv2.criteria.IScreenerCriteriaItem
import industryselector.IndustrySelectorInfo

/**
 * The modify screener screen's state: its rows, the criteria section's rows, whether the saved
 * screener could not be loaded; and its one-shot effects, each cleared once handled: a criteria
 * screen to open, the criteria cleared, the criteria snapshot's and the save's progress, the
 * industry or location picker to open, a scroll to the criteria, a region or product change parked
 * while criteria load.
 */
data class ModifyScreenerEffect(
    val items: List<Any>,
    val filters: List<IScreenerCriteriaItem>,
    val isLoadingError: Boolean,
    var criteriaEffect: CriteriaEffect?,
    var clearCriteria: ClearCriteriaEffect?,
    var loadStateEffect: LoadStateEffect?,
    var saveStateEffect: SaveStateEffect?,
    var industrySelectorParamsEffect: IndustrySelectorInfo?,
    var locationSelectorParamsEffect: LocationEffect?,
    var scrollToPositionEffect: ScrollToPositionEffect?,
    var pausedSelectorChange: UniverseChangeEffect?,
)
