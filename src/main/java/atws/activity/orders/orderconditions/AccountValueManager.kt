package atws.activity.orders.orderconditions

import orders.AccountDataCallback
import orders.AccountDataListener
import orders.AccountRelatedData
import orders.AccountRelatedDataManager

/**
 * Keeps one value of the account's data (AccountRelatedDataManager) in the condition cells that
 * show it: each tracked cell gets the value as it comes, and the screen is told. It listens while
 * the screen is resumed (refresh) and stops on pause (clearItems).
 */
abstract class AccountValueManager(
    private val listener: ConditionsChangeListener,
    private val accountId: String?,
    private val key: String
) : OrderConditionsController2, AccountDataCallback {

    private val cells = mutableSetOf<ConditionCell>()
    private val accountListener = AccountDataListener(setOf(key), this, true)

    /** The cell's loaded data with the account's value. */
    abstract fun withValue(extras: ConditionCellExtras, value: String?, data: AccountRelatedData): ConditionCellExtras

    override fun onAccountData(data: AccountRelatedData) {
        cells.forEach { apply(it, data) }
        listener.onConditionsChanged()
    }

    private fun apply(cell: ConditionCell, data: AccountRelatedData) {
        val item = cell.item as? ConditionCellItem ?: return
        cell.item = item.copy(extras = withValue(item.extras, data.values[key] as String?, data))
    }

    override fun addItem(item: ConditionCellItem) {
        cells.removeIf { it.item.id == item.id }
    }

    override fun clearItems() {
        AccountRelatedDataManager.removeListener(accountId, accountListener)
    }

    override fun updateItem(conditionCellRef: ConditionCell) {
        cells.add(conditionCellRef)
        AccountRelatedDataManager.getCachedAccountRelatedDataForAccount(accountId)?.let { apply(conditionCellRef, it) }
        AccountRelatedDataManager.addListener(accountId, null, accountListener)
    }

    override fun refresh() {
        if (cells.isNotEmpty()) AccountRelatedDataManager.addListener(accountId, null, accountListener)
    }
}

/** The account's daily P&L, in the account's currency, for the daily P&L conditions. */
class DailyPnlManager(listener: ConditionsChangeListener, accountId: String?) : AccountValueManager(listener, accountId, "DailyPnL") {
    override fun withValue(extras: ConditionCellExtras, value: String?, data: AccountRelatedData) =
        extras.copy(dailyPnl = value, dailyPnlCurrency = data.currency)
}

/** The account's margin cushion, for the margin cushion conditions. */
class MarginCushionManager(listener: ConditionsChangeListener, accountId: String?) : AccountValueManager(listener, accountId, "Cushion") {
    override fun withValue(extras: ConditionCellExtras, value: String?, data: AccountRelatedData) =
        extras.copy(marginCushion = value)
}
