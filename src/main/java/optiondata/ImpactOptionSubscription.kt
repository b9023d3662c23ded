package optiondata

import atws.impact.options.details.ImpactOptionDetailBottomSheetFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.ImpactOptionGreekView
import columns.ActionBarConfig
import columns.ColumnIds
import control.Record
import control.RecordListener

/**
 * The option detail sheet's market data: the option's (or combo's) record and each leg's record,
 * each change handed to the sheet on the main thread (quote and greeks, IV percentile and
 * dividend, the leg's row).
 */
class ImpactOptionSubscription(key: SubscriptionKey, private var record: Record) : BaseSubscription(key) {

    private val recordListener = object : RecordListener {
        override fun getMktDataFlags(): ActionBarConfig = FIELDS

        override fun onRecordChanged(record: Record) {
            onUi { sheet ->
                sheet.updateFromRecord(record)
                sheet.updatePercentileAndDividends(record)
            }
        }
    }

    private val legListener = object : RecordListener {
        override fun getMktDataFlags(): ActionBarConfig = FIELDS

        override fun onRecordChanged(record: Record) {
            onUi { sheet -> sheet.updateLegRecord(record) }
        }
    }

    /** Points the subscription at another record: a subscribed one moves its listeners over. */
    fun setRecord(record: Record) {
        if (record == this.record) return
        val subscribed = isSubscribed()
        if (subscribed) onUnsubscribe()
        this.record = record
        if (subscribed) onSubscribe()
    }

    override fun onSubscribe() {
        record.subscribe(recordListener)
        record.getLegs().forEach { it.subscribe(legListener) }
    }

    override fun onUnsubscribe() {
        record.unsubscribe(recordListener)
        record.getLegs().forEach { it.unsubscribe(legListener) }
    }

    private fun onUi(action: (ImpactOptionDetailBottomSheetFragment) -> Unit) {
        val sheet = fragment() as? ImpactOptionDetailBottomSheetFragment ?: return
        sheet.activity?.runOnUiThread { if (sheet.view != null) action(sheet) }
    }

    companion object {
        /** The sheet's fields: quote, change, volume and open interest, IV and its percentile, dividend and greeks. */
        private val FIELDS: ActionBarConfig = ActionBarConfig(ImpactOptionGreekView.ACTION_BAR_CONFIG).add(
            ColumnIds.BID, ColumnIds.ASK, ColumnIds.LAST, ColumnIds.CHANGE_PERCENT, ColumnIds.CURRENCY,
            ColumnIds.MULTIPLIER, ColumnIds.VOLUME, ColumnIds.OPEN_INTEREST, ColumnIds.IMPLIED_VOLATILITY,
            ColumnIds.IV_PERCENTILE_TEXT, ColumnIds.OPTION_DIVIDEND, ColumnIds.LABEL
        )
    }
}
