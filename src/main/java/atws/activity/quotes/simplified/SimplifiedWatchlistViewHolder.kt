/*
 * Binds one SimplifiedWatchlistRowData to a simplified watchlist row view and forwards user
 * gestures to a Listener. bind fills the logo, the description lines, the market data icon, the
 * sparkline and the metric pill in that order, and the chosen MetricType decides which value goes
 * in the pill and which go in the line below it. Clicks report the current binding adapter
 * position, and a long press on the action view is replayed as a long press on the whole row.
 * Because rows are recycled, the description step sets the visibility of each optional line on
 * every bind.
 */
package atws.activity.quotes.simplified

import atws.app.R
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import atws.shared.chart.sparkline.SparklineChartData
import atws.shared.chart.sparkline.SparklineChartView
import atws.shared.logos.LogoImageBinder
import atws.shared.util.BaseUIUtil
import atws.shared.util.ThemeUtil
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import app.contract.SecurityType
import ui.ResourceUtils
import common.StringUtils

internal class SimplifiedWatchlistViewHolder(
    parent: ViewGroup,
    private val listener: Listener,
) : SimplifiedWatchlistAdapter.BaseViewHolder(parent, R.layout.simplified_watchlist_item) {

    /**
     * The logo view is optional in the layout, so logoLoader is null when it is absent and logo
     * binding is skipped.
     */
    private val logoView: ImageView? = itemView.findViewById(R.id.logo)
    private val logoLoader = logoView?.let { LogoImageBinder(it.context, true) }
    private val symbolView = itemView.requireViewById<TextView>(R.id.symbol)
    private val descriptionView = itemView.requireViewById<TextView>(R.id.description)
    private val secondaryTitleView = itemView.requireViewById<TextView>(R.id.secondary_title)
    private val statusView = itemView.requireViewById<TextView>(R.id.status)
    /**
     * The side view may also be missing from the layout; it is handed to bindEventSide as found.
     */
    private val sideView = itemView.findViewById<TextView?>(R.id.side)
    private val iconView = itemView.requireViewById<ImageView>(R.id.icon)
    private val extraTextView = itemView.requireViewById<TextView>(R.id.position)
    private val flagView = itemView.requireViewById<ImageView>(R.id.flag)

    private val sparkline = itemView.requireViewById<SparklineChartView>(R.id.sparkline)
    private val primaryValueView = itemView.requireViewById<TextView>(R.id.main_metric)
    private val secondaryValueView = itemView.requireViewById<TextView>(R.id.additional_metric)
    private val actionView = itemView.requireViewById<View>(R.id.open_contract)
    /**
     * Rounded-corner shape installed as the primary value background in init; only its fill color
     * changes on each bind.
     */
    private val backgroundDrawable = MaterialShapeDrawable(
        ShapeAppearanceModel().toBuilder()
            .setAllCorners(CornerFamily.ROUNDED, ResourceUtils.getDimension(R.dimen.simplified_watchlist_metric_corner))
            .build()
    )

    private val defaultColor = BaseUIUtil.getViewThemeColor(itemView, R.attr.app_tertiaryCommonText)
    /**
     * Theme-dependent logo identifier, read once per holder and passed to the listener on every
     * bind.
     */
    private val logoResourceId = ThemeUtil.getThemeType(itemView.context).idForLogo
    private val placeholder: String = "--"

    init {
        itemView.setOnClickListener { onItemClick(it) }
        itemView.setOnLongClickListener { onItemLongClick(it) }
        ViewCompat.setBackground(primaryValueView, backgroundDrawable)
        actionView.setOnClickListener { onActionClick(it) }
        actionView.setOnLongClickListener { onActionLongClick(it) }
    }

    fun bind(item: SimplifiedWatchlistRowData, metricType: MetricType, animate: Boolean = true) {
        // Notifies the listener on every bind, not only the first one, with the row id, contract
        // id, security type and theme logo id.
        listener.onOpenContract(item.id, item.logoData.conId, item.logoData.secType, logoResourceId)
        // The logo view's hash code serves as the binding key string.
        logoLoader?.bind(logoView, item.logoData.conId, item.logoData.secType, logoView.hashCode().toString())

        bindDescription(item.instrumentDescription, animate)
        bindIcon(item.mktDataShowMode)
        bindSparkline(item.sparkChart, item.mktDataShowMode)
        bindMetrics(item.metrics, item.mktDataShowMode, metricType)
    }

    internal fun bindDescription(instrumentDescription: InstrumentDescription, animate: Boolean) = instrumentDescription.run {
        symbolView.text = symbol
        descriptionView.text = companyName
        // The animate flag is passed as forceVisible, so with the default true the exchange line
        // shows for every row that has no external position holder and is not a future option,
        // cash, index or bond.
        val showChange = isChangeVisible(animate)
        secondaryTitleView.visibility = if (showChange) View.VISIBLE else View.GONE
        if (showChange) {
            secondaryTitleView.text = BaseUIUtil.getExchangeText(secondaryTitleView.context, secType, exchange, primaryExchange, directedExchange)
        }
        BaseUIUtil.bindExtPosHolder(statusView, extPosHolder)
        BaseUIUtil.bindEventSide(sideView, eventSide != null, eventSide, true)

        // Hidden first so a recycled row without a position does not keep the previous row's
        // value; a blank position or "0" also stays hidden, although its text is still set.
        extraTextView.visibility = View.GONE
        position?.let {
            extraTextView.visibility = if (StringUtils.isNotBlank(it) && it != "0") View.VISIBLE else View.GONE
            extraTextView.text = it
        }
        flagView.visibility = if (showZigZagIcon) View.VISIBLE else View.GONE
    }

    internal fun bindIcon(mktDataShowMode: Int) {
        iconView.setImageResource(BaseUIUtil.getMktDataShowModeIcon(mktDataShowMode))
    }

    internal fun bindSparkline(sparkChart: SparklineChartData?, mktDataShowMode: Int) = sparkline.run {
        // 6 - frozen, 5 - halted
        setFrozen(mktDataShowMode == 6)
        setHalted(mktDataShowMode == 5)
        // A null chart clears the view without changing its visibility; a non-null chart is shown
        // only when it has data.
        if (sparkChart != null) {
            setChartData(sparkChart)
            visibility = if (sparkChart.hasData()) View.VISIBLE else View.GONE
        } else {
            clearChart()
        }
    }

    private fun bindMetrics(metrics: Metrics, mktDataShowMode: Int, metricType: MetricType) {
        // The formatted current price is kept apart because three metric types show it in the
        // secondary line.
        val priceValue = formatValue(metrics.currentPrice, metrics.priceRenderingHint)
        var mainValue: CharSequence = priceValue
        var additionalText: CharSequence = metrics.percentChange.let(StringUtils::notNull)
        val additionalCondition: String?

        val condition: CharSequence? = when (metricType) {
            MetricType.PRICE -> {
                mainValue = formatValue(metrics.absoluteChange, metrics.priceRenderingHint)
                additionalCondition = metrics.absoluteChange
                priceValue
            }
            MetricType.CHANGE -> {
                additionalCondition = metrics.absoluteChange
                formatValue(metrics.absoluteChange, metrics.priceRenderingHint)
            }
            MetricType.CHANGE_PERCENT -> {
                val percentValue = additionalText
                additionalText = formatValue(metrics.absoluteChange, metrics.priceRenderingHint)
                additionalCondition = metrics.percentChange
                percentValue
            }
            MetricType.MARKET_CAP -> {
                additionalCondition = metrics.percentChange
                metrics.marketCap
            }
        }

        val isHaltedOrFrozen = isHaltedOrFrozen(mktDataShowMode)
        // Halted or frozen data, or a condition value that BaseUIUtil treats as a text symbol,
        // falls back to the tertiary text color; otherwise getColorForType derives the color from
        // the condition value. The same color fills the pill and tints the secondary text.
        val additionalColor = if (isHaltedOrFrozen || BaseUIUtil.isTextSymbol(additionalCondition)) {
            defaultColor
        } else {
            BaseUIUtil.getColorForType(additionalCondition, primaryValueView.context)
        }

        // An empty or null pill value shows the "--" placeholder.
        primaryValueView.text = if (StringUtils.isNotEmpty(condition)) {
            BaseUIUtil.toDisplayText(condition)
        } else {
            placeholder
        }
        backgroundDrawable.fillColor = ColorStateList.valueOf(additionalColor)

        // Without additional text the secondary line falls back to the main value alone, and then
        // to the placeholder.
        secondaryValueView.text = if (StringUtils.isNotEmpty(additionalText)) {
            TextUtils.concat(
                BaseUIUtil.toDisplayText(mainValue),
                " (",
                BaseUIUtil.toDisplayText(additionalText),
                ")"
            )
        } else if (StringUtils.isNotEmpty(mainValue)) {
            BaseUIUtil.toDisplayText(mainValue)
        } else {
            placeholder
        }
        secondaryValueView.setTextColor(additionalColor)
    }

    /**
     * A null input goes through StringUtils.notNull; the price rendering hint is applied only when
     * one is given.
     */
    private fun formatValue(mainLine: String?, bottomLine: Int?): CharSequence {
        val result = mainLine.let(StringUtils::notNull)
        return bottomLine
            ?.let { bottomLine -> BaseUIUtil.applyPriceRenderingHint(result, bottomLine) }
            ?: result
    }

    /**
     * Uses the same codes as bindSparkline: 6 frozen, 5 halted.
     */
    private fun isHaltedOrFrozen(mktDataShowMode: Int): Boolean {
        return mktDataShowMode == 6 ||
                mktDataShowMode == 5
    }

    // #region Listeners

    private fun onItemClick(view: View?) {
        // NO_POSITION means the holder has no current binding adapter position, so the click is
        // dropped instead of reporting an invalid index.
        val adapterPosition = bindingAdapterPosition
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return
        }
        listener.onItemClick(adapterPosition)
    }

    private fun onItemLongClick(view: View?): Boolean {
        val adapterPosition = bindingAdapterPosition
        // Returns true even without a position, so the long press is still consumed.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return true
        }
        listener.onItemLongClick(adapterPosition, itemView)
        return true
    }

    // region Action listeners

    private fun onActionClick(view: View?) {
        listener.onActionClick()
    }

    private fun onActionLongClick(view: View?): Boolean {
        // The row is marked pressed around performLongClick so its pressed state shows while the
        // row's own long-click handler, onItemLongClick, runs.
        itemView.isPressed = true
        itemView.performLongClick()
        itemView.isPressed = false
        return true
    }

    // endregion

    interface Listener {
        fun onItemClick(adapterPosition: Int)

        fun onItemLongClick(adapterPosition: Int, view: View)

        fun onActionClick()

        fun onOpenContract(item: String, conId: Int, type: SecurityType, logoResourceId: String)
    }

    // #endregion
}
