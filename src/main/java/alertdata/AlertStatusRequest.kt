package alertdata

import alerts.Alert
import alerts.AlertsMessage
import alerts.AlertsStorage
import commands.BaseCommand
import control.ControlRegistry
import fix.message.ServerResponse
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

/**
 * Activates or pauses alerts of the list: each is saved again (alerts.AlertsMessage.forAlert, its id and
 * name as the alerts lists heard them, AlertsStorage.findKnown) with TRANSMIT as the new state. The callback hears once all went through,
 * or the first failure (getErrorMessage tells it).
 */
class AlertStatusRequest {
    @Volatile
    private var errorMessage: String? = null

    fun getErrorMessage(): String? = errorMessage

    fun setActive(alertId: Long?, active: Boolean, callback: AlertRequestCallback) = setActiveBulk(listOf(alertId), active, callback)

    fun setActiveBulk(alertIds: List<Long?>, active: Boolean, callback: AlertRequestCallback) {
        val pending = AtomicInteger(alertIds.size)
        for (id in alertIds) {
            val name = AlertsStorage.findKnown(id)?.name
            ControlRegistry.getInstance().sendMessage(AlertsMessage.forAlert(Alert(id, name, active, null)), object : BaseCommand() {
                override fun onResponse(json: JSONObject?, response: ServerResponse?) {
                    if (pending.decrementAndGet() == 0 && errorMessage == null) callback.onSuccess()
                }

                override fun onMessage(message: String?) {
                    if (errorMessage == null) {
                        errorMessage = message
                        callback.onFailure()
                    }
                }
            })
        }
    }
}
