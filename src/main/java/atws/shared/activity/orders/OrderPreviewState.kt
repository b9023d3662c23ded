/*
 * Holds the cash and margin figures of an order preview and turns them into display text, showing
 * a dash whenever a value is missing. useMargin picks whether buyingPower and getLabel work from
 * marginValue or cashValue. When amountText is set, getAmountLabel shows it instead of that pair,
 * under a label for a negative or positive amount. The setters replace single values, so every
 * formatted result reflects whatever was set last.
 */
package atws.shared.activity.orders

import atws.shared.util.ConnectionUtils
import control.Record
import app.ids.StringIds
import resources.ResourceStrings
import common.StringUtils

class OrderPreviewState(
    private var useMargin: Boolean,
    private var cashValue: String? = "",
    private var marginValue: String? = "",
    private var amountText: String? = null,
    private var includeFlag: Boolean? = false,
    private var currencyCode: String? = null,
    private var displayValue: String? = null,
) {
    /**
     * Placeholder that every text builder below returns in place of a missing value.
     */
    private val dashSymbol = "—"

    /**
     * Passes "" only for cashValue and keeps the other defaults, so includeFlag starts as false
     * and isApplicable stays false until it is set.
     */
    constructor(useMargin: Boolean) : this(useMargin, "")

    companion object {
        @JvmStatic
        fun isApplicable(state: OrderPreviewState?): Boolean {
            // Requires includeFlag to be exactly true, so null counts as false, and also requires
            // a connection; a null state yields false.
            return state?.getIncludeFlag() == true && ConnectionUtils.isAvailable()
        }
    }

    fun buyingPower() =
        OrderUtils.formatNumberOrDefault(getSelectedValue(), dashSymbol)

    fun buildAmountText(record: Record?): String =
        if (amountText.isNullOrEmpty() || amountText.equals("-")) dashSymbol
        else "$amountText ${record?.currency().orEmpty()}"

    fun buildMarginText(): String =
        if (displayValue.isNullOrEmpty()) dashSymbol
        else "${OrderUtils.formatNumberOrDefault(displayValue, dashSymbol)} ${currencyCode.orEmpty()}"

    /**
     * True only when displayValue is non-empty and is textually equal to cashValue.
     */
    fun hasSameValue() = !displayValue.isNullOrEmpty() && displayValue == cashValue

    fun getSelectedValue() = if (useMargin) marginValue else cashValue

    fun getLabel() = ResourceStrings.getString(
        if (useMargin) StringIds.margin_label
        else StringIds.cash_label
    )

    fun getIncludeFlag() = includeFlag

    /**
     * Returns displayValue; the code given to setCurrency is read only by buildMarginText.
     */
    fun getCurrency() = displayValue

    fun getAmountLabel(record: Record?): Pair<String, String> {
        var label = getLabel()
        val text = amountText

        // Example: text "-50" gives the negative-amount label with "-50 USD", "75" gives the
        // positive-amount label, and "" or "-" keeps getLabel with the formatted buying power.
        val displayedAmount = if (StringUtils.isEmpty(text) || StringUtils.areEqual(text, "-")) {
            buyingPower()
        } else {
            label = ResourceStrings.getString(
                if (text?.startsWith("-") == true) {
                    StringIds.negative_amount_label
                } else {
                    StringIds.positive_amount_label
                }
            )
            buildAmountText(record)
        }
        return label to displayedAmount
    }

    fun setAmountText(amountText: String?) {
        this.amountText = amountText
    }

    fun setIncludeFlag(includeFlag: Boolean?) {
        this.includeFlag = includeFlag
    }

    fun setMarginValue(marginValue: String?) {
        this.marginValue = marginValue
    }

    fun setCurrency(currencyCode: String?) {
        this.currencyCode = currencyCode
    }

    fun setDisplayValue(displayValue: String?) {
        this.displayValue = displayValue
    }

    fun setCashValue(cashValue: String?) {
        this.cashValue = cashValue
    }

    fun setUseMargin(useMargin: Boolean) {
        this.useMargin = useMargin
    }
}
