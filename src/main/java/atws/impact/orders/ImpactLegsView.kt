/*
 * Draws an order's combo legs as a vertical list of text rows, with a dashed connector line and a
 * hollow dot beside each row. buildLegs turns each leg record into a row showing side, absolute
 * ratio and leg name, inflated from the configured text style. It keeps those rows for the same
 * parent record key until every named leg is present. onDraw then places one dot at the vertical
 * centre of each child and draws a line from the first dot's centre to the last. XML attributes,
 * read once at construction, switch decorations, side colouring and the per-row title and status
 * labels.
 */
package atws.impact.orders

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import atws.shared.ui.component.IMeasureCacheInvalidate
import atws.shared.util.BaseUIUtil

import app.contract.Contract

import control.OrderSide
import control.Record

import app.ids.LayoutIds2
import app.ids.ResourceIdsA
import app.ids.StringIds
import app.ids.StyleableResIds
import app.ids.ViewIds

import app.navigation.ServiceLocator

import utils.inflate

import kotlin.math.abs

class ImpactLegsView(context: Context?, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet),
    IMeasureCacheInvalidate {
    /**
     * Set once the count of named legs matches the contract's leg count. While it is true and the
     * parent key is unchanged, buildLegs does not rebuild the rows.
     */
    private var legsComplete = false
    /**
     * Key of the parent record the current rows were built for; a different key forces a rebuild.
     */
    private var parentKey: String? = null
    private var lineColor = 0
    private var backgroundColor = 0
    private var edgeInset = 0f
    private val circlePaint = Paint()
    private val linePaint = Paint()
    /**
     * Dot diameter in pixels. It is halved with integer division when centring the dots and the
     * line on the rows.
     */
    private val dotSize = BaseUIUtil.dpToPx(8)
    private var showSideText = true
    private var showSideLabels = false
    private var textStyleId = LayoutIds2.defaultTextStyle
    private val legRows = ArrayList<LegRow>()
    private var drawDecorations = true

    init {
        initPaints()
        readAttributes(attributeSet)
    }

    private fun initPaints() {
        // Layouts skip onDraw by default, so this call is needed for the dots and line to appear.
        setWillNotDraw(false)
        orientation = VERTICAL
        if (drawDecorations) {
            edgeInset = BaseUIUtil.dpToPx(2).toFloat()
            lineColor = BaseUIUtil.getViewThemeColor(this, StringIds.legLineColor)
            backgroundColor = BaseUIUtil.getViewThemeColor(this, android.R.attr.windowBackground)
            circlePaint.style = Paint.Style.STROKE
            circlePaint.color = lineColor
            circlePaint.isAntiAlias = true
            circlePaint.strokeWidth = BaseUIUtil.dpToPx(1).toFloat()
            linePaint.color = lineColor
            linePaint.isAntiAlias = true
            // Dashes are one converted dp long with 2 px gaps, and the pattern starts 1 px in.
            linePaint.pathEffect =
                DashPathEffect(floatArrayOf(BaseUIUtil.dpToPx(1).toFloat(), 2.0f), 1.0f)
            linePaint.strokeWidth = BaseUIUtil.dpToPx(1).toFloat()
        }
    }

    /**
     * One rendered leg: the inflated row view, its optional side and status labels, and the leg
     * record later used to fill them. The labels are null when the inflated layout lacks those
     * ids.
     */
    class LegRow(
        val m_layout: View,
        name: CharSequence,
        val m_record: Record
    ) {
        val legText: TextView = m_layout.findViewById(ViewIds.legText)
        val sideLabel: TextView? = m_layout.findViewById(ViewIds.sideText)
        val statusText: TextView? = m_layout.findViewById(ViewIds.statusText)

        init {
            legText.text = name
        }
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (drawDecorations) {
            val circleCenters = ArrayList<FloatArray>()
            val firstCoordinates = FloatArray(2)
            val lastCoordinates = FloatArray(2)
            // In right-to-left layouts the dots sit at the right edge, otherwise at the left, each
            // kept edgeInset away from that edge.
            val circleOriginX = if (BaseUIUtil.isRtl()) {
                width - edgeInset - dotSize
            } else {
                edgeInset
            }

            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // Top of the dot, so the dot is vertically centred on the child. For example, a
                // child at y 100 with height 40 and a 16 px dot gives 100 + 20 - 8 = 112, with the
                // centre at 120.
                val circleOriginY = child.height / 2 - dotSize / 2 + child.y

                circleCenters.add(
                    floatArrayOf(
                        circleOriginX,
                        circleOriginY
                    )
                )

                // Both ends start at the first dot's centre, so a single child yields a
                // zero-length line; the last child then moves the end point.
                when (i) {
                    0 -> {
                        firstCoordinates[0] = circleOriginX + dotSize / 2
                        firstCoordinates[1] = circleOriginY + dotSize / 2
                        lastCoordinates[0] = firstCoordinates[0]
                        lastCoordinates[1] = firstCoordinates[1]
                    }
                    childCount - 1 -> {
                        lastCoordinates[0] = circleOriginX + dotSize / 2
                        lastCoordinates[1] = circleOriginY + dotSize / 2
                    }
                }
            }

            // Drawn before the dots, so the filled dots cover the ends of the line.
            canvas.drawLine(
                firstCoordinates[0],
                firstCoordinates[1],
                lastCoordinates[0],
                lastCoordinates[1],
                linePaint
            )

            // Draw the circles (after lines so they are on top)
            for (coords in circleCenters) {
                // background
                circlePaint.style = Paint.Style.FILL
                // Filling with the window background hides the dashed line behind the dot before
                // the border is stroked on top.
                circlePaint.color = backgroundColor
                canvas.drawOval(coords[0], coords[1], coords[0] + dotSize, coords[1] + dotSize, circlePaint)
                // border
                circlePaint.style = Paint.Style.STROKE
                circlePaint.color = lineColor
                canvas.drawOval(coords[0], coords[1], coords[0] + dotSize, coords[1] + dotSize, circlePaint)
            }
        }
    }

    /**
     * True when the leg trades against the given side, so its label becomes SELL. With BUY_SIDE a
     * ratio of -1 gives true and +1 gives false; with SELL_SIDE any ratio of zero or more gives
     * true.
     */
    private fun isLegOnSide(side: OrderSide, quantity: Int): Boolean =
        side == OrderSide.BUY_SIDE && quantity < 0 || side == OrderSide.SELL_SIDE && quantity >= 0

    /**
     * Builds the legs as seen from a buy order, so positive ratios show BUY and negative ones show
     * SELL.
     */
    fun setLegs(parentRecord: Record) {
        buildLegs(parentRecord, OrderSide.BUY_SIDE)
    }

    private fun readAttributes(attributeSet: AttributeSet?) {
        // Defaults apply when an attribute is absent, and the typed array is recycled even if a
        // read throws.
        context.obtainStyledAttributes(attributeSet, StyleableResIds.impactLegsView).apply {
            try {
                drawDecorations = getBoolean(StyleableResIds.drawDecorations, true)
                showSideText = getBoolean(StyleableResIds.showSideText, true)
                showSideLabels = getBoolean(StyleableResIds.showSideLabels, false)
                textStyleId = getResourceId(StyleableResIds.textStyleId, LayoutIds2.defaultTextStyle)
            } finally {
                recycle()
            }
        }
    }

    /**
     * Rebuilds the rows only when the parent key changed or the last build was incomplete. Then,
     * if side labels are enabled and the set is complete, it refreshes each row's title, status
     * text, status background and status colour on every call.
     */
    fun buildLegs(parentRecord: Record, side: OrderSide) {
        if (parentRecord.key != parentKey) {
            legsComplete = false
            parentKey = parentRecord.key
        }
        val legs = parentRecord.legsList
        if (!legsComplete) {
            val rows = ArrayList<LegRow>()
            var declaredLegCount = 0
            for (leg in legs) {
                val relativeInfo = parentRecord.contract.relativeTo(leg.contract)
                val sideText = if (showSideText) {
                    // Both branches pick the same side word; only this branch colours it with the
                    // theme's buy or sell colour.
                    val (name, color) = if (isLegOnSide(side, relativeInfo.ratio())) {
                        OrderSide.SELL_SIDE.name to BaseUIUtil.getViewThemeColor(this, StringIds.sellSideColor)
                    } else {
                        OrderSide.BUY_SIDE.name to BaseUIUtil.getViewThemeColor(this, StringIds.buySideColor)
                    }
                    SpannableString(name).apply {
                        setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                } else {
                    val text = if (isLegOnSide(side, relativeInfo.ratio())) OrderSide.SELL_SIDE else OrderSide.BUY_SIDE
                    SpannableString(text.name)
                }
                val legName = Contract.describeLeg(leg)
                // legs without a name are added anyway, but only the named ones are counted
                if (!legName.isNullOrEmpty()) {
                    declaredLegCount++
                }

                // For example, a leg with ratio -2 under BUY_SIDE gives "SELL 2 " followed by the
                // leg name.
                val rowContent = TextUtils.concat(
                    sideText, " ",
                    abs(relativeInfo.ratio()).toString(), " ",
                    legName
                )

                val legView = inflate(textStyleId)
                rows.add(LegRow(legView, rowContent, leg))
            }

            // Unnamed legs are not counted, so when any leg lacks a name this stays false and the
            // next call rebuilds the rows again.
            if (declaredLegCount == parentRecord.contract.legs.size) {
                legsComplete = true
            }

            // Old rows are dropped and new ones are added in leg order, which keeps legRows
            // index-aligned with the child views that onDraw measures.
            removeAllViews()
            legRows.clear()
            for (row in rows) {
                legRows.add(row)
                addView(row.m_layout)
            }

            // Redraws the decorations for the new children and asks the parent to drop any cached
            // measurement.
            invalidate()
            requestMeasureInvalidate()
        }

        // Titles and statuses are filled only once all legs are present. Rows built on an
        // incomplete pass keep whatever their inflated layout holds.
        if (showSideLabels && legsComplete) {
            for (row in legRows) {
                row.sideLabel?.text = row.m_record.title
                val status = row.m_record.statusText
                row.statusText?.text = status
                val bgResId = statusBackground(status)

                // Zero means no background, so the label's background is cleared rather than kept
                // from a previous status.
                if (bgResId != 0) {
                    row.statusText?.setBackgroundResource(bgResId)
                } else {
                    row.statusText?.background = null
                }

                row.statusText?.setTextColor(ServiceLocator.getIntentBroker().getValueColor(status, context))
            }
        }
    }

    /**
     * Null or symbol-only statuses get no background (0). Statuses BaseUIUtil treats as negative
     * get the negative background, and all others get the default one.
     */
    private fun statusBackground(status: String?): Int {
        if (status == null || BaseUIUtil.isTextSymbol(status)) {
            return 0
        }
        return if (BaseUIUtil.isNegative(status)) {
            ResourceIdsA.negativeStatusBackground
        } else {
            ResourceIdsA.defaultStatusBackground
        }
    }

    /**
     * Forwards to the parent only if the parent implements IMeasureCacheInvalidate; otherwise
     * nothing happens.
     */
    override fun requestMeasureInvalidate() {
        (parent as? IMeasureCacheInvalidate)?.requestMeasureInvalidate()
    }
}
