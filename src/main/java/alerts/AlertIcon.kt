package alerts

/** The icon an alert of the list shows for where it stands (its AlertStatus): the framework's presence dots. */
enum class AlertIcon(private val status: AlertStatus, private val resId: Int) {
    ACTIVE(AlertStatus.ACTIVE, android.R.drawable.presence_online),
    INACTIVE(AlertStatus.INACTIVE, android.R.drawable.presence_away),
    TRIGGERED(AlertStatus.TRIGGERED, android.R.drawable.presence_busy),
    CANCELLED(AlertStatus.CANCELLED, android.R.drawable.presence_offline);

    fun iconResId(): Int = resId

    companion object {
        /** The icon of the alert's status; null without an alert or for an unknown status. */
        @JvmStatic
        fun forSource(source: AlertSource?): AlertIcon? = source?.let { s -> entries.firstOrNull { it.status.id() == s.status } }
    }
}
