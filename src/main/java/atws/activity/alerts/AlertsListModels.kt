package atws.activity.alerts

import alertdata.AlertStatusHolder
import alerts.AlertStatus
import atws.app.R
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
enum class AlertsSortType(val key: String, private val titleId: Int) {
    STATUS("status", R.string.ALERTS_SORT_STATUS),
    MOST_RECENT("most_recent", R.string.ALERTS_SORT_MOST_RECENT),
    LEAST_RECENT("least_recent", R.string.ALERTS_SORT_LEAST_RECENT),
    ALPHABETICAL_ASC("alphabetical_asc", R.string.ALERTS_SORT_A_Z),
    ALPHABETICAL_DESC("alphabetical_desc", R.string.ALERTS_SORT_Z_A);

    fun apiKey(): String = key

    /** The sort's name (a string resource). */
    fun title(): Int = titleId

    companion object {
        /** The sort of that key; the status sort for none or an unknown one. */
        @JvmStatic
        fun fromKey(key: String?): AlertsSortType = entries.firstOrNull { it.key == key } ?: STATUS
    }
}

/** The alerts list's filters: the alerts in one status each. */
enum class AlertsFilterType(private val status: AlertStatus, private val titleId: Int) {
    ACTIVE(AlertStatus.ACTIVE, R.string.ALERTS_FILTER_ACTIVE),
    INACTIVE(AlertStatus.INACTIVE, R.string.ALERTS_FILTER_INACTIVE),
    TRIGGERED(AlertStatus.TRIGGERED, R.string.ALERTS_FILTER_TRIGGERED),
    CANCELLED(AlertStatus.CANCELLED, R.string.ALERTS_FILTER_CANCELLED);

    fun apiKey(): String = status.apiKey

    /** The filter's name (a string resource). */
    fun title(): Int = titleId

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
