/*
 * Draws one straight line between two points, each given in XML as percentages of the view's width
 * and height. The attributes are read once at construction; onSizeChanged turns the percentages
 * into pixel coordinates in a Path, optionally mirrored for right-to-left layouts, and onDraw
 * strokes that path. With the defaults the line runs from the bottom-left corner to the top-right
 * corner.
 */
package atws.shared.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import app.ids.StringIds
import app.ids.StyleableResIds
import atws.shared.util.BaseUIUtil
import kotlin.math.max
import kotlin.properties.Delegates

class TwsCustomLineView(ctx: Context, attributeSet: AttributeSet?) : View(ctx, attributeSet) {

    /**
     * These notNull delegates throw if read before applyAttributes has assigned them; the init
     * block assigns them during construction.
     */
    private var m_point1WidthPercent by Delegates.notNull<Float>()
    private var m_point1HeightPercent by Delegates.notNull<Float>()
    private var m_point2WidthPercent by Delegates.notNull<Float>()
    private var m_point2HeightPercent by Delegates.notNull<Float>()
    private var m_isAutoMirrored by Delegates.notNull<Boolean>()
    private val paint = Paint()
    private val path = Path()

    /**
     * New point values take effect only at the next onSizeChanged, because the path is built only
     * there.
     */
    fun applyAttributes(ctx: Context, attrs: AttributeSet?) {
        ctx.obtainStyledAttributes(attrs, StyleableResIds.TwsCustomLineView).apply {
            try {
                val lineColor = getColor(StyleableResIds.TwsCustomLineView_lineColor, BaseUIUtil.getThemeColor(ctx, StringIds.custom_line_color))
                // The default stroke width is 1dp converted to pixels.
                val strokeWidth = getDimension(StyleableResIds.TwsCustomLineView_lineWidth, BaseUIUtil.dpToPx(1).toFloat())
                m_point1WidthPercent = getFloat(StyleableResIds.TwsCustomLineView_point1WidthPercent, 0f)
                m_point1HeightPercent = getFloat(StyleableResIds.TwsCustomLineView_point1HeightPercent, 100f)
                m_point2WidthPercent = getFloat(StyleableResIds.TwsCustomLineView_point2WidthPercent, 100f)
                m_point2HeightPercent = getFloat(StyleableResIds.TwsCustomLineView_point2HeightPercent, 0f)
                m_isAutoMirrored = getBoolean(StyleableResIds.TwsCustomLineView_isAutoMirrored, false)
                paint.color = lineColor
                paint.strokeWidth = strokeWidth
                paint.style = Paint.Style.STROKE
            } finally {
                // Recycling in finally returns the TypedArray even if one of the reads throws.
                recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Until the first size change the path is empty, so nothing is drawn.
        canvas.drawPath(path, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The view asks for at least 24dp each way, and resolveSize lets an exact or at-most
        // measure spec override that.
        val desiredWidth = max(BaseUIUtil.dpToPx(24), suggestedMinimumWidth)
        val desiredHeight = max(BaseUIUtil.dpToPx(24), suggestedMinimumHeight)
        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        // Percentages are clamped to 0..100 before scaling. For a width of 200, 25 gives x 50 and
        // 150 is clamped to 100, giving 200.
        var x1 = m_point1WidthPercent.coerceIn(0f, 100f) * width / 100
        val y1 = m_point1HeightPercent.coerceIn(0f, 100f) * height / 100
        var x2 = m_point2WidthPercent.coerceIn(0f, 100f) * width / 100
        val y2 = m_point2HeightPercent.coerceIn(0f, 100f) * height / 100
        // Mirror the horizontal positions for right-to-left layouts
        if (BaseUIUtil.isRtl() && m_isAutoMirrored) {
            // Mirroring reflects x across the width, so x 50 in a 200-wide view becomes 150.
            // Vertical positions are unchanged.
            x1 = width - x1
            x2 = width - x2
        }
        path.apply {
            // Reset drops the previous line so only the segment for the current size is drawn.
            reset()
            moveTo(x1, y1)
            lineTo(x2, y2)
        }
    }

    /**
     * The init block must stay below the paint and path initializers, since Kotlin runs them in
     * textual order and applyAttributes writes to paint.
     */
    init {
        applyAttributes(ctx, attributeSet)
    }
}
