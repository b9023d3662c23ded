package model

import alerts.AlertSource

/**
 * One alert of the alerts list: the alert as the account's alerts storage knows it (its source; null
 * while it isn't known yet) and the title it shows (the given one, else the alert's name).
 */
class Alert(var source: AlertSource?, private val givenTitle: String?) {
    val title: String?
        get() = givenTitle ?: source?.name

    /** The alert's id (an alert is an order: its order id too). */
    val alertId: Long?
        get() = source?.id

    val id: Long?
        get() = source?.id

    val orderId: Long?
        get() = source?.id
}
