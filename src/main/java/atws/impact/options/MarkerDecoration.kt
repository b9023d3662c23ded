/*
 * Draws a labelled marker box with a triangular pointer over a RecyclerView table, straddling the
 * divider below one adapter position. setMarker stores the position and the label. Each onDrawOver
 * draws them only when the layout manager is a FixedColumnTableLayoutManager and the position is
 * on screen. The box sits at the left edge, or at the right edge in right-to-left layouts.
 */
package atws.impact.options

import atws.app.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import androidx.recyclerview.widget.RecyclerView
import atws.shared.ui.table.FixedColumnTableLayoutManager
import atws.shared.ui.table.TableDecoration
import atws.shared.util.BaseUIUtil
import resources.ResourceStrings

class MarkerDecoration(context: Context) : TableDecoration(context) {
    val markerColor = BaseUIUtil.resolveThemeColor(context, R.attr.table_bottom_gradient_start)
    val textColor = BaseUIUtil.resolveThemeColor(context, R.attr.table_divider)
    val paint = Paint()
    val path = Path()
    val padding: Float = ResourceStrings.getDimension(R.dimen.margin10).toFloat()

    var markerPosition: Int? = null
    var markerText: String ? = null

    init {
        paint.textSize = ResourceStrings.getDimension(R.dimen.font_secondary).toFloat()
        path.fillType = Path.FillType.EVEN_ODD
    }

    /**
     * A null position or text turns the marker off. Nothing is invalidated here, so the change
     * appears on the next draw.
     */
    fun setMarker(position: Int?, text: String?) {
        markerPosition = position
        markerText = text
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        markerPosition?.let { position ->
            val manager = parent.layoutManager
            if (manager is FixedColumnTableLayoutManager) {
                val firstPos = manager.findFirstVisibleItemPosition()
                val lastPos = manager.findLastVisibleItemPosition()
                if (firstPos <= position && position <= lastPos) {
                    markerText?.let { text ->
                        val child = parent.getChildAt(position - firstPos)
                        if (child != null) {
                            val params = child.layoutParams as RecyclerView.LayoutParams
                            val textLen = paint.measureText(text)
                            val textHeight = paint.textSize

                            // Centers a box of height textHeight + 2 * padding on the bottom of
                            // the divider. For example, child.bottom 200, no margin, divider 2,
                            // text 30 and padding 10 give a top of 177 and a bottom of 227,
                            // centered at 202.
                            val markerTop = child.bottom + params.bottomMargin + dividerDrawable().intrinsicHeight - textHeight / 2 - padding
                            val markerBottom = markerTop + textHeight + padding * 2

                            var markerRight = if (BaseUIUtil.isRtl()) parent.width.toFloat() else padding * 2 + textLen
                            var markerLeft = if (BaseUIUtil.isRtl()) parent.width - (padding * 2 + textLen) else 0f
                            paint.color = markerColor
                            canvas.drawRect(markerLeft, markerTop, markerRight, markerBottom, paint)
                            path.reset()
                            // arrow pointing away from the marker box, towards the row
                            val startPath = if (BaseUIUtil.isRtl()) markerLeft else markerRight
                            path.moveTo(startPath, markerTop)
                            // The triangle's tip lies 25 pixels outside the box, at its vertical
                            // center, markerTop + textHeight / 2 + padding.
                            path.lineTo(if (BaseUIUtil.isRtl()) startPath - 25 else startPath + 25, markerTop + textHeight / 2 + padding)
                            path.lineTo(startPath, markerBottom)
                            path.lineTo(startPath, markerTop)
                            path.close()

                            canvas.drawPath(path, paint)
                            paint.color = textColor

                            // The baseline sits 1.5 * padding above the box bottom, and the text
                            // is inset by padding from the outer edge.
                            canvas.drawText(markerText!!, if (BaseUIUtil.isRtl()) parent.width - textLen - padding else padding, markerBottom - 1.5f * padding, paint)
                        }
                    }
                }
            }
        }
    }
}
