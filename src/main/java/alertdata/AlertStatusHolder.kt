package alertdata

import alerts.AlertSource
import alerts.AlertStatus

/** Where an alert of the list stands (its AlertStatus). */
class AlertStatusHolder(val status: AlertStatus) {
    companion object {
        /** The status of the alert; null without an alert or for a status the app does not know. */
        @JvmStatic
        fun fromSource(source: AlertSource?): AlertStatusHolder? =
            source?.let { AlertStatus.getById(it.status) }?.let { AlertStatusHolder(it) }
    }
}
