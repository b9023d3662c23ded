package atws.activity.orders.orderconditions

import atws.shared.app.BaseTwsPlatform
import columns.ActionBarConfig
import columns.ColumnIds
import control.ControlRegistry
import control.Record
import control.RecordListener
import java.util.TimeZone

/**
 * Waits for what the conditions screen needs before it can build its cells: the time zone of the
 * order's contract (its record's TIME_ZONE field), in which time conditions are entered. It
 * subscribes the contract's record and hands the zone to the listener once, on the UI thread; a
 * record without a zone, or no contract at all, gives the device's zone.
 */
class MarketDataSubscriber(private val conidEx: String?, private val listener: MarketDataListener) {

    interface MarketDataListener {
        fun setAsyncInitialParams(orderConditionsAsyncInitialParams: OrderConditionsAsyncInitialParams)
    }

    private var record: Record? = null
    private var delivered = false

    private val recordListener = object : RecordListener {
        override fun onRecordChanged(record: Record) {
            BaseTwsPlatform.runOnUiThread(Runnable { deliver(record.getTimeZone()) })
        }

        override fun getMktDataFlags(): ActionBarConfig = ActionBarConfig(ColumnIds.SYMBOL, ColumnIds.TIME_ZONE)
    }

    fun start() {
        if (conidEx.isNullOrEmpty()) {
            deliver(null)
            return
        }
        val rec = ControlRegistry.getInstance().getRecord(conidEx)
        record = rec
        rec.subscribe(recordListener, true)
    }

    private fun deliver(timeZoneId: String?) {
        record?.unsubscribe(recordListener, true)
        record = null
        if (delivered) return
        delivered = true
        listener.setAsyncInitialParams(OrderConditionsAsyncInitialParams(timeZoneId?.takeIf { it.isNotEmpty() } ?: TimeZone.getDefault().id))
    }
}

/** What the conditions screen learns after it starts: the time zone id of the order's contract. */
data class OrderConditionsAsyncInitialParams(val timeZoneId: String)
