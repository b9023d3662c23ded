/*
 * Describes how one kind of order-condition cell behaves in the conditions editor. Implementations
 * must supply the view type, icon, header, key, initial UI parameter and available-row title.
 * Every other method has a default, so an implementation overrides only the hooks its condition
 * needs. The defaults describe a cell with no input field: null value, input type -1, and no
 * placeholder, unit, label or filters. They also show a greater/less selector, require a tool
 * search, skip market-data prefill and allow every account.
 */
package orders.conditioncell

import android.content.Context
import android.text.InputFilter
import android.text.Spannable
import atws.activity.orders.orderconditions.ConditionCellItem
import atws.activity.orders.orderconditions.IConditionItem
import atws.activity.orders.orderconditions.OrderConditionParam
import atws.activity.orders.orderconditions.OrderConditionUiParam
import atws.shared.conditions.ConditionUnitStringSource

interface ConditionCellBehavior {

    fun getConditionUnitStringSource(): ConditionUnitStringSource = ConditionUnitStringSource.NORMAL

    fun userMetricsHintText(): String? = null

    fun itemViewType(): IConditionItem.ConditionItemType

    fun iconResId(): Int

    fun conditionCellItemHeader(): String

    fun key(): String

    fun getInitialUIOrderConditionParam(conditionKey: String): OrderConditionUiParam

    fun hasGteLteSelector(): Boolean = true

    /**
     * The default returns null and saveInputCellValue ignores its input, so a cell that shows an
     * input overrides both together.
     */
    fun getInputCellValue(param: OrderConditionUiParam): String? = null

    fun saveInputCellValue(param: OrderConditionUiParam, newValueString: String) = Unit

    fun inputCellInputType(param: OrderConditionUiParam): Int = -1

    fun inputCellPlaceHolderText(param: OrderConditionUiParam): String? = null

    fun inputCellUnitString(): String? = null

    fun availableConditionRowTitle(): String

    fun isReadyToDisplay(item: ConditionCellItem): Boolean = true

    fun supportsMarketDataInitialValue(): Boolean = false

    fun toolSearchRequired(): Boolean = true

    fun tryPrefillInitialValueBasedOnCurrentMarketData(cellItem: ConditionCellItem): Boolean = false

    fun getMarketDataSpannable(item: ConditionCellItem, context: Context): Spannable? = null

    fun allowed(accountOrAllocId: String) : Boolean = true

    /**
     * By default the item is returned unchanged when the selector flips; an override may return
     * the same item or a new one.
     */
    fun changeConditionCellItemBasedOnNewSelectorValue(
        conditionCellItem: ConditionCellItem,
        newSelectorValue: Boolean
    ): ConditionCellItem = conditionCellItem

    /**
     * Nullable result: the default null is a third outcome besides true and false.
     */
    fun isInputCellFilled(param: OrderConditionUiParam): Boolean? = null

    /**
     * The default hands back the same parameter object, untouched.
     */
    fun getCleanOrderConditionParamForResult(orderConditionParam: OrderConditionParam) =
        orderConditionParam

    fun conditionCellItemInputLabel(): String? = null
    fun getInputCellInputFilters(uiOrderConditionParam: OrderConditionUiParam): List<InputFilter>? = null
}
