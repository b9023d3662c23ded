/*
 * Wraps an option-chain row and draws an overlay on it: for a rolled contract, a colored border,
 * thin diagonal stripes and a side label; otherwise, when asked, a black border with a position
 * label. The side label and the position label never coexist, because inflating one removes the
 * other's view. Callers set the state through updateRolledState and updatePosition, each of which
 * invalidates the view, and onDraw gives the rolled state priority over the position border.
 */
package atws.impact.options

import atws.app.R
import common.StringUtils
import resources.ResourceStrings
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import atws.shared.util.BaseUIUtil
import utils.ViewInflater

class ImpactOptionsRolledContractRowLayout(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    /**
     * Both flags are read only by onDraw to choose which overlay to paint.
     */
    private var isRolledContract = false
    private var showPositionLabel = false
    private lateinit var borderPaint: Paint
    private lateinit var diagonalLinePaint: Paint
    private lateinit var positionBorderPaint: Paint
    private var sideTextView: TextView? = null
    private var positionTextView: TextView? = null

    init {
        // The paints are built in init so they exist before any update call; setWillNotDraw(false)
        // is needed because a FrameLayout otherwise skips onDraw.
        initPaints()
    }

    fun updatePosition(show: Boolean, position: String?) {
        showPositionLabel = show
        // showPositionLabel always removes the side label and inflates the position overlay only
        // for a non-empty position; the text is set whenever a position view exists afterwards,
        // which for an empty position means only if one was inflated earlier.
        if (show && showPositionLabel(StringUtils.isNotEmpty(position))) {
            positionTextView!!.text = ResourceStrings.getFormattedString(
                R.string.POSITION_WITH_VALUE_FOR_UNIT,
                BaseUIUtil.wrapBidi(position)
            )
        }
        // When show is false an existing position view is hidden but not removed, so it can be
        // shown again without inflating.
        positionTextView?.visibility = if (show) View.VISIBLE else View.GONE
        invalidate()
    }

    fun updateRolledState(isRolled: Boolean, mode: ImpactOptionChainSubscription.Mode) {
        isRolledContract = isRolled
        if (isRolled) {
            showSideLabel()
            val color: Int
            // In BUY mode the label reads SHORT and uses the buy colors; any other mode reads LONG
            // and uses the sell colors.
            if (mode == ImpactOptionChainSubscription.Mode.BUY) {
                color = BaseUIUtil.getViewThemeColor(this, R.attr.impact_buy_color)
                diagonalLinePaint.color =
                    AppCompatResources.getColorStateList(context, R.color.impact_buy_diagonal_line).defaultColor
                sideTextView!!.text = ResourceStrings.getString(R.string.SHORT)
            } else {
                color = BaseUIUtil.getViewThemeColor(this, R.attr.impact_sell_color)
                diagonalLinePaint.color =
                    AppCompatResources.getColorStateList(context, R.color.impact_sell_diagonal_line).defaultColor
                sideTextView!!.text = ResourceStrings.getString(R.string.LONG)
            }
            borderPaint.color = color
            // The label background is tinted with the same color as the border so the two match.
            DrawableCompat.setTint(sideTextView!!.background, color)
        } else {
            hideSideLabel()
        }
        invalidate()
    }

    private fun hideSideLabel() {
        sideTextView?.visibility = View.GONE
    }

    private fun initPaints() {
        setWillNotDraw(false)
        val blackThemeColor = BaseUIUtil.getViewThemeColor(this, R.attr.impact_black_color)
        // The borders are drawn 4 dp wide and the stripes 1 dp wide.
        val borderStroke = BaseUIUtil.dpToPx(4).toFloat()
        val diagonalStroke = BaseUIUtil.dpToPx(1).toFloat()
        borderPaint = Paint().apply {
            strokeWidth = borderStroke
            isAntiAlias = true
            style = Paint.Style.STROKE
        }
        diagonalLinePaint = Paint().apply {
            strokeWidth = diagonalStroke
            isAntiAlias = true
        }
        positionBorderPaint = Paint().apply {
            strokeWidth = borderStroke
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = blackThemeColor
        }
    }

    private fun showSideLabel() {
        positionTextView?.let {
            removeView(it)
            positionTextView = null
        }
        // The side overlay is inflated once and reused until showPositionLabel removes it.
        if (sideTextView == null) {
            val inflated = ViewInflater.inflate(this, R.layout.impact_options_rolled_contract_side_overlay, true)
            sideTextView = inflated.findViewById(R.id.side_text_view)
        }
    }

    private fun showPositionLabel(show: Boolean): Boolean {
        sideTextView?.let {
            removeView(it)
            sideTextView = null
        }
        if (show && positionTextView == null) {
            val inflated = ViewInflater.inflate(this, R.layout.impact_options_position_overlay, true)
            positionTextView = inflated.findViewById(R.id.position_text_view)
        }
        // The result tells the caller whether a position view is now present to receive text.
        return positionTextView != null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isRolledContract) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), borderPaint)
            // Diagonal stripes across the whole row, mirrored for RTL layouts
            val mainDiagonalStride = width / 60f
            val lineCount = (height / mainDiagonalStride).toInt() + 60
            for (i in 0 until lineCount) {
                val startX = i * mainDiagonalStride + mainDiagonalStride - (if (BaseUIUtil.isRtl()) height else 0)
                val endX = if (BaseUIUtil.isRtl()) height + startX else startX - height
                canvas.drawLine(startX, 0f, endX, height.toFloat(), diagonalLinePaint)
            }
        } else if (showPositionLabel) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), positionBorderPaint)
        }
    }
}
