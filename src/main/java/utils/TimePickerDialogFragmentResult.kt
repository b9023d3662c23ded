package utils

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Result of the time selection in the time picker.
 */
@Parcelize
data class TimePickerDialogFragmentResult(
    val hourOfDay: Int,
    val minute: Int
) : Parcelable
