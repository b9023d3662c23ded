package utils

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Result of the date selection in the date picker (month 1..12).
 */
@Parcelize
data class DatePickerResult(
    val year: Int,
    val month: Int,
    val dayOfMonth: Int
) : Parcelable
