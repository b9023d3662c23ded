/*
 * Subscribes to market-data records for a long-press popup until the needed fields arrive, and
 * tells the attached view logic to dismiss or refresh. subscribeLegs runs once per contract tag
 * and subscribes each leg and the spread record that still lacks data. Each subscription gets its
 * own listener and a shared flag. When the listener sees the data it unsubscribes, sets the flag
 * and dismisses the view; otherwise a main-thread callback unsubscribes after 5000 ms.
 */
package app.trading.popup

import common.StringUtils
import android.os.Handler
import android.os.Looper
import control.Record
import control.RecordListener
import control.RecordWithLegs
import control.ControlRegistry
import kotlin.jvm.internal.Ref
import columns.ActionBarConfig
import columns.ColumnIds

abstract class LongPressPopupSubscriptionLogic() : PopupSubscriptionLogic {
    /**
     * Holds the view set by subscribe; null after unsubscribe, so dismissView and refreshView then
     * do nothing.
     */
    private var viewLogic: PopupViewLogic? = null
    /**
     * Keys are contract tags; an entry is added before the tradable-legs check, so a tag is never
     * processed a second time, even when nothing was subscribed for it.
     */
    private val subscriptions = mutableMapOf<String, Boolean>()
    private val handler = Handler(Looper.getMainLooper())

    override fun unsubscribe() {
        this.viewLogic = null
    }

    override fun subscribe(viewLogic: PopupViewLogic) {
        this.viewLogic = viewLogic
        // The view is dismissed as soon as it is attached.
        viewLogic.dismissView()
    }

    fun subscribeLegs(marketDataHolder: RecordWithLegs) {
        val tag = marketDataHolder.conidEx().toConidEx()
        if (!subscriptions.containsKey(tag)) {
            subscriptions[tag] = true
            // Returns without subscribing when every leg already has a primary value and the
            // spread record is null or has both descriptors.
            if (OrderActions.hasNoTradableLegs(marketDataHolder)) return

            marketDataHolder.getLegsList().forEach { subscribeRecord(it, ::isMissingField, ActionBarConfig(ColumnIds.LEG_VALUE)) }
            marketDataHolder.record()?.let { subscribeRecord(it, ::isMissingDescriptors, ActionBarConfig(ColumnIds.RECORD_FIRST, ColumnIds.RECORD_SECOND)) }
        }
    }

    fun subscribeRecord(record: Record, isDataMissing: (Record) -> Boolean, actionBarConfig: ActionBarConfig) {
        // The predicate tells whether the record already holds the data; if it does, no
        // subscription is made.
        if (isDataMissing(record)) return

        // The flag is shared by the listener and the delayed callback, so whichever runs first
        // decides who unsubscribes.
        val timedOut: Ref.BooleanRef = Ref.BooleanRef()
        val listener = SubscriptionRecordListener(actionBarConfig, isDataMissing, timedOut, this)
        // The record is propagated only when subscribe reports a change.
        if (record.subscribe(listener, true)) {
            ControlRegistry.getInstance().propagateRecordOnly(record)
        }

        // Drop the subscription after 5 s unless the listener already did so
        handler.postDelayed({ unsubscribeIfPending(timedOut, record, listener) }, 5000)
    }

    fun dismissView() { viewLogic?.dismissView() }

    fun refreshView() { viewLogic?.refreshView() }

    class SubscriptionRecordListener(private val config: ActionBarConfig, private val predicate: (Record) -> Boolean, private val ref: Ref.BooleanRef, private val owner: LongPressPopupSubscriptionLogic) : RecordListener {
        override fun getActionConfig(): ActionBarConfig? = config

        override fun onRecordUpdated(record: Record) {
            if (predicate(record)) {
                if (record.unsubscribe(this, true))
                    ControlRegistry.getInstance().propagateRecordOnly(record)

                // Setting the flag makes the pending delayed callback skip its unsubscribe.
                ref.element = true
                owner.dismissView()
            }
        }
    }

    companion object {
        /**
         * True when the primary value is non-empty, which is the condition leg subscriptions wait
         * for.
         */
        private fun isMissingField(record: Record) = StringUtils.isNotEmpty(record.primaryValue())
        /**
         * True only when both descriptors are non-empty; for the spread record, one missing
         * descriptor keeps the subscription open.
         */
        private fun isMissingDescriptors(record: Record) = StringUtils.isNotEmpty(record.descriptor1()) && StringUtils.isNotEmpty(record.descriptor2())

        private fun unsubscribeIfPending(timedOut: Ref.BooleanRef, record: Record, listener: LongPressPopupSubscriptionLogic.SubscriptionRecordListener) {
            if (!timedOut.element && record.unsubscribe(listener, true))
                ControlRegistry.getInstance().propagateRecordOnly(record)
        }
    }
}
