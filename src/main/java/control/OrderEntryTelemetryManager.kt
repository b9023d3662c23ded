package control

import app.contract.SecurityType
import orders.OrderRequest
import org.json.JSONObject
import utils.Analytics

/**
 * The telemetry of the order ticket: what the user touched to fill the ticket (keyboard or
 * spinner, per input), the trade side chosen, and the ticket's events (opened, submitted, failed,
 * aborted). Events wait in a queue until send() hands them to the analytics.
 */
object OrderEntryTelemetryManager {

    /** How an input was changed. */
    enum class TouchedBy { Keyboard, Spinner }

    /** The inputs of the ticket whose touches are counted. */
    enum class InputId { Size, Limit }

    private val pending = mutableListOf<JSONObject>()
    private val touches = mutableMapOf<InputId, TouchedBy>()
    private var localOrderId: String? = null
    private var startTime: Long = 0L

    /** What the ticket last held for its trade side; null until the user chose a side or sent an order. */
    var tradeSideData: OrderEntryTelemetryData? = null
        private set

    /** The ticket opened: touches of the previous ticket are forgotten. */
    @Synchronized
    fun sendStartupTelemetry() {
        touches.clear()
        localOrderId = null
        startTime = System.currentTimeMillis()
        tradeSideData = null
        queue(JSONObject().put("event", "ORDER_ENTRY_STARTED"))
    }

    @Synchronized
    fun sendTradeSideTelemetry(type: SecurityType?, isMid: Boolean, isCustomMid: Boolean, side: Char) {
        val data = tradeSideData ?: OrderEntryTelemetryData()
        data.securityType = type
        data.side = side.toString()
        tradeSideData = data
        queue(JSONObject().put("event", "TRADE_SIDE").put("side", side.toString()).put("mid", isMid).put("customMid", isCustomMid))
    }

    /** The order left the ticket: its values become the trade side data of the following events. */
    @Synchronized
    fun sendTradeSubmitted(request: OrderRequest, record: Record?, orderSelectScreen: String?) {
        val data = tradeSideData ?: OrderEntryTelemetryData()
        data.side = request.side.toString()
        data.orderType = request.orderType
        data.quantity = request.quantity?.toDouble()
        data.price = request.limitPrice
        data.timeInForce = request.tif
        data.outsideRth = request.isOutsideRthEnabled
        data.entryPoint = orderSelectScreen
        if (record != null) {
            data.code = record.code
            data.contractId = record.contractId
            data.securityType = record.securityType
        }
        tradeSideData = data
        queue(data.toJson().put("event", "TRADE_SUBMITTED"))
    }

    @Synchronized
    fun sendOrderTelemetry(data: OrderEntryTelemetryData) {
        queue(data.toJson())
        send()
    }

    @Synchronized
    fun onInputTouched(input: InputId, touchedBy: TouchedBy) {
        touches[input] = touchedBy
    }

    @Synchronized
    fun setLocalOrderId(localId: String?) {
        localOrderId = localId
    }

    /** The time from the ticket's start to the order's progress. */
    @Synchronized
    fun sendOrderProgressTelemetry(now: Long) {
        if (startTime > 0L) {
            queue(JSONObject().put("event", "ORDER_PROGRESS").put("elapsedMs", now - startTime))
        }
    }

    @Synchronized
    fun sendFocusTelemetry(hasFocus: Boolean) {
        queue(JSONObject().put("event", "FOCUS").put("hasFocus", hasFocus))
    }

    @Synchronized
    fun logMessage(message: String?) {
        queue(JSONObject().put("event", "MESSAGE").put("text", message ?: ""))
    }

    /** The ticket's outcome, with the inputs touched and the order's local id. */
    @Synchronized
    fun logEvent(event: OrderEntryTelemetryEvent) {
        val json = (tradeSideData?.toJson() ?: JSONObject()).put("event", event.name)
        localOrderId?.let { json.put("localOrderId", it) }
        touches.forEach { (input, by) -> json.put("touched" + input.name, by.name) }
        queue(json)
    }

    /** Hands the queued events to the analytics. */
    @Synchronized
    fun send() {
        pending.forEach { Analytics.getInstance().sendEvent(it, "order_entry") }
        pending.clear()
    }

    private fun queue(json: JSONObject) {
        pending.add(json)
    }
}
