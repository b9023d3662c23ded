package atws.activity.alerts

import alertdata.AlertStatusHolder
import alerts.AlertStatus
import model.Alert

/**
 * The alerts list's state (AlertsListSubscription publishes copies): the account's alerts, the rows shown
 * (filtered, searched and sorted), whether the list loaded, the sort, search and filters, bulk edit, and the
 * one-shot events a screen handles once (then clears): refresh the rows (message), one row changed
 * (countHolder: its position) or left (idHolder), nothing left to show (resetHolder), the mode changed
 * (actionHolder), the selection changed (bulkAction).
 */
data class SectionStore(
    var alerts: MutableList<Alert>,
    var items: MutableList<AlertListItem>,
    var loading: Boolean,
    var sortType: AlertsSortType,
    var searchActive: Boolean,
    var searchText: String?,
    var filters: List<AlertsFilterType>,
    var bulkEdit: Boolean,
    var message: AlertsHolderB?,
    var countHolder: AlertCountHolder?,
    var idHolder: AlertIdHolder?,
    var resetHolder: AlertsResetHolder?,
    var actionHolder: AlertsHolderD?,
    var bulkAction: AlertsHolderC?
)

/** The one-shot event of an alerts list left with nothing to show. */
class AlertsResetHolder

/** A row of the alerts list: its alert and whether it is selected (bulk edit). */
class AlertListItem(val row: Alert, var selected: Boolean = false) {
    val alert: Alert
        get() = row

    var checked: Boolean
        get() = selected
        set(value) {
            selected = value
        }
}

/** How the alerts list is sorted; key: as the user's setting keeps it. */
enum class AlertsSortType(val key: String) {
    STATUS("status"),
    MOST_RECENT("most_recent"),
    LEAST_RECENT("least_recent"),
    ALPHABETICAL_ASC("alphabetical_asc"),
    ALPHABETICAL_DESC("alphabetical_desc");

    fun apiKey(): String = key

    companion object {
        /** The sort of that key; the status sort for none or an unknown one. */
        @JvmStatic
        fun fromKey(key: String?): AlertsSortType = entries.firstOrNull { it.key == key } ?: STATUS
    }
}

/** The alerts list's filters: the alerts in one status each. */
enum class AlertsFilterType(private val status: AlertStatus) {
    ACTIVE(AlertStatus.ACTIVE),
    INACTIVE(AlertStatus.INACTIVE),
    TRIGGERED(AlertStatus.TRIGGERED),
    CANCELLED(AlertStatus.CANCELLED);

    fun apiKey(): String = status.apiKey

    fun isAlertMatchesFilter(alert: Alert): Boolean = AlertStatusHolder.fromSource(alert.source)?.status == status

    companion object {
        /** The filters of a setting (their api keys comma separated); none for null or empty. */
        @JvmStatic
        fun deserialize(setting: String?): List<AlertsFilterType> =
            setting?.split(',')?.mapNotNull { key -> entries.firstOrNull { it.apiKey() == key } } ?: emptyList()

        @JvmStatic
        fun serialize(filters: List<AlertsFilterType>): String = filters.joinToString(",") { it.apiKey() }
    }
}
