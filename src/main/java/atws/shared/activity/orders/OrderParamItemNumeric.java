/*
 * Base for numeric order entry fields. It keeps the host and the order rules response, and parses
 * and formats values through OrderUtils and PriceRule. Empty or unparseable text becomes
 * PriceRule.MAX_SENTINEL rather than null. The plus and minus buttons step by computeStep through
 * PriceMath, with an optional upper bound passed as the limit. Typed text is parsed with the price
 * rules, and openEditor shows a PriceEditDialog. Until setOrderRules supplies rules, typed text is
 * not applied: the old value is shown again and an error is logged.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import atws.shared.ui.component.PriceMath;
import atws.shared.util.BaseUIUtil;

import common.StringUtils;

import control.LastPriceInfo;
import control.PriceRule;
import control.Record;

import dialog.PriceEditDialog;

import java.util.ArrayList;

import orders.OrderRulesResponse;

import utils.Logger;

/**
 * Base class for order entry input fields.
 *
 */
public abstract class OrderParamItemNumeric extends OrderEntryFieldBase {

    
    public final OrderEntryHost host;

    /**
     * Null until setOrderRules is called. Parsing, the price rules and the text input filter all
     * read it.
     */
    public OrderRulesResponse rulesResponse;

    public OrderParamItemNumeric(OrderEntryDataHolder dataHolder, OrderEntryHost host, ArrayList recreateInfo, View parent, int layoutId, int labelId,
                          OrderEntryFieldBase2.ValueChangeListener listener, int textFieldId, int helpButtonsId, int minusButtonsId, int plusButtonsId) {
        super(dataHolder, host.getActivity(), recreateInfo, parent, layoutId, labelId, textFieldId, helpButtonsId, minusButtonsId, plusButtonsId, listener);
        this.host = host;
    }

    public OrderParamItemNumeric(OrderEntryDataHolder dataHolder, OrderEntryHost host, ArrayList recreateInfo, View parent, int layoutId, int labelId,
                          OrderEntryFieldBase2.ValueChangeListener listener, int textFieldId, int helpButtonsId, int minusButtonsId, int plusButtonsId, int unitsLabelId, int units) {
        this(dataHolder, host, recreateInfo, parent, layoutId, labelId, listener, textFieldId,
                helpButtonsId, minusButtonsId, plusButtonsId);
        // The units label is set only when that id resolves to a TextView; otherwise the units are
        // ignored.
        View viewById = parent.findViewById(unitsLabelId);
        if (viewById instanceof TextView) {
            ((TextView) viewById).setText(units);
        }
    }

    public boolean isEmptyAllowed() {
        return true;
    }

    public boolean isValueInvalid(Double value) {
        // Null is invalid only when a subclass disallows empty values, since this class allows
        // them. Any value OrderUtils counts as bounded is also invalid.
        return (Logger.isNull(value) && !isEmptyAllowed()) || OrderUtils.isBoundedValue(value);
    }

    public LastPriceInfo getLowerBound() {
        return null;
    }

    public LastPriceInfo getUpperBound() {
        return null;
    }

    public OrderEntryHost getHost() {
        return host;
    }

    /**
     * Parse text as value
     *
     * @param valueText text to parse
     * @return value
     * @throws NumberFormatException if could not parse
     */
    public Double parseDoubleValue(String valueText) {
        return OrderUtils.parsePrice(valueText, rulesResponse);
    }

    public PriceRule getPriceRules() {
        return rulesResponse != null ? rulesResponse.getPriceRule() : null;
    }

    public Record getRecord() {
        return host.getOrderRecord();
    }

    public void setValueFromObject(Object val) {
        // A Double is kept as it is. Anything else is parsed from its text, and null parses from
        // "", which gives MAX_SENTINEL.
        Double value = val instanceof Double ? (Double) val : findValue(val != null ? val.toString() : "");
        setValue(value);
    }

    public boolean shouldRefreshRules() {
        return true;
    }

    @Override
    public String toText(Object val) {
        return formatPriceValue((Double) val);
    }

    /**
     * Resets field to zero.
     *
     * @return always true
     */
    @Override
    public boolean resetValue() {
        Double defaultValue = 0d;
        setValue(defaultValue);
        return true;
    }

    /**
     * Adjusts current value for increment and decrement functions of +/- button and puts it into price formatter
     *
     * @param inc steps up value if true, down otherwise.
     */
    @Override
    public void onEditModeChanged(boolean inc) {
        Double value = getCurrentValue();
        // The upper bound is read once, and is used both as the starting value and as the stepping
        // limit.
        LastPriceInfo bound = getUpperBound();

        if (value == null) {
            // An empty field starts from the upper bound's price, or from 0 without a bound. A
            // sentinel starts from the side-based default price.
            value = bound != null ? bound.getPrice() : 0.0;
        } else if (PriceRule.isMaxSentinel(value) || PriceRule.isMinSentinel(value)) {
            value = getDefaultValue();
        } else if ((inc && isBelowLowerBound(value)) || (!inc && isAboveUpperBound(value))) {
            // The press is ignored on increment when isBelowLowerBound holds, and on decrement
            // when isAboveUpperBound holds.
            return;
        }

        LastPriceInfo lpi = inc ?
                PriceMath.addPrice(value, getPriceRules(), computeStep(value), bound != null ? bound.getPrice() : null) :
                PriceMath.subtractPrice(value, getPriceRules(), computeStep(value), bound != null ? bound.getPrice() : null);

        onValueSelected(lpi.getPrice());
    }

    @Override
    public void onTextChanged(String valStr) {
        final PriceRule rules = getPriceRules();
        final Double currentValue = (Double) getValue();

        if (rules == null) {
            // Without price rules the text can't be parsed, so the current value is shown again,
            // or blank when it is invalid.
            setDisplayText2(!isValueInvalid(currentValue) ? formatPriceValue(currentValue) : "");
            Logger.logError("Price rules are not defined. Cannot apply value.");
            return;
        }

        // Bidi marks are removed before parsing, so text shown in right-to-left layouts still
        // parses.
        valStr = BaseUIUtil.stripBidiChars(valStr);
        LastPriceInfo info = PriceMath.parseOrderPrice(valStr, isEmptyAllowed(), isIntegerOnly(), allowsEmptyInput(), rules);

        if (info != null) {
            onValueSelected(info.getPrice());
        } else {
            // Text that won't parse is replaced by the last accepted value, or by blank when that
            // value is invalid.
            setDisplayText2(!isValueInvalid(currentValue) ? formatPriceValue(currentValue) : "");
        }
    }

    @Override
    public String formatValue(Object value) {
        return formatPrice((Double) value);
    }

    @Override
    public boolean isValidValue(Object value) {
        return !isValueInvalid((Double) value);
    }

    @Override
    public void setOrderRules(OrderRulesResponse rulesResponse) {
        this.rulesResponse = rulesResponse;
        // The input filter is rebuilt only when the text field exists and the subclass allows rule
        // refreshes.
        if (getTextField() != null && shouldRefreshRules()) {
            BaseUIUtil.setAmountInputFilter(getTextField(), getPriceRules());
        }
    }

    @Override
    public void openEditor(Activity hostActivity, final View viewArea) {
        Double currentValue = Logger.valueOrDefault(getCurrentValue(), 0d);
        final Double dialogDefaultValue;
        final boolean previousValuePresent;
        // A zero or sentinel value opens the dialog at the default price, marked as having no
        // previous value. Any other value opens it at that value.
        if (currentValue == 0 || PriceRule.isMinSentinel(currentValue) || PriceRule.isMaxSentinel(currentValue)) {
            dialogDefaultValue = getDefaultValue();
            previousValuePresent = false;
        } else {
            dialogDefaultValue = currentValue;
            previousValuePresent = true;
        }
        PriceRule rules = getPriceRules();
        // Without price rules no editor opens. The editor hint is the step for the starting value,
        // made into a price.
        if (rules != null) {
            showDialog(createDialog(hostActivity, viewArea, rules, rules.createPriceOrNull(dialogDefaultValue), rules.createPrice(computeStep(dialogDefaultValue)), previousValuePresent));
        }
    }

    public Dialog createDialog(Activity hostActivity, View viewArea, PriceRule rules, LastPriceInfo defaultValue, LastPriceInfo editorHint,
                                  boolean previousValuePresent) {
        // Passes both bounds, and the record only when hasRecord is true, which is never true in
        // this class.
        return new PriceEditDialog(hostActivity, rules, defaultValue, editorHint, getUpperBound(), getLowerBound(), this,
                hasRecord() ? getRecord() : null, host.getParentView(),
                viewArea, allowsEmptyInput(),
                getDataHolder(), previousValuePresent);
    }

    public boolean hasRecord() {
        return false;
    }

    public String formatPrice(Double value) {
        // The max sentinel, used for empty input, formats as an empty string.
        return PriceRule.isMaxSentinel(value) ? "" : super.formatValue(value);
    }

    public Double getDefaultValue() {
        // Picks a price for the host's side from the host's order record and the order rules.
        return OrderUtils.getPriceBySide(host.getOrderRecord(), host.getSideCode(), getOrderRules());
    }

    @Override
    public Double findValue(String text) {
        text = OrderEntryFieldBase2.normalizeText(text);
        Double price;
        if (StringUtils.isEmpty(text)) {
            // Empty text and text that fails to parse both give MAX_SENTINEL, so the field stores
            // a marker rather than null.
            price = PriceRule.MAX_SENTINEL;
        } else {
            try {
                price = parseDoubleValue(text);
            } catch (NumberFormatException ignored) {
                price = PriceRule.MAX_SENTINEL;
            }
        }
        return price;
    }

    public double computeStep(Double value) {
        return OrderUtils.getRoundedPrice(value, getOrderRules());
    }

    public String formatPriceValue(Double value) {
        return OrderUtils.formatPriceOrEmpty(value, getPriceRules(), isIntegerOnly());
    }

    @Override
    public Double getCurrentValue() {
        String text = OrderEntryFieldBase2.normalizeText(BaseUIUtil.stripBidiChars(getCurrentText()));
        Double value;
        // Integer-only fields map empty text to MAX_SENTINEL. Others leave empty text to the base
        // class.
        if (StringUtils.isEmpty(text) && isIntegerOnly()) {
            value = PriceRule.MAX_SENTINEL;
        } else {
            value = (Double) super.getCurrentValue();
        }
        return value;
    }

    public boolean isIntegerOnly() {
        return false;
    }

    public final boolean isBelowLowerBound(Double value) {
        return getLowerBound() != null && StringUtils.isLessThan(getLowerBound().getValue(), value);
    }

    public final boolean isAboveUpperBound(Double value) {
        return getUpperBound() != null && StringUtils.isLessThan(value, getUpperBound().getValue());
    }

    public boolean allowsEmptyInput() {
        return false;
    }

}
