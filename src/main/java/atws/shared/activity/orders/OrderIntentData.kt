/*
 * Turns a Bundle of order-ticket extras into typed, read-only order inputs: the contract record,
 * side, size, initial price, order id, account data and optional web-driven settings. Most values
 * are read once while the object is built, in declaration order, so `record` exists before `init`
 * uses it. A few string and flag extras are read from the intent again on each access.
 * `activeRecord` and `sideAdjustedRecord` choose which record an order should use, based on the
 * security type and the event side.
 */
package atws.shared.activity.orders

import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.contract.SecurityType
import contractdetails.ContractDetailsData
import control.EventContractData
import control.OrderSide
import control.OrderTypes
import control.Record
import control.ControlRegistry
import orders.OrderTypeToken
import common.StringUtils
import utils.Logger
import atws.shared.activity.orders.OrderEntryBase.KeyValueOption as WebDrivenExtras

open class OrderIntentData(data: Bundle) {
    /**
     * Everything below reads from this intent, so it must be built from the Bundle first.
     */
    val intent: Intent = Intent().putExtras(data)
    val request: ContractDetailsData = ContractDetailsData.requireFromIntent(intent)
    val record: Record = recordFrom(request)
    val comboConid: String? = intent.getStringExtra("atws.activity.order.open.combo.conid")
    val orderSide: Char = intent.getCharExtra("atws.act.contractdetails.orderSide", OrderSide.DEFAULT.code())
    private val _orderClose = intent.getBooleanExtra("atws.act.contractdetails.orderClose", false)
    var eventSide: EventContractData.Side? = intent.getStringExtra("atws.act.contractdetails.orderEventSide")?.let { EventContractData.Side.fromKey(it) }
    /**
     * The size is stored without its sign, so a passed -5.0 becomes 5.0; a missing extra gives
     * 0.0.
     */
    val orderSize = Math.abs(intent.getDoubleExtra("atws.act.contractdetails.orderSize", 0.0))
    /**
     * Double.MAX_VALUE is the default when the extra is absent, and the `isUnset` check on the
     * next line decides between a NULL and a LIMIT order type.
     */
    var initialDominantPrice: Double? = intent.getDoubleExtra("atws.act.order.initial_dominant_price", Double.MAX_VALUE)
    val orderType: OrderTypeToken = if (Logger.isUnset(initialDominantPrice)) OrderTypeToken.NULL else OrderTypeToken.LIMIT
    var orderId: Long? = intent.getLongExtra("atws.act.order.orderId", 0L)
    val taxOptimizerId: String?
        get() = intent.getStringExtra("atws.act.contractdetails.taxOptimizerId")
    val isOrderCloseSide: Boolean
        get() = intent.getBooleanExtra("atws.act.contractdetails.orderCloseSide", false)
    /**
     * This value is captured at construction, unlike `isOrderCloseSide`, which rereads the intent
     * on each access.
     */
    val isOrderClose: Boolean
        get() = _orderClose
    /**
     * On API 33 and higher the typed lookup is used. Older versions use the deprecated call with a
     * safe cast, so an extra of another type gives null.
     */
    val webDrivenExtras: WebDrivenExtras? = if (Build.VERSION.SDK_INT >= 33) {
        intent.getSerializableExtra("atws.act.order.webDrivenExtras", WebDrivenExtras::class.java)
    } else {
        @Suppress("DEPRECATION")
        intent.getSerializableExtra("atws.act.order.webDrivenExtras") as? WebDrivenExtras
    }
    /**
     * Security types for which `OrderTypes` says to use the underlying record resolve to the
     * registry's record for the underlying conid. Subclasses can change this through
     * `isRecordEligible`.
     */
    val activeRecord
        get() = if (isRecordEligible()) underlyingRecord else record
    val underlyingRecord
        get() = ControlRegistry.instance().findRecord(record.underlyingConid())
    val accountData: OrderValueKey? = if (Build.VERSION.SDK_INT >= 33) {
        intent.getSerializableExtra("atws.act.order.account.data", OrderValueKey::class.java)
    } else {
        @Suppress("DEPRECATION")
        intent.getSerializableExtra("atws.act.order.account.data") as? OrderValueKey
    }

    init {
        val mktDataAvailability = intent.getStringExtra("atws.form.quotes.mktDataAvailability")
        // Availability is applied to the record only when the extra holds text, so any existing
        // value is kept when the extra is absent or empty.
        if (StringUtils.isNotEmpty(mktDataAvailability)) {
            record.setMarketDataAvailability(mktDataAvailability)
        }
    }

    fun recordFrom(details: ContractDetailsData): Record = details.nonBackoutRecord

    val isMatchingAccount: Boolean
        get() = record.categoryKey()?.let { it == SecurityType.PRIMARY.key() } ?: record.category().isPrimary()

    fun isEligibleForOrder(): Boolean = OrderTypes.DEFAULT.isEligible(record.secType())

    /**
     * True for a null id or any id other than 0, so the default 0L from a missing extra gives
     * false.
     */
    fun hasNonZeroOrderId() = orderId == null || orderId != 0L

    open fun isRecordEligible() = OrderTypes.usesUnderlyingRecord(record.secType())

    val ocaGroupId: String?
        get() = intent.getStringExtra("atws.act.order.oca_group_id")

    val orderOrigin: String?
        get() = intent.getStringExtra("atws.act.contractdetails.orderOrigin")

    val portfolioPartitionId: String?
        get() = intent.getStringExtra("atws.pportfolio.partition.id")

    val sideAdjustedRecord: Record
        get() {
            val active = activeRecord
            // The forecast record for the current event side is used when one exists. Otherwise
            // the active record is returned unchanged.
            return OrderUtils.getForecastRecordForSide(active, eventSide) ?: active
        }
}
