package screenerlist

import atws.shared.activity.base.ActionHelper
import control.Record
import screenercriteria.ScreenerCriteria
import selection.ContractSelectorParams

/** Open the details of a result row's contract. */
data class ContractDetailsData(val record: Record, val openParams: ActionHelper.OpenParams)

/** Pick the watchlists that the results' contracts go to. */
data class WatchlistSelectionData(val searchParams: ContractSelectorParams)

/** Open the criteria screen to edit the chosen criteria. */
data class CriteriaScreenData(val criteria: ScreenerCriteria)

/** Open the criteria screen to add criteria. */
data class ScreenerActionData(val criteria: ScreenerCriteria)

/** Pick an industry; the one chosen now, if any. */
data class IndustrySelectorData(val industry: String?)

/** A run finished: its result count and time are shown. */
class MessageData

/** Name the screener to save; the name offered first. */
data class NavigationEvent(val defaultName: String)

/** The table was sorted again by a column (its id). */
data class SortInfo(val columnId: String)
