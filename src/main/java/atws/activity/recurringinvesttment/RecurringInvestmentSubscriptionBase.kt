/*
 * Keeps the recurring investments of the current account and one market-data record per contract,
 * and feeds both to the bound BaseRecurringInvestmentFragment. Subscribing registers a change
 * listener with RecurringInvestmentManager and loads the rows, and each later change reloads them.
 * A reload drops the old records, fetches aggregated or per-account investments, subscribes one
 * record per distinct contract, and then updates the fragment's loading state. Each record update
 * is passed to the fragment, and filteredItems narrows the list by contract or by symbol text.
 */
package atws.activity.recurringinvesttment

import atws.activity.base.ActivityCallbacks
import atws.shared.activity.base.BaseSubscription
import atws.shared.recurringinvestment.RecurringChangeListener
import atws.shared.recurringinvestment.RecurringInvestment
import atws.shared.recurringinvestment.RecurringInvestmentManager
import atws.shared.util.BaseUIUtil
import columns.ActionBarConfig
import columns.ColumnIds
import control.Record
import control.RecordListener
import control.ControlRegistry
import keys.KeyBase
import app.orders.ui.OrdersSubscriptionBase
import records.RecordCallback
import app.ralvanor.ConidExchangeKey
import common.StringUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Shared functionality of the recurring investment subscriptions.
 */
open class RecurringInvestmentSubscriptionBase(key: BaseSubscription.SubscriptionKey) : OrdersSubscriptionBase(key) {
    /**
     * Each change notification from the manager rebuilds the items and records of this
     * subscription.
     */
    private val reloadRunnable: RecurringChangeListener = RecurringChangeListener { reloadInvestments(this) }

    private fun onRecordUpdated(sub: RecurringInvestmentSubscriptionBase, rec: Record) {
        sub.fragment()?.scheduleRecordUpdate(rec)
    }

    /**
     * Forwards every update of a subscribed record to the fragment; DEFAULT_SETTINGS is the column
     * set the callback is built with.
     */
    private val recordListener: RecordListener = RecordCallback({ onRecordUpdated(this, it) }, DEFAULT_SETTINGS)

    private fun reloadInvestments(sub: RecurringInvestmentSubscriptionBase) {
        sub.reloadItems()
    }

    /**
     * Keyed by contract id, so investments on the same contract share one record. Each entry stays
     * subscribed with recordListener until clearRecords.
     */
    val recordsById = ConcurrentHashMap<Long, Record>()

    private fun clearRecords() {
        items.clear()
        // Unsubscribes before clearing, so that dropped records no longer call back into this
        // subscription.
        recordsById.forEach { it.value.unsubscribe(recordListener) }
        recordsById.clear()
    }

    private fun notifyFragmentUpdated(sub: RecurringInvestmentSubscriptionBase) {
        sub.fragment()?.setLoading(sub.isItemsEmpty())
    }

    private val items = CopyOnWriteArrayList<RecurringInvestment>()
    val filteredItems: List<RecurringInvestment> get() {
        // With no filter, the item list is returned as it is.
        val filter = getFilter() ?: return items
        // A contract key keeps only rows whose contract id equals the key's conid; for example, a
        // key for conid 265598 keeps just that contract's investments.
        return if (filter is ConidExchangeKey) {
            items.mapNotNull { if (it.contractId() == filter.buildRequest().getConid().toLong()) it else null }
        } else {
            // Any other key matches its filter text against the symbol of the row's record. A row
            // without a record passes a null symbol to StringUtils.matches.
            items.mapNotNull { row -> if(StringUtils.matches(recordsById[row.contractId()]?.symbol(), filter.filterText())) row else null }
        }
    }

    /**
     * Reports empty only when no items are held and no manager request is pending, so the fragment
     * keeps showing loading while data is still expected.
     */
    fun isItemsEmpty(): Boolean = items.isEmpty() && !RecurringInvestmentManager.instance().isRequestPending()

    /**
     * With no current account, nothing is cleared or loaded, but the loading indicator is still
     * updated below.
     */
    fun reloadItems() {
        ControlRegistry.getInstance().getCurrentAccount()?.let { currentAccount ->
            clearRecords()
            val rows = if (currentAccount.isAggregated()) {
                RecurringInvestmentManager.instance().aggregatedInvestments()
            } else {
                RecurringInvestmentManager.instance().accountInvestments()
            }
            // The record manager is resumed only when there are rows to subscribe.
            if (rows.isNotEmpty()) {
                ControlRegistry.getInstance().recordManager().resume()
            }
            rows.forEach { row ->
                if (recordsById.containsKey(row.contractId()).not()) {
                    val record = ControlRegistry
                            .getInstance()
                            .getRecord(row.contractId().toString())
                    recordsById[row.contractId()] = record
                    // Propagation through the registry is requested only when subscribe returns
                    // true.
                    if (record.subscribe(recordListener)) {
                        ControlRegistry.getInstance().propagateRecordOnly(record)
                    }
                }
            }
            // Rows are added only after their records are stored, so filteredItems can look up
            // each row's symbol.
            items.addAll(rows)
        }
        fragment()?.scheduleHideLoading()
        // Sets the fragment's loading state on the main thread once the reload has finished.
        BaseUIUtil.runOnMainThread { notifyFragmentUpdated(this) }
    }

    override fun onSubscribe() {
        super.onSubscribe()
        RecurringInvestmentManager.instance().addListener(reloadRunnable)
        reloadItems()
    }

    /**
     * Records are cleared in cleanup, not here.
     */
    override fun onUnsubscribe() {
        super.onUnsubscribe()
        RecurringInvestmentManager.instance().removeListener(reloadRunnable)
    }

    override fun cleanup() {
        clearRecords()
        fragment()?.scheduleHideLoading()
        super.cleanup()
    }

    override fun bindFragment(fragment: ActivityCallbacks) {
        super.bindFragment(fragment)
        (fragment())?.let { f: BaseRecurringInvestmentFragment ->
            f.setLoading(isItemsEmpty())
        }
    }

    override fun getFilter(): KeyBase? {
        return super.getFilter()
    }

    /**
     * Without force, only the stored filter changes, and filteredItems applies it on its next
     * read. With force, an inactive subscription is cleaned up and an active one is resubscribed.
     * The method always returns true.
     */
    override fun applyFilter(filter: KeyBase?, force: Boolean): Boolean {
        setFilter(filter)
        if (force) {
            if (!isActive()) cleanup()
            else resubscribe()
        }
        return true
    }

    /**
     * Returns null when no fragment is bound or the bound one is of another type, so callers use
     * safe calls.
     */
    override fun fragment(): BaseRecurringInvestmentFragment? {
        return super.fragment() as? BaseRecurringInvestmentFragment
    }

    companion object {
        private val DEFAULT_SETTINGS = ActionBarConfig(
                ColumnIds.SYMBOL,
                ColumnIds.SEC_TYPE,
                ColumnIds.CONID_EXCHANGE,
                ColumnIds.COMPANY_NAME
        )
    }
}
