package atws.activity.orders.orderconditions

import control.ControlRegistry
import orders.conditioncell.ConditionCellBehavior
import utils.NumberUtils

/**
 * One condition cell of the conditions list: its condition type (the behaviour of the cell), the
 * values being edited (orderParams) and the data the screen loaded for it (extras). cellRefId names
 * the cell in the list and groupContainerId its and-group; currentValue is the text of its input
 * and hasError whether the cell still lacks its value.
 */
data class ConditionCellItem(
    private val id: String,
    val cellRefId: String,
    val groupContainerId: String?,
    private val disabled: Boolean,
    var hasError: Boolean,
    val conditionType: ConditionCellBehavior,
    var currentValue: String?,
    val orderParams: OrderConditionUiParam,
    val extras: ConditionCellExtras
) : IConditionItem {

    /** orderParams under the condition types' name. */
    val uiParam: OrderConditionUiParam
        get() = orderParams

    /** extras under the condition types' name. */
    val subscription: ConditionCellExtras
        get() = extras

    override fun getType(): IConditionItem.ConditionItemType = conditionType.itemViewType()

    override fun getId(): String = id

    override fun isDisabled(): Boolean = disabled

    override fun isConditionCell(): Boolean = true

    fun behavior(): ConditionCellBehavior = conditionType

    fun cell(): OrderConditionUiParam = orderParams

    fun marketData(): ConditionCellExtras = extras

    /** orderParams under the order rules manager's name. */
    val uiOrderConditionParam: OrderConditionUiParam
        get() = orderParams

    fun conId(): String = cellRefId

    fun inputValue(): String? = currentValue

    /** The cell is marked until its input is filled. */
    fun isInputCellRequired(): Boolean = hasError

    /** The input shows this text, as if typed. */
    fun updateInputText(text: String) {
        currentValue = text
        hasError = false
    }

    /**
     * Once the cell is ready, an empty price takes the contract's last price, so the user starts
     * from the market. True when a price was filled in.
     */
    fun prefillInitialValue(ready: Boolean): Boolean {
        if (!ready || orderParams.orderConditionPrice != null) return false
        val conId = orderParams.conId ?: return false
        val lastPrice = ControlRegistry.getInstance().findRecordByCode(conId).lastPrice() ?: return false
        val price = NumberUtils.parseDoubleOrNull(lastPrice) ?: return false
        orderParams.orderConditionPrice = price
        updateInputText(price.toString())
        return true
    }
}
