/*
 * Connects a Record to at most one ContractDetails4RecordAware fragment through a
 * PartitionedRecordListener built in init, which takes its flags from a FlagsProvider and relays
 * record changes to the attached fragment on the host activity's UI thread. Callers attach a
 * fragment, which gets the current record at once, and then subscribe; unsubscribe and detach end
 * the flow. Subclasses override notifyFragment to filter updates or react to them.
 */
package atws.activity.contractdetails4

import app.contract.ConidExchange
import control.FieldFilter
import control.Record
import control.PartitionedRecordListener
import control.ControlRegistry
import portfolio.ChooserHolder
import columns.ActionBarConfig

open class FragmentRecordBinder(val record: Record, val flagProvider: FlagsProvider) {
    val recordListener: PartitionedRecordListener
    var fragment: ContractDetails4RecordAware? = null
        private set

    @JvmOverloads
    constructor(record: Record, mktFlags: ActionBarConfig, portfolio: ChooserHolder? = null) : this(record, object : FlagsProvider {
        override fun getMktFlags(): ActionBarConfig = mktFlags
        override fun getPortfolio(): ChooserHolder = portfolio ?: ChooserHolder()
    })

    constructor(conidEx: ConidExchange, mktFlags: ActionBarConfig, portfolio: ChooserHolder?) : this(ControlRegistry.getInstance().getRecord(conidEx), mktFlags, portfolio)


    init {
        recordListener = object : PartitionedRecordListener {
            override fun getPartitionFlags(): ChooserHolder? {
                return when {
                    // With market data disabled in the session, an empty ChooserHolder replaces
                    // the provider's portfolio.
                    !ControlRegistry.getInstance().sessionTracker.isMarketDataEnabled -> ChooserHolder()
                    else -> flagProvider.getPortfolio()
                }
            }

            override fun getMktDataFlags(): ActionBarConfig = flagProvider.getMktFlags()

            override fun onRecordChanged(record: Record, filter: FieldFilter?) {
                fragment?.let { act ->
                    act.hostActivity?.runOnUiThread {
                        // The fragment is read again inside the posted block because
                        // detachFragment may clear it before the block runs, and the update is
                        // then dropped.
                        fragment?.let { fragment -> notifyFragment(fragment, record, filter) }
                    }
                }
            }
        }
    }

    fun attachFragment(frag: ContractDetails4RecordAware) {
        fragment = frag
        // A null filter hands over the whole current record, so a new fragment does not wait for
        // the next change.
        notifyFragment(frag, record, null)
    }

    fun detachFragment() {
        fragment = null
    }

    open fun subscribeRecord() {
        // The registry is asked to propagate only when subscribe returns true; unsubscribeRecord
        // follows the same rule.
        if (record.subscribe(recordListener, true)) {
            ControlRegistry.getInstance().propagateRecordOnly(record)
        }
    }

    open fun unsubscribeRecord() {
        if (record.unsubscribe(recordListener, true)) {
            ControlRegistry.getInstance().propagateRecordOnly(record)
        }
    }

    open fun notifyFragment(fragment: ContractDetails4RecordAware, record: Record, filter: FieldFilter?) {
        fragment.onRecordLoaded(record, filter)
    }

    interface FlagsProvider {
        fun getMktFlags(): ActionBarConfig
        fun getPortfolio(): ChooserHolder
    }
}
