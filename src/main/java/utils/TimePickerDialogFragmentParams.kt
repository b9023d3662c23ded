package utils

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parameters for displaying the time picker.
 */
@Parcelize
data class TimePickerDialogFragmentParams(
    val hourOfDay: Int,
    val minute: Int,
    val addClearButton: Boolean
) : Parcelable
