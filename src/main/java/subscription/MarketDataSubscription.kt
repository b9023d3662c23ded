package subscription

import columns.ActionBarConfig
import control.FieldFilter
import control.Record
import viewport.ViewPortDataHolder
import viewport.ViewPortUpdater

/**
 * Market data for the rows of a list that are in its viewport: the records the listener indexes
 * are subscribed with the provider's fields while subscribed, and their updates go to the listener.
 */
class MarketDataSubscription(
    viewPortDataHolder: ViewPortDataHolder,
    private val recordListener: RecordListener,
    private val flagsProvider: FlagsProvider,
) {
    interface RecordListener {
        fun onRecordUpdated(record: Record, sortingSnapshotRecord: Record, fieldFilter: FieldFilter?, useSortingSnapshot: Boolean)

        /** The row index of each record of the list. */
        fun recordIndexes(): Map<Record, Int>
    }

    interface FlagsProvider {
        /** The fields every row needs, whatever its columns. */
        fun staticFlags(): ActionBarConfig

        /** The fields of the columns shown now. */
        fun dynamicFlags(): ActionBarConfig
    }

    private val updater = ViewPortUpdater(viewPortDataHolder, object : ViewPortUpdater.DataSource {
        override fun getCurrentFields(): ActionBarConfig = flagsProvider.dynamicFlags()

        override fun getAllFields(): ActionBarConfig =
            ActionBarConfig(flagsProvider.staticFlags()).addAll(flagsProvider.dynamicFlags())

        override fun getRecordsByIndex(): Map<Int, Record> =
            recordListener.recordIndexes().entries.associate { (record, index) -> index to record }
    }, object : ViewPortUpdater.Listener {
        override fun onRecordUpdate(record: Record, sortingSnapshotRecord: Record, change: FieldFilter?, useSnapshot: Boolean) {
            recordListener.onRecordUpdated(record, sortingSnapshotRecord, change, useSnapshot)
        }
    })

    fun subscribe() {
        updater.start()
    }

    fun unsubscribe() {
        updater.stop()
    }
}
