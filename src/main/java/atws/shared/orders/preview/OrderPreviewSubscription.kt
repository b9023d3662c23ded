/*
 * Drives a preview-only order ticket. The subscription is passed twice to an OrderEntryBuilder
 * whose OrderPreviewController builds the OrderRequest from fields the caller sets beforehand:
 * orderData, conid, the swap target, the note and the options. Impact responses travel from the
 * controller to the callbacks made by createCallbacks, are stored in orderUpdate and make the
 * preview sheet refresh. onPreviewResult then shows the placed preview with its gateway id.
 * Several listener callbacks are empty.
 */
package atws.shared.orders.preview

import account.Account
import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import atws.shared.activity.base.ActionHelper.ActivityState
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.orders.OrderActivityCallbacks
import atws.shared.activity.orders.OrderDataProvider
import atws.shared.activity.orders.OrderDataParcelable
import atws.shared.activity.orders.OrderEntryBuilder
import atws.shared.activity.orders.OrderEntryManager
import atws.shared.activity.orders.OrderInteractionListener
import atws.shared.activity.orders.OrderEntryBase as OrderOptions
import atws.shared.activity.orders.OrderSubscription
import contractdetails.ContractDetailsData
import control.Record
import control.ControlRegistry
import java.util.concurrent.atomic.AtomicBoolean
import preview.OrderPreviewResult
import orders.OrderRequest
import orders.OrderRulesResponse
import ordertext.OrderTextProvider
import common.StringUtils

class OrderPreviewSubscription(
    key: BaseSubscription.SubscriptionKey?,
    record: Record,
    orderSide: Char,
    activity: FragmentActivity?
) : OrderSubscription(key), OrderInteractionListener {

    override fun onOrderSubmitted(id: Long?, serverId: Long?, status: String?) {}
    fun requestOrderPreview() {
        presenter.requestPreviewIfNeeded(null)
    }
    override fun isPreviewEnabled() = true
    override fun cancelPreview() {
        presenter.cancelRequests()
    }
    fun isTransient() = true
    override fun createOrderRequest(): OrderRequest = buildOrder()
    fun onOrderCancelled() {}
    fun onOrderTransmitted(orderId: Long?, parentId: Long?, transmit: Boolean) {}
    override fun getRecord(): Record? = presenter.getRecord()
    override fun getOrderRecord(): Record? = getRecord()
    override fun submitOrder(id: Long?, serverId: Long?, setStatus: Boolean) {}
    override fun showOrderError() {}
    override fun reloadOrder() {}
    override fun onOrderWarnings(warnings: Map<*, *>?, id: Long?, serverId: Long?, status: String?, errorMessage: String?) =
        super<OrderSubscription>.onOrderWarnings(warnings, id, serverId, status, errorMessage)
    /**
     * The account comes from the global ControlRegistry, not from accountId.
     */
    override fun getAccount(): Account? = ControlRegistry.getInstance().currentAccount

    /**
     * Forwards each impact response to applyOrderChange on its callbacks; the builder below is
     * given the ones from createCallbacks.
     */
    class OrderPreviewController(builder: OrderEntryBuilder) : OrderEntryManager(builder) {
        override fun onPreviewResult(response: OrderPreviewResult.ImpactResponse?) {
            callbacks.applyOrderChange(response)
        }
    }

    var accountId: String? = null
    var forceFlag = false
    /**
     * Assigned inside the builder's apply block while presenter is initialised, so it is set once
     * construction ends. buildOrder reads the order side from it, not from the side property.
     */
    private lateinit var controller: OrderEntryBuilder
    var pricingInfo: OrderTextProvider? = null
        set(value) {
            field = value
        }
    var conid: String? = null
        set(value) {
            field = value
        }
    var side: Char? = null
        set(value) {
            field = value
        }
    var swapTargetConidEx: String? = null
    var orderId: Long? = null
    var orderUpdate: OrderPreviewResult.ImpactResponse? = null
    var contract: ContractDetailsData? = null
    var orderRules: OrderRulesResponse? = null
        set(value) {
            field = value
        }
    var orderNote: String? = null
    var orderData: OrderDataParcelable? = null
    var orderOptions: OrderOptions.KeyValueOption? = null
    val loading = AtomicBoolean(false)
    private val presenter: OrderEntryManager = OrderPreviewController(OrderEntryBuilder(this, this, createCallbacks(activity)).apply {
        setRecord(record)
        setSide(orderSide)
        controller = this
    })

    override fun onPauseSubscription() {
        super.onPauseSubscription()
        // On pause, the current orderData is handed to the presenter's live data holder.
        presenter.liveDataHolder.setParcelData(orderData)
    }

    fun createCallbacks(activity: FragmentActivity?): OrderActivityCallbacks {
        return object : OrderActivityCallbacks {
            override fun applyOrderChange(update: OrderPreviewResult.ImpactResponse?) {
                // Each impact replaces the previous one. When no preview sheet is attached,
                // fragment() is null and only the value is kept.
                orderUpdate = update
                fragment()?.refreshImpact()
            }
            override fun onOrderRules(response: OrderRulesResponse?, side: Char) {}
            override fun onDataChanged() {}
            override fun findViewById(id: Int): View? = null
            // Falls back to the subscription's own activity when none was passed in.
            override fun getActivity(): Activity? = activity ?: this@OrderPreviewSubscription.getActivity()
            override fun openEditor(activity: Activity, gateway: Long?, account: String?) {}
            override fun showError(error: String?) {}
            /**
             * Both order request paths, this one and the subscription's override, end in
             * buildOrder; the provider argument is not used.
             */
            override fun createOrderRequest(provider: OrderDataProvider?): OrderRequest = buildOrder()
        }
    }

    /**
     * A non-empty swapTargetConidEx selects the swap path. Both paths need orderData set, and the
     * regular path also needs the builder's side, or the assertions throw. The note and the
     * option's boolean value are applied to both.
     */
    fun buildOrder(): OrderRequest {
        val order = if (isSwapOrder()) {
            OrderPreviewFacade.createSwapOrder(orderData!!, conid, swapTargetConidEx)
        } else {
            OrderPreviewFacade.createOrder(orderData!!, conid, controller.side!!, forceFlag)
        }
        order.description = orderNote
        order.setOptionValue(orderOptions?.booleanValue)
        return order
    }

    /**
     * Null when there is no record; otherwise true only when the record's in-the-money value is
     * above zero.
     */
    val routingFlag: Boolean?
        get() = getRecord()?.let { it.getInTheMoney() > 0 }

    override fun fragment(): OrderPreviewBottomSheetDialogFragment? {
        // Null when the attached fragment is not a preview sheet.
        return super.fragment() as? OrderPreviewBottomSheetDialogFragment
    }

    companion object

    fun isSwapOrder(): Boolean = StringUtils.isNotEmpty(this.swapTargetConidEx)

    fun onPreviewResult(gatewayOrderId: Long?, parentId: Long?, timestamp: String?) {
        // A missing gateway id is stored and shown as -1. The display step runs in the
        // ActivityState's onActivity, does nothing without a preview sheet, and needs side to be
        // set.
        orderId = gatewayOrderId ?: -1L
        object : ActivityState() {
            override fun onActivity(activity: Activity) {
                val fragment = fragment()
                if (fragment != null) {
                    fragment.showPreviewResult(conid, (gatewayOrderId ?: -1L), side!!)
                }
            }
        }.start()
    }
}
