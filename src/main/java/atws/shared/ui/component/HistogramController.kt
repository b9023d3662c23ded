package atws.shared.ui.component

import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import com.google.android.material.slider.RangeSlider
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Ties a range slider over a histogram to the typed or picked values of its two sides. A side the
 * user set is "pressed"; a side moved back to its end, or cleared, is open (infinite). Number
 * filters are typed in the edits; date filters (epoch days) and time filters (UTC epoch seconds)
 * show their values as texts that open a picker; a typed value is taken on the keyboard's Done or when
 * its field loses the focus. The date texts show the histogram's bounds.
 * A change made by the user is reported to the range listener; one set from the data is not.
 */
class HistogramController(
    private val rangeSlider: RangeSlider,
    private val histogramView: HistogramView,
    private val fromDateText: TextView,
    private val fromValueEdit: EditText,
    private val fromValueText: TextView,
    private val fromDatePanel: ViewGroup,
    private val toDateText: TextView,
    private val toValueEdit: EditText,
    private val toValueText: TextView,
    private val toDatePanel: ViewGroup
) {
    private var listener: ((Float, Float) -> Unit)? = null
    private var isRange = true
    private var fromPressed = false
    private var toPressed = false
    private var isTime = false
    private var isDate = false
    private var valuesOnly = true
    private var min = Float.NEGATIVE_INFINITY
    private var max = Float.POSITIVE_INFINITY
    private var from = Float.NEGATIVE_INFINITY
    private var to = Float.POSITIVE_INFINITY

    init {
        rangeSlider.addOnSliderTouchListener(object : RangeSlider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: RangeSlider) {}

            override fun onStopTrackingTouch(slider: RangeSlider) {
                val newFrom = slider.values[0]
                val newTo = slider.values[slider.values.size - 1]
                if (newFrom != sliderValue(from)) {
                    fromPressed = newFrom > min
                    from = if (fromPressed) newFrom else Float.NEGATIVE_INFINITY
                }
                if (newTo != sliderValue(to)) {
                    toPressed = newTo < max
                    to = if (toPressed) newTo else Float.POSITIVE_INFINITY
                }
                report()
            }
        })
        fromValueEdit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val typed = fromValueEdit.text.toString().trim().toFloatOrNull()
                fromPressed = typed != null
                from = typed ?: Float.NEGATIVE_INFINITY
                report()
            }
            false
        }
        toValueEdit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val typed = toValueEdit.text.toString().trim().toFloatOrNull()
                toPressed = typed != null
                to = typed ?: Float.POSITIVE_INFINITY
                report()
            }
            false
        }
        // A typed value is also taken when its field loses the focus, as the criteria screen's Search takes it.
        fromValueEdit.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) fromValueEdit.onEditorAction(EditorInfo.IME_ACTION_DONE) }
        toValueEdit.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) toValueEdit.onEditorAction(EditorInfo.IME_ACTION_DONE) }
    }

    fun setOnRangeChangedListener(listener: (Float, Float) -> Unit) {
        this.listener = listener
    }

    fun configure(isRange: Boolean, fromValuePressed: Boolean, toValuePressed: Boolean, isTime: Boolean, isDate: Boolean) {
        this.isRange = isRange
        fromPressed = fromValuePressed
        toPressed = toValuePressed
        this.isTime = isTime
        this.isDate = isDate
        val picked = isTime || isDate
        fromValueEdit.isVisible = !picked
        toValueEdit.isVisible = !picked
        fromValueText.isVisible = picked
        toValueText.isVisible = picked
    }

    /** The histogram's bounds and rows; values only (no slider or bars) for a range typed by hand. */
    fun setData(min: Float, data: Array<FloatArray>, max: Float, valuesOnly: Boolean) {
        this.min = min
        this.max = max
        this.valuesOnly = valuesOnly || !min.isFinite() || !max.isFinite() || max <= min
        histogramView.setData(min, data, max)
        histogramView.isVisible = !this.valuesOnly
        // A filter with one bound is set by its typed or picked value alone.
        rangeSlider.isVisible = !this.valuesOnly && isRange
        if (!this.valuesOnly) {
            rangeSlider.valueFrom = min
            rangeSlider.valueTo = max
            rangeSlider.values = listOf(min, max)
            fromDateText.text = format(min)
            toDateText.text = format(max)
        }
        fromDatePanel.isVisible = true
        toDatePanel.isVisible = true
    }

    fun setSelection(from: Float, to: Float) {
        this.from = from
        this.to = to
        if (!valuesOnly) {
            rangeSlider.values = listOf(sliderValue(from), sliderValue(to))
        }
        histogramView.setSelection(from, to)
        fromValueEdit.setText(if (from.isFinite()) format(from) else "")
        toValueEdit.setText(if (to.isFinite()) format(to) else "")
        fromValueText.text = if (from.isFinite()) format(from) else OPEN_VALUE
        toValueText.text = if (to.isFinite()) format(to) else OPEN_VALUE
    }

    fun isFromValuePressed(): Boolean = fromPressed

    fun isToValuePressed(): Boolean = toPressed

    private fun sliderValue(value: Float): Float = value.coerceIn(min, max)

    private fun report() {
        histogramView.setSelection(from, to)
        listener?.invoke(from, to)
    }

    private fun format(value: Float): String = when {
        isDate -> LocalDate.ofEpochDay(value.toLong()).toString()
        isTime -> LocalDateTime.ofEpochSecond(value.toLong(), 0, ZoneOffset.UTC).format(TIME_FORMAT)
        value == value.toLong().toFloat() -> value.toLong().toString()
        else -> "%.2f".format(Locale.ROOT, value)
    }

    private companion object {
        const val OPEN_VALUE = "—"
        val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    }
}
