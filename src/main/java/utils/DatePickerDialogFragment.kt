package utils

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import atws.shared.activity.launcher.BaseDialogFragment
import app.ids.StringIds2
import resources.ResourceStrings

/**
 * Dialog fragment that shows the standard Android date picker. Its result is published under its
 * tag: the picked date under RESULT_KEY and the caller's extra bundle under EXTRA; a clear carries
 * no RESULT_KEY.
 */
class DatePickerDialogFragment : BaseDialogFragment() {

    override fun fragmentName(): String = TAG

    private fun getExtraBundle(): Bundle? {
        return requireArguments().getBundle(PARAMS_EXTRA_KEY)
    }

    val params: DatePickerDialogParams
        get() {
            @Suppress("DEPRECATION")
            val parcelable = requireArguments().getParcelable<Parcelable>(DATE_PICKER_DIALOG_FRAGMENT_PARAMS_KEY)
            return parcelable as? DatePickerDialogParams
                ?: throw RuntimeException("DatePickerDialogParams must be provided.")
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The platform picker counts months from 0; the params and the result count from 1.
        return DatePickerDialog(
            requireContext(),
            { _, year, month, dayOfMonth ->
                parentFragmentManager.setFragmentResult(
                    requireNotNull(tag),
                    bundleOf(
                        PARAMS_RESULT_KEY to DatePickerResult(year, month + 1, dayOfMonth),
                        PARAMS_EXTRA_KEY to getExtraBundle()
                    )
                )
            },
            params.year,
            params.month - 1,
            params.dayOfMonth
        ).apply {
            params.minDate?.let { datePicker.minDate = it }
            if (params.addClearButton) {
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
            (dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
                parentFragmentManager.setFragmentResult(
                    requireNotNull(tag),
                    bundleOf(PARAMS_EXTRA_KEY to getExtraBundle())
                )
                dismiss()
            }
        }
    }

    companion object DatePickerDialogLauncher {

        fun show(
            fragmentManager: FragmentManager,
            params: DatePickerDialogParams,
            extra: Bundle?
        ) {
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                DatePickerDialogFragment()
                    .also {
                        it.arguments = bundleOf(
                            DATE_PICKER_DIALOG_FRAGMENT_PARAMS_KEY to params,
                            PARAMS_EXTRA_KEY to extra
                        )
                    }
                    .show(fragmentManager, TAG)
            }
        }

        const val TAG = "DatePickerDialogFragment"

        private const val DATE_PICKER_DIALOG_FRAGMENT_PARAMS_KEY = "PARAMS"
        private const val PARAMS_RESULT_KEY = "RESULT_KEY"
        private const val PARAMS_EXTRA_KEY = "EXTRA"
    }
}
