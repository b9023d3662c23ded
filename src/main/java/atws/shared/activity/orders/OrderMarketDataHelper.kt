/*
 * Connects an order ticket view to market data for its contract. It attaches or clears an order
 * preview on the view's subscription, and each preview carries a field set and a callback that
 * pushes updates to the view on the UI thread. The field set is a fixed default list, extended
 * with more fields when a feature flag is on. In simple mode, `ensureSnapshotMode` builds the
 * subscription if needed, adds a preview if it has none, and switches it to snapshot mode at most
 * once per helper.
 */
package atws.shared.activity.orders

import atws.shared.app.BaseTwsPlatform
import atws.shared.util.RecordUtils
import columns.ActionBarConfig
import columns.ColumnIds
import records.RecordCallback as OcaView
import subscription.RecordCallback
import utils.FeaturesHelper
import utils.TaggedLogger

open class OrderMarketDataHelper(val oeFragment: OrderEntryView) {

    /**
     * Forwards every record update to the view on the UI thread (updates come on the connection's thread).
     */
    val recordCallback: RecordCallback = RecordCallback { BaseTwsPlatform.runOnUi { oeFragment.onRecordUpdate(it) } }

    /**
     * Set by `ensureSnapshotMode` after the first switch, so later calls don't call `initOrderUi`
     * again.
     */
    var snapshotSwitched = false

    val logger = TaggedLogger("OrderMarketDataLogic")

    fun subscribeMarketData(webPriceAdjustMode: Boolean) {
        val key = oeFragment.subscription
        // Nothing is attached without a subscription. In web price adjust mode, a subscription
        // that already has an order request is also left alone.
        if (key != null && (!webPriceAdjustMode || key.orderRequest == null)) {
            val fieldSet = buildFieldSet()
            key.setOrderPreview(OcaView(recordCallback::onRecordUpdate, fieldSet))
        }
    }

    open fun buildFieldSet(): ActionBarConfig {
        val fs = ActionBarConfig(DEFAULT_FIELDS)
        // Both extended field groups are added together, and only when the extended fields feature
        // is on.
        if (FeaturesHelper.instance().isExtendedFieldsEnabled()) fs.addAll(RecordUtils.PRIMARY_EXTENDED_FIELDS).addAll(RecordUtils.SECONDARY_EXTENDED_FIELDS)

        return fs
    }

    /** The view that shows the attached (OCA) orders: the ticket itself. */
    fun getOcaView(): oca.OcaView = oeFragment

    /** Market data on subscribes the ticket's record; off stops it. */
    fun setEnabled(enabled: Boolean) {
        // Enabling always subscribes as if not in web price adjust mode, so only the
        // missing-subscription case skips it.
        if (enabled) subscribeMarketData(false) else stop()
    }

    /** The ticket's record updates stop reaching it. */
    fun stop() {
        // Does nothing when the view has no subscription yet.
        oeFragment.subscription?.setOrderPreview(null)
    }

    // Switches the subscription to snapshot mode once, when the subscription asks for it
    fun ensureSnapshotMode() {
        if (oeFragment.isSimpleMode) {
            // Unlike `subscribeMarketData`, this path obtains a subscription rather than skipping
            // a missing one.
            val key = oeFragment.obtainSubscription()
            // An existing preview is kept, and a new one is created only when none is attached.
            if (key.currentPreview == null) {
                key.currentPreview = OcaView(recordCallback::onRecordUpdate, buildFieldSet())
            }
            if (!snapshotSwitched && key.shouldUseSnapshot(oeFragment)) {
                logger.log("switched to snapshot mode")
                snapshotSwitched = true
                key.initOrderUi()
            }
        }
    }

    companion object {

        /**
         * The fields requested for every ticket; `buildFieldSet` starts a new config from this
         * list before adding any extended fields.
         */
        val DEFAULT_FIELDS = ActionBarConfig(
                ColumnIds.SYMBOL,
                ColumnIds.ASK,
                ColumnIds.ASKSIZE,
                ColumnIds.BID,
                ColumnIds.BIDSIZE,
                ColumnIds.LAST,
                ColumnIds.LASTSIZE,
                ColumnIds.BY,
                ColumnIds.CHANGE,
                ColumnIds.CLOSE,
                ColumnIds.OPEN,
                ColumnIds.HIGH,
                ColumnIds.LOW,
                ColumnIds.CHANGE_PER,
                ColumnIds.VOLUME,
                ColumnIds.MARK_PRICE,
                ColumnIds.MARK_CHANGE,
                ColumnIds.MARK_CHANGE_PER,
                ColumnIds.HISDOCOV,
                ColumnIds.HISDOPUT,
                ColumnIds.OPTION_VOLUME,
                ColumnIds.FAIR_VALUE,
                ColumnIds.FAIR_VALUE_CHANGE,
                ColumnIds.BC_OPT_COMP,
                ColumnIds.MID,
                ColumnIds.MID_CHANGE,
                ColumnIds.MID_CHANGE_PER,
                ColumnIds.OPEN_INT,
                ColumnIds.PRICE,
                ColumnIds.PRICE_CHANGE,
                ColumnIds.PRICE_CHANGE_PER,
                ColumnIds.TIME,
                ColumnIds.COMMTYPE,
                ColumnIds.NESTED_ID,
                ColumnIds.NESTED_PRECISION,
                ColumnIds.EXCHANGE_ID,
                ColumnIds.MARK,
                ColumnIds.TYPE
        )
    }
}
