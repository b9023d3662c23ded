package atws.activity.orders.orderconditions

import control.ControlRegistry
import orders.conditioncell.ConditionCellBehavior
import rules.OrderRulesState
import utils.NumberUtils

/**
 * One condition cell of the conditions list: its condition type (the behaviour of the cell), the
 * values being edited (uiParam) and the data the screen loaded for it (subscription). cellRefId
 * names the cell in the list; currentValue is the text of its input and hasError whether that text
 * was refused.
 */
data class ConditionCellItem(
    val conditionType: ConditionCellBehavior,
    val uiParam: OrderConditionUiParam,
    val subscription: Subscription,
    val cellRefId: String,
    private val disabled: Boolean = false,
    private val inputCellRequired: Boolean = false
) : IConditionItem {

    /** What the screen loaded for a cell: the order rules of its contract, the contract's details and the account's values. */
    interface Subscription {
        val orderRulesState: OrderRulesState?
        val contractDetails: Any?
        val dailyPnl: String?
        val dailyPnlCurrency: String?
        val marginCushion: String?
    }

    var currentValue: String? = null
    var hasError: Boolean = false

    override fun getType(): IConditionItem.ConditionItemType = conditionType.itemViewType()

    override fun getId(): String = cellRefId

    override fun isDisabled(): Boolean = disabled

    override fun isConditionCell(): Boolean = true

    fun behavior(): ConditionCellBehavior = conditionType

    fun cell(): OrderConditionUiParam = uiParam

    /** uiParam under the order rules manager's name. */
    val uiOrderConditionParam: OrderConditionUiParam
        get() = uiParam

    fun conId(): String = cellRefId

    fun inputValue(): String? = currentValue

    /** Whether the screen asks for this cell's input (an empty one is then marked). */
    fun isInputCellRequired(): Boolean = inputCellRequired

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
        if (!ready || uiParam.orderConditionPrice != null) return false
        val conId = uiParam.conId ?: return false
        val lastPrice = ControlRegistry.getInstance().findRecordByCode(conId).lastPrice() ?: return false
        val price = NumberUtils.parseDoubleOrNull(lastPrice) ?: return false
        uiParam.orderConditionPrice = price
        updateInputText(price.toString())
        return true
    }
}
