package viewport

import columns.ActionBarConfig
import control.ControlRegistry
import control.FieldFilter
import control.Record
import control.RecordListener

/**
 * Keeps the records of the rows in the viewport subscribed to market data and hands their updates
 * to the listener. The data source maps row indexes to records and names the fields; refresh()
 * follows a new mapping or viewport, pause()/resume() hold the updates around a change of fields.
 */
class ViewPortUpdater(
    private val viewPortDataHolder: ViewPortDataHolder,
    private val dataSource: DataSource,
    private val listener: Listener,
) {
    interface DataSource {
        /** The fields the rows show now. */
        fun getCurrentFields(): ActionBarConfig

        /** The fields the records are subscribed to: the shown ones and those the rows' actions need. */
        fun getAllFields(): ActionBarConfig

        fun getRecordsByIndex(): Map<Int, Record>
    }

    interface Listener {
        fun onRecordUpdate(record: Record, sortingSnapshotRecord: Record, change: FieldFilter?, useSnapshot: Boolean)
    }

    private val subscribed = LinkedHashMap<Record, RecordListener>()
    private var running = false
    private var paused = false

    fun start() {
        running = true
        paused = false
        refresh()
    }

    fun stop() {
        running = false
        unsubscribe(subscribed.keys.toList())
    }

    /** Updates stop reaching the listener until resume(); the subscriptions stay. */
    fun pause() {
        paused = true
    }

    /** The records are subscribed again with the data source's fields as they are now. */
    fun resume() {
        paused = false
        val records = subscribed.keys.toList()
        unsubscribe(records)
        if (running) {
            refresh()
        }
    }

    /** Subscribes the records of the rows in the viewport and drops the others. */
    fun refresh() {
        if (!running) {
            return
        }
        val viewPort = viewPortDataHolder.getViewPort()
        val wanted = dataSource.getRecordsByIndex()
            .filterKeys { viewPort == null || viewPort.contains(it) }
            .values
            .toSet()
        unsubscribe(subscribed.keys.filter { it !in wanted })
        wanted.filter { it !in subscribed }.forEach { subscribe(it) }
    }

    private fun subscribe(record: Record) {
        val fields = ActionBarConfig(dataSource.getAllFields())
        val recordListener = object : RecordListener {
            override fun getActionConfig(): ActionBarConfig = fields

            override fun onRecordChanged(record: Record, changes: FieldFilter?) {
                if (!paused) {
                    listener.onRecordUpdate(record, record, changes, false)
                }
            }
        }
        subscribed[record] = recordListener
        if (record.subscribe(recordListener, true)) {
            ControlRegistry.getInstance().propagateRecordOnly(record)
        }
    }

    private fun unsubscribe(records: Collection<Record>) {
        records.forEach { record ->
            subscribed.remove(record)?.let {
                if (record.unsubscribe(it, true)) {
                    ControlRegistry.getInstance().propagateRecordOnly(record)
                }
            }
        }
    }
}
