/*
 * Bottom sheet for typing an alert note. It is opened through showNoteEditor with the current text
 * in its arguments and keeps the edited text across recreation. On OK it posts the trimmed text as
 * a fragment result under RESULT_ID on its parent fragment manager, then dismisses itself.
 */
package atws.activity.alerts.v2

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import atws.shared.ui.TwsBottomSheetDialogFragment

class AlertNoteEditBottomSheet : TwsBottomSheetDialogFragment() {

    private lateinit var message: EditText

    override fun inflateLayout(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.alert_note_input, parent, false)
    }

    /**
     * The saved text takes priority over the arguments in onViewCreated, so unsent edits survive
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(MESSAGE_EXTRA, message.text.toString())
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        message = view.requireViewById<EditText>(R.id.alert_note_text_input).apply {
            // Prefers saved state over the initial arguments; a missing key leaves the field
            // empty.
            setText((savedInstanceState ?: arguments)?.getString(MESSAGE_EXTRA))
            requestFocus()
        }
        view.requireViewById<View>(R.id.ok_button).apply {
            setOnClickListener { submitNote(this@AlertNoteEditBottomSheet, it) }
        }
    }

    companion object {

        fun showNoteEditor(fragmentManager: FragmentManager, message: String?) {
            AlertNoteEditBottomSheet().apply {
                arguments = Bundle().apply {
                    putString(MESSAGE_EXTRA, message)
                }
                show(fragmentManager, TAG)
            }
        }

        private fun submitNote(sheet: AlertNoteEditBottomSheet, view: View) {
            val parentFragmentManager = sheet.parentFragmentManager
            val result = Bundle().apply {
                putString(MESSAGE_EXTRA, sheet.message.text.toString().trim())
            }
            // Posted on the manager that showed the sheet, so a listener must be registered on
            // that same manager under RESULT_ID to receive it.
            parentFragmentManager.setFragmentResult(RESULT_ID, result)
            sheet.dismiss()
        }

        private const val TAG = "AlertNoteEditBottomSheet"

        const val RESULT_ID = "$TAG.RESULT_ID"

        const val MESSAGE_EXTRA = "$TAG.MESSAGE_EXTRA"
    }
}
