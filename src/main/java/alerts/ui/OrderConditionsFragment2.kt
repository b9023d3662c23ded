/*
 * Drives an alert conditions screen on top of OrderConditionsSubscription. It builds the row list
 * as header, condition rows, footer, and a GFIS item when any condition exists. It also maps alert
 * condition types to their market data managers. While resumed it listens to the "Cushion" account
 * field for the selected account or allocation, and each change resets pending items and refreshes
 * state. footerItem is lateinit and is only assigned in setAsyncInitialParams, so buildItemList
 * throws if it runs before that.
 */
package alerts.ui

import atws.activity.orders.orderconditions.OrderConditionsAsyncInitialParams as AsyncInitialParams
import atws.activity.orders.orderconditions.ConditionLogoHandler
import atws.activity.orders.orderconditions.ConditionMarketDataManager
import atws.activity.orders.orderconditions.OrderRulesMarketDataManager as ConditionRuleManager
import atws.activity.orders.orderconditions.FooterConditionItem
import atws.activity.orders.orderconditions.IConditionItem
import atws.activity.orders.orderconditions.MarginCushionManager
import atws.activity.orders.orderconditions.OrderConditionsController2
import atws.activity.orders.orderconditions.OrderConditionsFragmentParams
import atws.activity.orders.orderconditions.OrderConditionsSubscription
import atws.shared.activity.alerts.AlertConditionType
import atws.shared.activity.base.BaseSubscription
import orders.AccountDataCallback
import orders.AccountDataListener
import orders.AccountRelatedData
import orders.AccountRelatedDataManager
import orders.conditioncell.ConditionCellBehavior
import orders.conditioncell.ConditionCellBehavior as IOrderConditionType

class OrderConditionsFragment2(key: BaseSubscription.SubscriptionKey,
        params: OrderConditionsFragmentParams
) : OrderConditionsSubscription(key, params), AccountDataCallback {

    private lateinit var footerItem: FooterConditionItem

    /**
     * This object is passed as the callback, so cushion updates arrive in onAccountDataChanged.
     */
    private val accountDataListener = AccountDataListener(setOf("Cushion"), this@OrderConditionsFragment2, false)

    override fun onResume() {
        super.onResume()
        // Registered here and removed in onPause with the same account id, so updates only flow
        // while the screen is resumed.
        AccountRelatedDataManager.addListener(getParams().selectedAccountOrAllocId, null, accountDataListener)
    }

    override fun onPause() {
        AccountRelatedDataManager.removeListener(getParams().selectedAccountOrAllocId, accountDataListener)
        super.onPause()
    }

    val alertActionType: String?
        get() = getParams().alertActionType

    val alertSource: String?
        get() = getParams().alertSource

    override fun setAsyncInitialParams(orderConditionsAsyncInitialParams: AsyncInitialParams) {
        // A fresh footer is made on every call. It is assigned before the super call so that any
        // list build following the initial params has a footer.
        footerItem = FooterConditionItem("footer")
        super.setAsyncInitialParams(orderConditionsAsyncInitialParams)
    }

    /**
     * Mirrors the params' modify-mode flag.
     */
    val isOrdersAllowed: Boolean
        get() = getParams().isModifyMode

    override fun buildItemList(): List<IConditionItem> {
        val list = ArrayList<IConditionItem>()
        list.add(getHeaderItem())
        list.addAllItemsTo()
        list.add(footerItem)
        // With zero conditions the list is [header, footer]. With two it is header, both condition
        // rows, footer, then the GFIS item last.
        if (conditionCount > 0) {
            list.add(getGfisItem())
        }
        return list
    }

    public override fun onAccountDataChanged(accountRelatedData: AccountRelatedData) {
        resetPendingItems()
        refreshStateIfNeeded()
    }

    /**
     * Condition keys are resolved through AlertConditionType, so only alert condition keys are
     * recognised here.
     */
    override fun getConditionType(conditionKey: String): ConditionCellBehavior {
        return AlertConditionType.findByKey(conditionKey)
    }

    /**
     * Names AccountDataCallback explicitly in super<...> so its implementation of onAccountEvent
     * is the one run.
     */
    public override fun onAccountEvent(event: String?) {
        super<AccountDataCallback>.onAccountEvent(event)
    }

    /**
     * The logo handler is shared by the price and trade entries. Price conditions get last-price
     * and volume helpers, a market data manager fed price fields plus those helpers, and a rule
     * manager. Trade conditions get a trade-field manager. Margin conditions get only a cushion
     * manager for the selected account or allocation.
     */
    override fun createMarketDataManagers(logoManager: ConditionLogoHandler, params: OrderConditionsFragmentParams): Map<IOrderConditionType, List<OrderConditionsController2>> {
        // Refers to ConditionMarketDataManager's companion object, which supplies the field lists
        // used below.
        val marketDataFields = ConditionMarketDataManager
        return mapOf(
                AlertConditionType.CONDITION_PRICE to listOf(
                        getLastPriceHelper(),
                        getVolumeHelper(),
                        ConditionMarketDataManager(this, marketDataFields.priceConditionFields(), listOf(getLastPriceHelper(), getVolumeHelper())),
                        logoManager,
                        ConditionRuleManager(this)
                ),
                AlertConditionType.CONDITION_TRADE to listOf(
                        ConditionMarketDataManager(this, marketDataFields.tradeConditionFields()),
                        logoManager),
                AlertConditionType.CONDITION_MARGIN to listOf(
                        MarginCushionManager(this, params.selectedAccountOrAllocId))
        )
    }

}
