/*
 * Shows a platform TimePickerDialog seeded from parcelled params and reports the outcome through
 * the parent FragmentManager's fragment-result API, keyed by the fragment's tag. The launcher
 * stores the params and an optional extra bundle in the arguments. Picking a time posts a
 * TimePickerDialogFragmentResult plus the extra, while the optional Clear button posts only the
 * extra, so a result bundle with no RESULT_KEY entry means the time was cleared.
 */
package utils

import android.app.AlertDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateFormat
import android.view.View
import android.widget.TimePicker
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import atws.shared.activity.launcher.BaseDialogFragment
import app.ids.StringIds2
import resources.ResourceStrings
import app.navigation.ServiceLocator
import java.time.LocalTime

/**
 * Dialog fragment that shows the standard Android time picker.
 */
class TimePickerDialogFragment : BaseDialogFragment() {

    override fun fragmentName(): String = TAG

    private fun getExtraBundle(): Bundle? {
        return requireArguments().getBundle(PARAMS_EXTRA_KEY)
    }

    /**
     * Read from the arguments on each access; a missing or wrong-typed entry throws
     * RuntimeException, so the fragment works only when created through show.
     */
    val params: TimePickerDialogFragmentParams
        get() {
            @Suppress("DEPRECATION")
            val parcelable = requireArguments().getParcelable<Parcelable>(TIME_PICKER_DIALOG_FRAGMENT_PARAMS_KEY)
            return parcelable as? TimePickerDialogFragmentParams
                ?: throw RuntimeException("TimePickerDialogFragmentParams must be provided.")
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // LocalTime.of throws DateTimeException unless the hour is 0..23 and the minute 0..59,
        // e.g. a hourOfDay of 24 fails here before any dialog exists.
        val localTime = LocalTime.of(
            params.hourOfDay,
            params.minute,
            STARTING_SECONDS
        )
        // The 12- or 24-hour clock follows the device setting read from the application context.
        return TimePickerDialog(
            requireContext(),
            { pickerView, hour, minute ->
                onTimePicked(pickerView, hour, minute)
            },
            localTime.hour,
            localTime.minute,
            DateFormat.is24HourFormat(ServiceLocator.instance().application().applicationContext)
        ).apply {
            if (params.addClearButton) {
                // Registering the neutral button here makes the dialog create it; its click
                // handling is replaced in onStart.
                setButton(
                    DialogInterface.BUTTON_NEUTRAL,
                    ResourceStrings.getString(StringIds2.clear),
                    this
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (params.addClearButton) {
            // Buttons exist only once the dialog is shown, hence onStart; setting the listener
            // directly bypasses the dialog's own handler, which is why onClearClicked calls
            // dismiss itself.
            val clearButton = (dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL)
            clearButton.setOnClickListener { view ->
                this.onClearClicked(view)
            }
        }
    }

    companion object TimePickerDialogLauncher {

        fun show(
            fragmentManager: FragmentManager,
            params: TimePickerDialogFragmentParams,
            extra: Bundle?
        ) {
            // A fragment already under TAG means a picker is showing, so repeated calls add no
            // second dialog.
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                TimePickerDialogFragment()
                    .also {
                        it.arguments = bundleOf(
                            TIME_PICKER_DIALOG_FRAGMENT_PARAMS_KEY to params,
                            PARAMS_EXTRA_KEY to extra
                        )
                    }
                    .show(
                        fragmentManager,
                        TAG
                    )
            }
        }

        private fun TimePickerDialogFragment.onClearClicked(view: View) {
            parentFragmentManager.setFragmentResult(
                requireNotNull(tag),
                bundleOf(
                    PARAMS_EXTRA_KEY to getExtraBundle()
                )
            )
            dismiss()
        }

        private fun TimePickerDialogFragment.onTimePicked(
            pickerView: TimePicker,
            hour: Int,
            minute: Int
        ) {
            // The result key is the fragment's tag, which is TAG when launched through show.
            parentFragmentManager.setFragmentResult(
                requireNotNull(tag),
                bundleOf(
                    PARAMS_RESULT_KEY to TimePickerDialogFragmentResult(hour, minute),
                    PARAMS_EXTRA_KEY to getExtraBundle()
                )
            )
        }

        const val TAG = "TimePickerDialogFragment"

        private const val STARTING_SECONDS = 0
        private const val TIME_PICKER_DIALOG_FRAGMENT_PARAMS_KEY = "PARAMS"
        private const val PARAMS_RESULT_KEY = "RESULT_KEY"
        private const val PARAMS_EXTRA_KEY = "EXTRA"
    }
}
