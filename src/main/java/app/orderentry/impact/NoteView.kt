package app.orderentry.impact

import atws.app.R
import android.view.View
import android.widget.TextView
import atws.shared.activity.orders.OrderUtils
import control.Record
import resources.ResourceStrings

/**
 * The note view starts hidden. When parenthesizeNote is true, the formatted note is wrapped in
 * parentheses.
 */
open class NoteView(container: View, noteTextViewId: Int, private val parenthesizeNote: Boolean = true) {
    val noteView: TextView

    init {
        // Throws NullPointerException during construction if the id is not found in the container.
        val view = (container.findViewById(noteTextViewId) as TextView?)!!

        view.visibility = View.GONE
        noteView = view
    }

    fun isHiddenRecord(record: Record?): Boolean {
        // Notes are never shown for records where event contracts are enabled.
        return OrderUtils.isEventContractEnabled(record)
    }

    /**
     * Binds a note to the given [Record] and displays it in the view.
     *
     * The [record] represents the order/contract information from which the note is extracted.
     * If the note is missing or the record is hidden, the view becomes gone.
     */
    fun bindNote(record: Record?) {
        // A null record leaves the view as it was, without hiding it.
        if (record != null) {
            val buildNote = record.primaryNote()
            if (buildNote == null || isHiddenRecord(record)) {
                this.noteView.visibility = View.GONE
            } else {
                this.noteView.visibility = View.VISIBLE
                val noteString = ResourceStrings.getFormattedString(R.string.ORDER_STATUS_NOTE_FORMAT, buildNote)
                val noteText = if (this.parenthesizeNote) "($noteString)" else noteString
                this.noteView.text = noteText
            }
        }
    }
}
