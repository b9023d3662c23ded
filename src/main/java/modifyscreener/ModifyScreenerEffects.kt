package modifyscreener

import locationselector.ScreenerLocationParams
import screenercriteria.ScreenerCriteria as ScreenerCriteriaSelectorParams
import utils.RequestState

// The modify screener screen's one-shot effects (ModifyScreenerEffect); each instance is one event.

/** A criteria screen to open: its three options, as the criteria panel's action sets them. */
class CriteriaEffect(val first: Boolean, val second: Boolean, val third: Boolean)

/** The criteria were cleared. */
class ClearCriteriaEffect

/** The criteria snapshot's progress; finished, what the criteria screen starts from. */
class LoadStateEffect(val requestState: RequestState, val params: ScreenerCriteriaSelectorParams?)

/** The save's progress; finished, the name saved. */
class SaveStateEffect(val requestState: RequestState, val name: String?)

/** The location picker to open. */
class LocationEffect(val params: ScreenerLocationParams)

/** Scroll to the criteria. */
class ScrollToPositionEffect

/** A region or product pick parked while the criteria load. */
class UniverseChangeEffect(val criteria: ScreenerCriteria)
