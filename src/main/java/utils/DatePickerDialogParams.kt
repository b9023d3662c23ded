package utils

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parameters for displaying the date picker: the initial date (month 1..12), whether it offers a
 * clear button, and the earliest date that can be picked (epoch milliseconds), if any.
 */
@Parcelize
data class DatePickerDialogParams(
    val year: Int,
    val month: Int,
    val dayOfMonth: Int,
    val addClearButton: Boolean = false,
    val minDate: Long? = null
) : Parcelable
