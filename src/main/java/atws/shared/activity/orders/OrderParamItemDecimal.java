/*
 * Trailing-stop amount field for order entry, built on the market-aware price field. An empty
 * amount is stored as PriceRule.MIN_SENTINEL and shown as the PriceRule.NONE text. Parsing,
 * formatting, reset and the minus button all map between that text and the sentinel, so an empty
 * amount survives a round trip. The field is enabled only when the data holder allows a price and
 * the options are not hidden.
 */
package atws.shared.activity.orders;

import android.view.View;

import common.StringUtils;

import control.PriceRule;

import resources.ResourceStrings;

import orders.Order;
import orders.OrderEntryMode;

import app.ids.StringIds2;
import app.ids.ViewIds;

public abstract class OrderParamItemDecimal extends MarketAwarePriceField {

    /**
     * Resolved once, when the class loads, so later resource changes don't reach this hint.
     */
    public static final String HINT_TEXT = ResourceStrings.getString(StringIds2.trailing_amount_hint);

    public OrderParamItemDecimal(OrderEntryHost host, OrderEntryFieldBase2.ValueChangeListener listener, OrderEntryDataHolder dataHolder) {
        // Wires the field to the trailing-stop amount panel and its text, help, minus and plus
        // views.
        super(dataHolder, host, null, host.findViewById(ViewIds.modify_trailing_stop_amount_panel_ll),
                ViewIds.modify_trailing_stop_amount_field,
                ViewIds.label_trailing_stop_amount,
                listener,
                ViewIds.trailing_amount_text,
                ViewIds.trailing_amount_help,
                ViewIds.trailing_amount_minus,
                ViewIds.trailing_amount_plus);
    }

    @Override
    public boolean isEmptyAllowed() {
        return true;
    }

    @Override
    public OrderEntryMode getFieldType() {
        return BaseOrderEntryDataHolder.TRAIL_STOP;
    }

    @Override
    public Object parseOrderValue(Order order) {
        return order.getOrderValue();
    }

    @Override
    public String toText(Object val) {
        return formatPriceValue((Double) val);
    }

    @Override
    public boolean resetValue() {
        // A reset stores the empty sentinel, so the field shows "none" rather than zero.
        setValue(PriceRule.MIN_SENTINEL);
        return true;
    }

    @Override
    public void onEditModeChanged(boolean isIncrease) {
        // Decrement: at the sentinel nothing changes. A value that is nonzero and differs from its
        // step takes the normal decrement. Zero, or a value equal to its step, becomes the
        // sentinel. For example, if computeStep gives 0.01 for 0.01, a minus press clears the
        // field instead of reaching zero.
        if (!isIncrease) {
            Double value = (Double) getValue();
            if (PriceRule.isMinSentinel(value)) {
                return;
            }

            if (value != 0 && value != computeStep(value)) {
                super.onEditModeChanged(false);
                return;
            }
            onValueSelected(PriceRule.MIN_SENTINEL);
            return;
        }
        super.onEditModeChanged(true);
    }

    @Override
    public void setHintText() {
        getDelegateCallback().setText(HINT_TEXT);
    }

    @Override
    public int getMaxHeight() {
        return ViewIds.modify_trailing_stop_amount_panel_height;
    }

    @Override
    public void refresh() {
        OrderEntryDataHolder data = getDataHolder();
        setFieldEnabled(data.isPriceEnabled() && !data.isOptionsHidden());
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void setDisplayText2(String text) {
        // An empty or NONE text over a sentinel value blanks the field and marks it valid, instead
        // of showing the NONE text.
        if (allowsEmptyInput() && (StringUtils.isEmpty(text) || PriceRule.isNone(text)) && PriceRule.isMinSentinel((Double) getValue())) {
            getTextField().setText("");
            setValidState(true);
        } else {
            super.setDisplayText2(text);
        }
    }

    @Override
    public Double findValue(String text) {
        text = OrderEntryFieldBase2.normalizeText(text);
        Double val;
        // The NONE text parses to the empty sentinel; other text uses the base parser.
        if (PriceRule.isNone(text)) {
            val = PriceRule.MIN_SENTINEL;
        } else {
            val = super.findValue(text);
        }
        return val;
    }

    @Override
    public String formatPriceValue(Double value) {
        // The sentinel formats as the NONE text, which findValue maps back to the sentinel.
        return PriceRule.isMinSentinel(value)
                ? PriceRule.NONE
                : super.formatPriceValue(value);
    }

    @Override
    public Double getCurrentValue() {
        View control = getTextField();
        String text = OrderEntryFieldBase2.normalizeText(getCurrentText());

        Double value;
        if (PriceRule.isNone(text)) {
            value = PriceRule.MIN_SENTINEL;
        } else {
            // Only while the field has focus is the typed text pushed into the raw value. Empty
            // text stores Double.MAX_VALUE when the previous value was the max sentinel, and
            // Double.MIN_VALUE otherwise.
            if (control.hasFocus()) {
                Double prevValue = (Double) getValue();
                if (StringUtils.isEmpty(text)) {
                    setRawValue(PriceRule.isMaxSentinel(prevValue) ? Double.MAX_VALUE : Double.MIN_VALUE);
                } else {
                    setRawValue(findValue(text));
                }
            }
            value = (Double) getValue();
        }
        return value;
    }

    @Override
    public boolean allowsEmptyInput() {
        return true;
    }

}
