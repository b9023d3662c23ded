package telemetry

import alerts.AccountProvider
import alerts.AlertSource
import alerts.AlertStatus
import com.google.gson.Gson
import org.json.JSONObject
import utils.Analytics

/**
 * Usage events of the alert screens (open, submit, delete, bulk edits), each an AlertsTelemetryHolder
 * sent as JSON through the app's analytics. It remembers the status an alert had when its editing
 * began, so a submit reports the prior status and an unchanged alert reports nothing.
 */
object AlertsTelemetryManager {
    private const val TITLE = "alerts"
    private val gson = Gson()
    private var priorStatus: Status? = null

    /** What a user did to an alert, under the key the events carry. */
    enum class ActionType(val apiKey: String) {
        Create("create"),
        Edit("edit"),
        Reactivate("reactivate"),
        Delete("delete"),
    }

    /** The alert condition kinds (alerts.ConditionType keys) under their event keys. */
    enum class ConditionType(val key: Int, val apiKey: String) {
        Price(1, "price"),
        Time(3, "time"),
        Margin(4, "margin"),
        Trade(5, "trade"),
    }

    /** The price trigger methods (alerts.AlertTriggerMethod keys) under their event keys. */
    enum class TriggerMethod(val key: Int, val apiKey: String) {
        Default(0, "default"),
        DoubleBidAsk(1, "double_bid_ask"),
        Last(2, "last"),
        DoubleLast(3, "double_last"),
        BidAsk(4, "bid_ask"),
        LastOrBidAsk(7, "last_or_bid_ask"),
        Midpoint(8, "midpoint"),
    }

    /** An alert's status under its event key. */
    enum class Status(val apiKey: String) {
        Active("active"),
        Inactive("inactive"),
        Triggered("triggered"),
        Cancelled("cancelled");

        companion object {
            fun of(status: AlertStatus?): Status? = when (status) {
                AlertStatus.ACTIVE -> Active
                AlertStatus.INACTIVE -> Inactive
                AlertStatus.TRIGGERED -> Triggered
                AlertStatus.CANCELLED -> Cancelled
                null -> null
            }
        }
    }

    fun alertStatus(alert: AccountProvider?): Status? =
        alert?.let { Status.of(AlertStatus.getById(it.status)) }

    fun alertStatus(alert: AlertSource): Status =
        Status.of(AlertStatus.getById(alert.status)) ?: if (alert.isActive) Status.Active else Status.Inactive

    /** Forgets the status remembered for the alert edited before. */
    fun reset() {
        priorStatus = null
    }

    /** Remembers the status the alert has before the user changes it. */
    fun setAlertStatus(alert: AccountProvider?) {
        priorStatus = alertStatus(alert)
    }

    fun setAlertStatus(alert: AlertSource) {
        priorStatus = alertStatus(alert)
    }

    fun sendAlertEvent(holder: AlertsTelemetryHolder) {
        Analytics.getInstance().sendEvent(JSONObject(gson.toJson(holder)), TITLE)
    }

    /** Reports the filters the alerts list was set to. */
    fun sendFilterEvent(holder: AlertsTelemetryHolder.FilterAlertHolder) {
        Analytics.getInstance().sendEvent(JSONObject(gson.toJson(holder)), TITLE)
    }

    @JvmOverloads
    fun sendAlertEvent(action: String, actionType: String?, alert: AccountProvider?, source: String?, aborted: Boolean? = null) {
        val info = alert?.let { AlertsTelemetryHolder.createAlertInfo(it, priorStatus?.apiKey) }
        sendAlertEvent(AlertsTelemetryHolder(action, actionType, source, info, aborted))
    }

    fun sendAlertEvent(action: String, source: String?, alert: AlertSource) {
        val info = AlertsTelemetryHolder.createStatusAlertInfo(alert, priorStatus?.apiKey)
        sendAlertEvent(AlertsTelemetryHolder(action, ActionType.Edit.apiKey, source, info))
    }

    /** Reports the alert's submit when its status changed since setAlertStatus (an edit left without saving). */
    fun sendAlertEventIfNeeded(alert: AccountProvider?, source: String?, actionType: String?) {
        val status = alertStatus(alert)
        if (alert != null && status != priorStatus) {
            sendAlertEvent("submit", actionType, alert, source)
            priorStatus = status
        }
    }
}
