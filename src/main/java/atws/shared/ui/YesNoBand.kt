/*
 * Draws a horizontal band split into a yes part and a no part by a slanted divider, with the split
 * set by percentage from 0 to 100. Theme attributes set the colors, height and corner radius.
 * updatePath rebuilds both paths whenever percentage or the view size changes, and onDraw just
 * fills them. In RTL layouts the yes part sits on the right.
 */
package atws.shared.ui

import app.ids.AttrIds
import app.ids.StyleableResIds
import app.ids.ThemeIds2
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import atws.shared.util.BaseUIUtil
import kotlin.math.min

class YesNoBand @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val yesPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.GREEN
    }
    private val noPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.RED
    }

    private val yesPath = Path()
    private val noPath = Path()

    /**
     * Out-of-range values are clamped, so 130 becomes 100. Setting the current value again skips
     * the path rebuild and the redraw.
     */
    var percentage: Float = 50f
        set(value) {
            val newValue = value.coerceIn(0f, 100f)
            if (field != newValue) {
                field = newValue
                updatePath()
                invalidate()
            }
        }

    private var bandHeight: Float = 24f
    private var cornerRadius: Float = 12f

    /**
     * Read once when the view is created; every later path rebuild uses this stored value.
     */
    private val isRtl: Boolean = BaseUIUtil.isRtl()

    init {
        val typedArray = context.theme.obtainStyledAttributes(attrs, StyleableResIds.yesNoBand, AttrIds.yesNoBandStyle, ThemeIds2.yesNoBandDefaultStyle)
        try {
            // Setting percentage here calls updatePath before layout, which returns early because
            // width and height are still 0.
            percentage = typedArray.getFloat(StyleableResIds.yesNoBandPercentage, 50f)

            val yesColor = typedArray.getColor(StyleableResIds.yesNoBandYesColor, Color.GREEN)
            val noColor = typedArray.getColor(StyleableResIds.yesNoBandNoColor, Color.RED)
            bandHeight = typedArray.getDimension(StyleableResIds.yesNoBandHeight, 24f)
            cornerRadius = typedArray.getDimension(StyleableResIds.yesNoBandCornerRadius, 12f)

            yesPaint.color = yesColor
            noPaint.color = noColor
        } finally {
            typedArray.recycle()
        }
    }

    private fun updatePath() {
        val w = width.toFloat()
        val h = height.toFloat()
        // Before the first layout the size is 0, so nothing is built; onSizeChanged calls this
        // again once the view has a size.
        if (w <= 0 || h <= 0) return

        // In RTL the percentage is mirrored so the yes part grows from the right. For example, 70
        // becomes 30, which puts the split at 30% of the width with the no part on the left.
        val effectivePercentage = if (isRtl) 100f - percentage else percentage

        // tan(-30°) is about -0.577, so in LTR with h = 24 the slant is about -13.9. The first
        // part's top edge then reaches about 13.9 further right than its bottom edge; in RTL the
        // slant is positive and the lean reverses. For example, width 200 at 25% gives splitX =
        // 50.
        val splitX = w * (effectivePercentage / 100f)
        // Horizontal offset of the slanted divider between the two parts
        val slant = h * kotlin.math.tan( Math.toRadians(if(isRtl) 30.0 else -30.0).toFloat() )

        // The radius is capped at half the height so the top and bottom arcs at each end cannot
        // overlap.
        val actualRadius = min(cornerRadius, h / 2f)

        yesPath.reset()
        noPath.reset()

        val firstPath = if (isRtl) noPath else yesPath
        val secondPath = if (isRtl) yesPath else noPath

        // Each part is skipped at its extreme: 0% leaves the first path empty, and 100% leaves the
        // second path empty.
        if (effectivePercentage > 0) { // First Path
            firstPath.moveTo(actualRadius, 0f)
            // The offsets of 5 on each side of splitX leave a gap of 10 between the two parts
            // along the whole divider.
            firstPath.lineTo(splitX - 5 - slant, 0f)
            firstPath.lineTo(splitX - 5, h)
            firstPath.lineTo(actualRadius, h)
            firstPath.arcTo(0f, h - 2 * actualRadius, 2 * actualRadius, h, 90f, 90f, false) // Bottom-left corner
            firstPath.lineTo(0f, actualRadius)
            firstPath.arcTo(0f, 0f, 2 * actualRadius, 2 * actualRadius, 180f, 90f, false) // Top-left corner
            firstPath.close()
        }

        if (effectivePercentage < 100) { // Second Path
            secondPath.moveTo(splitX + 5 - slant, 0f)
            secondPath.lineTo(w - actualRadius, 0f)
            secondPath.arcTo(w - 2 * actualRadius, 0f, w, 2 * actualRadius, 270f, 90f, false) // Top-right corner
            secondPath.lineTo(w, h - actualRadius)
            secondPath.arcTo(w - 2 * actualRadius, h - 2 * actualRadius, w, h, 0f, 90f, false) // Bottom-right corner
            secondPath.lineTo(splitX + 5, h)
            secondPath.close()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(yesPath, yesPaint)
        canvas.drawPath(noPath, noPaint)
    }

    /**
     * The width always takes the size from the spec; the height uses bandHeight unless the parent
     * demands an exact height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
            else -> bandHeight.toInt()
        }
        setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updatePath()
    }
}
