package alerts.ui

import atws.activity.orders.orderconditions.AsyncInitialParams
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
import orders.AccountDataWatcher
import orders.AccountRelatedData
import orders.AccountRelatedDataManager
import orders.conditioncell.ConditionCellBehavior

class OrderConditionsFragment2(key: BaseSubscription.SubscriptionKey,
        params: OrderConditionsFragmentParams
) : OrderConditionsSubscription(key, params), AccountDataCallback {

    private lateinit var footerItem: FooterConditionItem

    /**
     * Only the "Cushion" account field is watched.
     */
    private val accountDataListener = AccountDataWatcher(setOf("Cushion"), this@OrderConditionsFragment2)

    override fun onResume() {
        super.onResume()
        // The listener is active only between resume and pause. The same account id is used for
        // adding and removing, so the removal matches.
        AccountRelatedDataManager.addListener(params.selectedAccountOrAllocId, null, accountDataListener)
    }

    override fun onPause() {
        AccountRelatedDataManager.removeListener(params.selectedAccountOrAllocId, accountDataListener)
        super.onPause()
    }

    fun getAccountId(): String {
        return params.alertActionType
    }

    fun getAccountCode(): String {
        return params.alertSource
    }

    override fun setAsyncInitialParams(orderConditionsAsyncInitialParams: AsyncInitialParams) {
        // footerItem is lateinit, so it is set before the super call. Calling buildItemList before
        // this point throws UninitializedPropertyAccessException.
        footerItem = FooterConditionItem("footer")
        super.setAsyncInitialParams(orderConditionsAsyncInitialParams)
    }

    fun isOrdersAllowed(): Boolean {
        return params.isModifyMode
    }

    /**
     * Order is header, conditions, footer, then the GFIS item only when itemCount is above zero.
     */
    override fun buildItemList(): List<IConditionItem> {
        val list = ArrayList<IConditionItem>()
        list.add(this.headerItem)
        addAllItemsTo(list)
        list.add(footerItem)
        if (itemCount > 0) {
            list.add(gfisItem)
        }
        return list
    }

    public override fun onAccountDataChanged(accountRelatedData: AccountRelatedData) {
        // Pending items are cleared before the state is refreshed.
        resetPendingItems()
        refreshStateIfHasConditions()
    }

    override fun getConditionType(conditionKey: String): ConditionCellBehavior {
        return AlertConditionType.findByKey(conditionKey)
    }

    public override fun onAccountEvent(event: String?) {
        // Uses AccountDataCallback's implementation, not the one inherited from
        // OrderConditionsSubscription.
        super<AccountDataCallback>.onAccountEvent(event)
    }

    override fun createMarketDataManagers(logoManager: ConditionLogoHandler, params: OrderConditionsFragmentParams): Map<AlertConditionType, List<OrderConditionsController2>> {
        val marketDataFields = ConditionMarketDataManager
        // Price conditions get the last price and volume helpers both directly and inside their
        // market data manager. Trade conditions get no rule manager. Margin conditions get only a
        // cushion manager for the selected account.
        return mapOf(
                AlertConditionType.CONDITION_PRICE to listOf(
                        lastPriceHelper,
                        getVolumeHelper(),
                        ConditionMarketDataManager(this, marketDataFields.priceConditionFields(), listOf(lastPriceHelper, getVolumeHelper())),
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
