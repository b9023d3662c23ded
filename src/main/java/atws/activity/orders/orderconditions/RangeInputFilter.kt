package atws.activity.orders.orderconditions

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets into a condition's input only text that reads as a whole number inside the range. An empty
 * field, and a lone minus sign where the range has negative numbers, are let through while typing.
 */
class RangeInputFilter(private val range: IntRange) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString()
        return if (accepts(result)) null else ""
    }

    fun accepts(text: String): Boolean {
        if (text.isEmpty()) return true
        if (text == "-") return range.first < 0
        val value = text.toLongOrNull() ?: return false
        return value >= range.first && value <= range.last
    }
}
