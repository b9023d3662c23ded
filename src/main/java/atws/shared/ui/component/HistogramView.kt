package atws.shared.ui.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Bars of a histogram between a lowest and a highest value. Each row is [metric, count, filtered]:
 * the count is drawn as a grey bar at the metric's place, the filtered part of it over it; bars out
 * of the selected range are drawn faded.
 */
class HistogramView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val countPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val filteredPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x1E, 0x88, 0xE5) }
    private var minValue = 0f
    private var maxValue = 0f
    private var rows: Array<FloatArray> = emptyArray()
    private var from = Float.NEGATIVE_INFINITY
    private var to = Float.POSITIVE_INFINITY

    fun setData(min: Float, data: Array<FloatArray>, max: Float) {
        minValue = min
        maxValue = max
        rows = data
        invalidate()
    }

    fun setSelection(from: Float, to: Float) {
        this.from = from
        this.to = to
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val span = maxValue - minValue
        val highest = rows.maxOfOrNull { it[1] } ?: 0f
        if (rows.isEmpty() || !span.isFinite() || span <= 0f || highest <= 0f) return
        val barWidth = width.toFloat() / rows.size
        rows.forEach { row ->
            val left = (row[0] - minValue) / span * (width - barWidth)
            val inRange = row[0] in from..to
            countPaint.alpha = if (inRange) 255 else 90
            filteredPaint.alpha = if (inRange) 255 else 90
            canvas.drawRect(left, height * (1 - row[1] / highest), left + barWidth * 0.8f, height.toFloat(), countPaint)
            canvas.drawRect(left, height * (1 - row[2] / highest), left + barWidth * 0.8f, height.toFloat(), filteredPaint)
        }
    }
}
