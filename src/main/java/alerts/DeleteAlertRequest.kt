package alerts

import alertdata.AlertRequestCallback
import commands.BaseCommand
import control.ControlRegistry
import fix.message.ServerResponse
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

/** Deletes alerts (AlertsMessage.forRemoval each); the callback hears once all are gone, or the first failure (getErrorMessage). */
class DeleteAlertRequest {
    @Volatile
    private var errorMessage: String? = null

    fun getErrorMessage(): String? = errorMessage

    fun deleteAlert(alertId: Long, callback: AlertRequestCallback) = deleteAlerts(listOf(alertId), callback)

    fun deleteAlerts(alertIds: List<Long?>, callback: AlertRequestCallback) {
        val pending = AtomicInteger(alertIds.size)
        for (id in alertIds) {
            ControlRegistry.getInstance().sendMessage(AlertsMessage.forRemoval(id), object : BaseCommand() {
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
