/*
 * Limit price field that lays a PriceHintDisplay over the market-aware price field. The display
 * reads this field's value and range check, and the field forwards rule changes, value changes,
 * price and preview events and its enabled state so the shown amounts stay current. A price is
 * valid only when both the display's range and decimal check and the parent's check pass.
 */
package atws.shared.activity.orders

import control.LastPriceInfo
import control.Record
import orders.OrderRulesResponse

class LimitPriceField(provider: OrderEntryHost,
                      callback: OrderParam.ValueChangeListener,
                      dataHolder: OrderEntryDataHolder) : MarketAwarePriceField(provider, callback, dataHolder) {
    /**
     * The anonymous PriceInput routes the display's range check back to this field's isValidPrice,
     * so the display's amounts and the field's validation use the same rule.
     */
    private val hintDisplay = PriceHintDisplay(object : PriceHintDisplay.PriceInput {
        override fun isInRange(value: Double?): Boolean {
            return isValidPrice(value)
        }

        override val value: Double?
            get() = this@LimitPriceField.value
    }, OrderEntryContext.create(provider, dataHolder))

    override fun isValidPrice(value: Double?): Boolean {
        return hintDisplay.isValidPrice(value) && super.isValidPrice(value)
    }

    /**
     * lowerBound is built from the range's maximum price and upperBound from its minimum; both are
     * null while no price rules are set.
     */
    override val lowerBound: LastPriceInfo?
        get() = priceRules?.createPriceOrNull(hintDisplay.priceRange?.maxPrice)

    override val upperBound: LastPriceInfo?
        get() = priceRules?.createPriceOrNull(hintDisplay.priceRange?.minPrice)

    /**
     * The range hint takes precedence; the parent's hint shows only when the display returns none,
     * that is for a valid value or while no range exists.
     */
    override val hint: String?
        get() = hintDisplay.getHintText(value) ?: super.hint

    override fun getRecord(): Record {
        return getHost().resolveRecord()
    }

    override fun onPriceShown() {
        hintDisplay.refreshValues()
    }

    override fun onPreviewClosed() {
        hintDisplay.refreshValues()
    }

    override fun setValue(value: Double?) {
        super.setValue(value)
        hintDisplay.refreshValues()
    }

    override fun isValidValue(value: Any?): Boolean {
        return isValidPrice(value as Double?)
    }

    override fun setOrderRules(response: OrderRulesResponse?) {
        super.setOrderRules(response)
        hintDisplay.onRulesChanged(response)
    }

    /**
     * The hint text follows the inverse of the flag: enabling the field hides the rules' hint,
     * disabling it may show it.
     */
    override fun setFieldEnabled(enabled: Boolean) {
        super.setFieldEnabled(enabled)
        hintDisplay.setHintVisible(enabled)
    }

}
