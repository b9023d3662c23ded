/*
 * Shows, beside a price input, the cash amounts an event-contract order implies, plus a range hint
 * and a help popup taken from the order rules. onRulesChanged stores the rules and builds a
 * PriceRange from their presets; refreshValues then computes a target price, multiplies it by the
 * entered cash value and writes three formatted amounts into views looked up once at construction.
 * The PriceInput supplies the current value and range check, and OrderEntryContext supplies the
 * record, mode, preset and cash. Until a range exists isValidPrice rejects every value.
 */
package atws.shared.activity.orders

import android.text.Html
import android.view.View
import android.widget.TextView
import atws.shared.util.BaseUIUtil
import control.EventContractData
import control.PriceRule
import control.ScreenerCriteriaViewModel
import app.ids.StringIds
import app.ids.StringIds2
import app.ids.ViewIds
import orders.OrderRules
import orders.OrderRulesResponse
import orders.OrderTypeToken
import resources.ResourceStrings
import common.StringUtils
import utils.Logger
import utils.NumberUtils
import java.text.DecimalFormat

open class PriceHintDisplay(private val orderParam: PriceInput, val contextProvider: OrderEntryContext) {
    private var orderRules: OrderRulesResponse? = null
    /**
     * Set only by onRulesChanged when the rules carry presets; a later response without presets
     * keeps the old range.
     */
    var priceRange: PriceRange? = null
        private set
    /**
     * Replaceable through setPriceView; every view may be absent from the layout, which the
     * null-safe writes allow.
     */
    private var priceView: TextView?
    private val minValueView: TextView?
    private val maxValueView: TextView?
    private val hintContainer: View?
    private val helpContainer: View?
    private val hintTextView: TextView?
    private val positiveColor: Int
    private val negativeColor: Int
    private val neutralColor: Int

    /**
     * Theme colors are read once here; in read-only mode the range label gets the alternate text.
     */
    init {
        priceView = contextProvider.findViewById<TextView?>(ViewIds.priceValue)
        minValueView = contextProvider.findViewById<TextView?>(ViewIds.minValue)
        maxValueView = contextProvider.findViewById<TextView?>(ViewIds.maxValue)
        hintContainer = contextProvider.findViewById<View?>(ViewIds.hintContainer)
        helpContainer = contextProvider.findViewById<View?>(ViewIds.helpButton)
        hintTextView = contextProvider.findViewById<TextView?>(ViewIds.hintText)
        val view = contextProvider.view
        positiveColor = BaseUIUtil.getViewThemeColor(view, StringIds.positiveColor)
        negativeColor = BaseUIUtil.getViewThemeColor(view, StringIds.negativeColor)
        neutralColor = BaseUIUtil.getViewThemeColor(view, StringIds.neutralColor)
        if (helpContainer != null) {
            helpContainer.setOnClickListener { onHelpClick() }
        }
        if (contextProvider.isReadOnly) {
            val rangeLabelView = contextProvider.findViewById<TextView?>(ViewIds.rangeLabel)
            if (rangeLabelView != null) {
                rangeLabelView.setText(ResourceStrings.getString(StringIds2.alternateRangeLabel))
            }
        }
    }

    private fun onHelpClick() {
        // Shows the rules' help HTML in a drop-down anchored on the help button, parsed with flags
        // 0.
        BaseUIUtil.showPopupDropDown(helpContainer, Html.fromHtml(orderRules?.helpHtml(), 0))
    }

    fun setPriceView(priceView: TextView?) {
        this.priceView = priceView
    }

    /**
     * Passing true hides the rules' hint text; passing false shows it only when rules exist with
     * non-empty text, otherwise the view keeps its state.
     */
    fun setHintVisible(visible: Boolean) {
        if (visible) {
            hintTextView?.visibility = View.GONE
        } else {
            if (orderRules != null) {
                val text = orderRules!!.hintText()
                if (StringUtils.isNotEmpty(text)) {
                    hintTextView?.setText(text)
                    hintTextView?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Buying compares against the rule price for the ask of the record's side, and selling against
     * the bid. A limit order always takes that price when it is set; a marginal order takes it
     * only when its entry goes past it, e.g. buying with ask price 0.55 gives 0.55 for an entry of
     * 0.60 and 0.50 for 0.50. Other types return Double.MAX_VALUE, the fallback used here for
     * every missing value.
     */
    fun computeTargetPrice(): Double {
        val record = contextProvider.orderRecord
        val rules: PriceRule? = orderRules?.priceRule()
        val contextRecord = contextProvider.record
        val eventPrices: ScreenerCriteriaViewModel? = contextRecord?.eventContractPrices()
        val isYesSide = EventContractData.Side.YES == record?.side()
        val p = contextProvider.orderPreset
        val isMarginal = StringUtils.isEqual(p?.orderType(), OrderTypeToken.MARGINAL)
        val isLimit = StringUtils.isEqual(p?.orderType(), OrderTypeToken.LIMIT)
        var max = rules?.priceFor(
            (if (isYesSide) (eventPrices?.yesAsk()) else (eventPrices?.noAsk()))
        )?.price() ?: Double.MAX_VALUE
        val minimum = rules?.priceFor(
            (if (isYesSide) (eventPrices?.yesBid()) else (eventPrices?.noBid()))
        )?.price() ?: Double.MAX_VALUE
        val currentValue = (if (isMarginal) (orderParam.value ?: 0.0) else Double.MAX_VALUE)
        val mode = contextProvider.mode
        val buy = StringUtils.isEqual('B', mode)
        val sell = StringUtils.isEqual('S', mode)
        if (buy && Logger.isSet(max)) {
            if (isLimit || (isMarginal && currentValue > max)) {
                return max
            }
        } else if (sell && Logger.isSet(minimum) && (isLimit || (isMarginal && currentValue < minimum))) {
            return minimum
        }
        return currentValue
    }

    /**
     * Editable mode: credit = cash × target and the other amount = cash × (payout − target), so
     * cash 100, target 0.40, payout 1.00 gives 40 and 60. Read-only: cash is capped at available
     * cash and multiplied by (payout − target − lower) for a yes record or (target − lower)
     * otherwise, e.g. cash 100, available 50, target 0.40, lower 0.30, not yes gives 50 × 0.10 =
     * 5, while credit stays uncapped cash × target.
     */
    fun refreshValues() {
        val volume = contextProvider.cashValue ?: Double.MAX_VALUE
        val topPrice = if (priceRange != null) priceRange!!.ecPayout else Double.MAX_VALUE
        val targetPrice = computeTargetPrice()
        var credit = Double.MAX_VALUE
        var max = Double.MAX_VALUE
        var min = Double.MAX_VALUE

        // Amounts are computed only for an in-range target, a set non-zero cash value and a set
        // payout; otherwise all three stay at Double.MAX_VALUE.
        if (orderParam.isInRange(targetPrice) && Logger.isSet(volume) && !Logger.isZero(volume) && Logger.isSet(topPrice)) {
            if (!contextProvider.isReadOnly) {
                min = volume * targetPrice
                max = volume * (topPrice - targetPrice)
                credit = min
            } else {
                val params = contextProvider.orderModel
                val availCash = contextProvider.availableCash(params?.conid())
                val lower = orderRules?.priceRule()?.priceFor(params?.priceKey())?.price() ?: Double.MAX_VALUE
                if (Logger.isSet(availCash) && Logger.isSet(lower)) {
                    var tmp = volume
                    if (volume > availCash) tmp = availCash

                    max = tmp * (if (contextProvider.record?.isYes() == true)
                        topPrice - targetPrice - lower else targetPrice - lower)
                    credit = volume * targetPrice
                }
            }
        }
        priceView?.text = (format(credit))
        // minValueView receives max and maxValueView receives min.
        minValueView?.text = (format(max))
        maxValueView?.text = (format(min))
        if (contextProvider.isReadOnly) {
            // In read-only mode the view holding max is coloured neutral at zero, positive above
            // and negative below.
            val clr: Int = if (Logger.isZero(max)) neutralColor else (if (max > 0) positiveColor else negativeColor)
            minValueView?.setTextColor(clr)
        }
        val validHint = !contextProvider.isReadOnly
        BaseUIUtil.setVisibleOrGone(hintContainer, validHint)
    }

    /**
     * Set values are formatted with the range's pattern, so a range must exist whenever an amount
     * is set; others show as an em dash.
     */
    private fun format(value: Double): CharSequence {
        return if (Logger.isSet(value)) priceRange!!.formatPrice(value) else emDash
    }

    /**
     * Returns null for a valid price or while no range exists, otherwise the range hint filled
     * with the minimum and maximum.
     */
    fun getHintText(value: Double?): String? {
        val range = priceRange
        val handled: Boolean = isValidPrice(value) || range == null

        return if (handled) (null) else {
            ResourceStrings.format(
                StringIds2.priceRangeHint,
                range?.minPrice,
                range?.maxPrice
            )
        }
    }

    fun onRulesChanged(rules: OrderRulesResponse?) {
        this.orderRules = rules
        if (rules != null) {
            val presets: OrderRules? = rules.orderPresets()
            if (presets != null) {
                priceRange = PriceRange(rules, presets)
            }
        }
        // The help button shows only when the rules carry non-empty help HTML; null rules or null
        // HTML hide it.
        val validHint = !(rules?.helpHtml()?.isEmpty() ?: true)
        val v: View? = helpContainer
        if (v != null) BaseUIUtil.setVisibleOrGone(v, validHint)
    }

    /**
     * Valid means a range exists and the value lies in [min, max] inclusive with no more decimals
     * than the rule allows, e.g. min 0.01, max 0.99, decimals 2: 0.45 passes while 0.455 and 1.0
     * fail.
     */
    fun isValidPrice(value: Double?): Boolean {
        val range = priceRange ?: return false
        if (value == null) return false
        else return !(value < range.minPrice || value > range.maxPrice) && NumberUtils.countDecimals(value) <= range.decimals
    }

    /**
     * Snapshot of the presets' limits and payout plus the rule's decimal count, which the
     * formatter uses as both minimum and maximum fraction digits.
     */
    class PriceRange(orderRulesResponse: OrderRulesResponse, orderPresets: OrderRules) {
        val minPrice: Double = orderPresets.minPrice().toDouble()
        val maxPrice: Double = orderPresets.maxPrice().toDouble()
        val decimals: Int = orderRulesResponse.priceRule().decimals
        val ecPayout: Double = orderPresets.ecPayout().toDouble()
        /**
         * USD amounts get a leading dollar sign, other currencies the code appended, as in 12.50
         * EUR.
         */
        val pricePattern: String = if ("USD" == orderRulesResponse.currency()) "$%s" else ("%s" + " " + orderRulesResponse.currency())
        private val formatter: DecimalFormat = NumberUtils.createFormat().apply {
            maximumFractionDigits = decimals
            minimumFractionDigits = decimals
        }

        /**
         * With 2 decimals and USD, 5 becomes $5.00; the text is forced left-to-right so
         * right-to-left layouts keep the symbol in place.
         */
        fun formatPrice(value: Double): CharSequence {
            return formatter.format(value).let {
                String.format(pricePattern, it)
            }.let { BaseUIUtil.forceLTRTextDirection(it) }
        }
    }

    /**
     * Lets the display read the input's value and range check without depending on the field's
     * type.
     */
    interface PriceInput {
        fun isInRange(value: Double?): Boolean

        val value: Double?
    }

    companion object {
        const val emDash: String = "\u2014"
    }
}
