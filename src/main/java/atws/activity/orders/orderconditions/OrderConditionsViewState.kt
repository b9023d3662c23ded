package atws.activity.orders.orderconditions

import java.time.LocalDate
import java.time.LocalTime

/**
 * The conditions editor's state (one class for the subscription's and the fragment's shapes). The
 * event fields are var: the screen shows an event once and clears it in place (the subscription's
 * clear methods), so a later emission does not show it again.
 */
data class OrderConditionsViewState(
    val contractConidEx: String,
    val hasAndOrGroups: Boolean,
    var conditionsItems: List<IConditionItem>,
    val isPageLoading: Boolean,
    val isGtcType: Boolean,
    /** The screen started with no condition. */
    val showConditionsStubA: Boolean,
    val isScreenReadyToDisplay: Boolean,
    val useListAnimations: Boolean,
    val isModifyMode: Boolean,
    /** A condition over the limit was asked for. */
    var showConditionsStubB: ConditionsStubA?,
    /** The price trigger method chooser of a cell. */
    var infoState: ConditionInfoState?,
    var datePickerState: DatePickerState?,
    var timePickerState: TimePickerState?,
    var toolSearchState: ToolSearchState?,
    /** A cell to remove once the user confirms. */
    var removeConditionState: RemoveConditionState?,
    /** The soft keyboard closes. */
    var loadingErrorState: LoadingErrorState?,
    /** Not every cell has its value. */
    var inputErrorState: InputErrorState?,
    /** A time condition that is "before" stands alone. */
    var invalidDateConditionsState: InvalidDateConditionsState?,
    /** The chosen date and time have passed. */
    var pastDateTimeState: PastDateTimeState?
)

class ConditionsStubA

class LoadingErrorState

class InputErrorState

class InvalidDateConditionsState

class PastDateTimeState

data class RemoveConditionState(val conditionItem: ConditionCellItem)

data class ConditionInfoState(val itemId: String, val selectedPriceMethodId: String?, val priceMethods: List<String>)

data class DatePickerState(val cellRefId: String, val date: LocalDate?, val timeZone: String)

data class TimePickerState(val cellRefId: String, val time: LocalTime?, val timeZone: String)

data class ToolSearchState(val itemId: String, val typeKey: String, val secTypes: List<String>?)
