package snapshot

import atws.app.R
import android.view.View
import android.widget.TextView
import control.OrderTypes
import control.Record
import dialogs.ConfigDialogFactory
import utils.DateUtils2

/**
 * The snapshot line of a price panel (its view consolidated_snapshot in the container): while the
 * record's quotes are a snapshot, it shows when the snapshot was taken ("--" while one is asked),
 * and a tap asks a new one through the refresh listener. Without a snapshot it is hidden.
 */
class ConsolidatedSnapshotControl(container: View, compact: Boolean) {
    private val view: TextView? = container.findViewById(R.id.consolidated_snapshot)
    private var refreshListener: (() -> Unit)? = null

    init {
        view?.setOnClickListener { refreshListener?.invoke() }
    }

    fun setRefreshListener(listener: () -> Unit) {
        refreshListener = listener
    }

    fun setRecord(rec: Record) = refreshRecord(rec)

    fun refreshRecord(rec: Record) {
        val view = view ?: return
        val state = rec.snapshotState()
        val isSnapshot = (OrderTypes.isActive(state) || OrderTypes.isInactive(state)) && rec.hasSnapshot()
        view.visibility = if (isSnapshot) View.VISIBLE else View.GONE
        if (isSnapshot) {
            view.text = if (rec.snapshotPending()) "--" else ConfigDialogFactory.formatTime(rec.snapshotTime(), DateUtils2.timeFormat(), true)
        }
    }
}
