package atws.activity.orders.orderconditions

/**
 * list and the event fields are var, so they can be reassigned on an existing instance; as
 * constructor properties they still count in equals, hashCode and copy.
 */
data class OrderConditionsViewState(
    val contractConidEx: String,
    val hasConditionCells: Boolean,
    var list: List<IConditionItem>,
    val useListAnimations: Boolean,
    val isModifyMode: Boolean,
    val startedWithEmptyList: Boolean,
    val isScreenReadyToDisplay: Boolean,
    var attemptToAddConditionOverMaxLimitEvent: MaxConditionsReachedState?,
    var showPriceTriggerSelectorEvent: ListPickerState?,
    var showDatePickerEvent: DatePickerState?,
    var showTimePickerEvent: TimePickerState?,
    var showContractSearchEvent: ToolSearchState?,
    var showDiscardConditionDialogEvent: ConditionSelectorState?,
    var closeSoftKeyboardEvent: LoadingErrorState?,
    var showNotAllCellsFilledErrorEvent: ShowNotAllCellsFilledErrorEvent?,
    var showStandaloneLteTimeConditionErrorEvent: ShowStandaloneLteTimeConditionErrorEvent?,
    var showSelectedDateTimeOccurInThePastErrorEvent: ShowSelectedDateTimeOccurInThePastErrorEvent?
)
