/*
 * Fills the index market-data section of the contract details screen from a record. It shows last,
 * bid, open, previous close and day high and low as text. It also feeds two range bands: one with
 * the 52-week range and labels, one with the day range. FIELDS lists the columns the section asks
 * for.
 */
package atws.impact.contractdetails3.sections

import atws.app.R
import android.os.Bundle
import android.view.View
import android.widget.TextView

import atws.impact.contractdetails3.components.HighLowTodayBand
import atws.shared.activity.base.BaseSubscription

import app.contract.SecurityType

import control.Record

import columns.ActionBarConfig
import columns.ColumnIds

import resources.ResourceStrings

import common.StringUtils

class ContractDetailsIndxMktDataFragment : BaseMarketDataFragment<BaseSubscription>() {

    private var highSeparator: HighLowTodayBand? = null
    private var lowSeparator: HighLowTodayBand? = null
    private var lastTextView: TextView? = null
    private var bidTextView: TextView? = null
    private var prevCloseTextView: TextView? = null
    private var openTextView: TextView? = null
    private var valueTextView: TextView? = null
    private var lowTextView: TextView? = null

    fun requestedFields(): ActionBarConfig {
        return FIELDS
    }

    public override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        this.openTextView = view.findViewById(R.id.open_val)
        this.prevCloseTextView = view.findViewById(R.id.prev_close_value)
        this.valueTextView = view.findViewById(R.id.high_value)
        this.lowTextView = view.findViewById(R.id.low_value)
        this.bidTextView = view.findViewById(R.id.bid_value_key)
        this.lastTextView = view.findViewById(R.id.last_value)
        this.lowSeparator = view.findViewById(R.id.low_spread_separator)
        this.highSeparator = view.findViewById(R.id.high_spread_separator)
    }

    override fun getLayoutResId(): Int {
        return R.layout.contract_details3_index_market_data
    }

    /**
     * @return true unless the value is [SecurityType.INDEX].
     */
    override fun isMarketDataHidden(): Boolean {
        return this.currency != SecurityType.INDEX
    }

    override fun updateMarketData(record: Record) {
        val lastValue = record.lastPrice()
        // Text views change only when a value is present, so an empty update leaves the previous
        // text shown.
        if (StringUtils.isNotEmpty(lastValue)) {
            lastTextView?.text = lastValue
        }

        val bidValue = record.bidPrice()
        if (StringUtils.isNotEmpty(bidValue)) {
            bidTextView?.text = bidValue
        }

        // Double.MAX_VALUE marks a missing price in the values passed to the bands; open and the
        // day high and low use the same marker.
        var closeValue = Double.MAX_VALUE
        val prevClose = record.closePrice()
        if (StringUtils.isNotEmpty(prevClose)) {
            prevCloseTextView?.text = prevClose
            closeValue = parsePrice(prevClose)
        }

        var openValue = Double.MAX_VALUE
        val open = record.openPrice()
        if (StringUtils.isNotEmpty(open)) {
            openTextView?.text = open
            openValue = parsePrice(open)
        }

        // 52 Week
        val fiftyTwoWeekLow = record.week52Low()
        val fiftyTwoWeekHigh = record.week52High()

        // Both 52-week strings are parsed even when empty; only the labels below check for
        // emptiness.
        val fiftyTwoWeekLowValue = parsePrice(fiftyTwoWeekLow)
        val fiftyTwoWeekHighValue = parsePrice(fiftyTwoWeekHigh)

        // A label is built only when its bound is present; otherwise the band gets null for that
        // label.
        val maxLabel = if (StringUtils.isNotEmpty(fiftyTwoWeekHigh)) ResourceStrings.format(R.string.CD_MAX_PLACEHOLDER, fiftyTwoWeekHigh) else null
        val minLabel = if (StringUtils.isNotEmpty(fiftyTwoWeekLow)) ResourceStrings.format(R.string.CD_MIN_PLACEHOLDER, fiftyTwoWeekLow) else null

        // Passes, in order, the 52-week low and high, open, previous close, the 52-week high with
        // its max label, the 52-week low with its min label, false, and the 52-week tooltip.
        this.lowSeparator?.setValues(
            fiftyTwoWeekLowValue,
            fiftyTwoWeekHighValue,
            openValue,
            closeValue,
            fiftyTwoWeekHighValue,
            maxLabel,
            fiftyTwoWeekLowValue,
            minLabel,
            false,
            ResourceStrings.string(R.string.CD_52_WEEK_TOOLTIP)
        )

        // Day
        val lastValueValue = parsePrice(record.currentPrice())

        // The day's current value comes from currentPrice, not from the last price shown in the
        // text view above.
        var dayLowValue = Double.MAX_VALUE
        val dayLow = record.dayLow()
        if (StringUtils.isNotEmpty(dayLow)) {
            lowTextView?.text = dayLow
            dayLowValue = parsePrice(dayLow)
        }

        var dayHighValue = Double.MAX_VALUE
        val dayHigh = record.dayHigh()
        if (StringUtils.isNotEmpty(dayHigh)) {
            valueTextView?.text = dayHigh
            dayHighValue = parsePrice(dayHigh)
        }

        // Passes day high, day low, current price, previous close and the 52-week high. Its labels
        // are null and its second bound is Double.MAX_VALUE.
        this.highSeparator?.setValues(
            dayHighValue,
            dayLowValue,
            lastValueValue,
            closeValue,
            fiftyTwoWeekHighValue,
            null,
            Double.MAX_VALUE,
            null,
            false,
            ResourceStrings.string(R.string.CD_DAY_TOOLTIP)
        )
    }

    override fun loggerName(): String {
        return "ContractDetailsIndxMktDataFragment"
    }

    companion object {
        /**
         * Columns for this section, covering every value updateMarketData reads except
         * currentPrice.
         */
        @JvmField
        val FIELDS: ActionBarConfig = ActionBarConfig(
            ColumnIds.DAY_HIGH,
            ColumnIds.DAY_LOW,
            ColumnIds.WEEK52_HIGH,
            ColumnIds.WEEK52_LOW,
            ColumnIds.LAST,
            ColumnIds.BID,
            ColumnIds.OPEN,
            ColumnIds.CLOSE
        )
    }
}
