/*
 * Numeric order field for quantity that stores a Double, where null means empty, 0 shows a zero
 * placeholder and Double.MAX_VALUE shows a blank. These three cases are rendered as hints in the
 * edit view rather than as text. Values set from outside are truncated to a whole multiple of the
 * step. Entered values above the holder's total quantity are rejected in favour of the previous
 * value. Order rules set the slider maximum, and holder data decides whether the controller is
 * enabled.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import atws.shared.ui.component.OrderSliderWidget;
import atws.shared.util.BaseUIUtil;

import fields.FieldDefs;
import app.ids.StringIds;
import app.ids.StringIds2;
import app.ids.ViewIds;
import editor.EditorHost;
import editor.EditorView;
import editor.NumericEditorView;
import editor.NumericEntryField;
import resources.ResourceStrings;
import common.StringUtils;

import java.util.ArrayList;

import orders.Order;
import orders.OrderAvailability;
import orders.OrderEntryMode;
import orders.OrderRulesResponse;

/**
 * OE field for item quantity.
 */
public class QuantityOrderField extends NumericEntryField {

    /**
     * Placeholder texts for an empty and a zero quantity; parseValue maps them back to null and 0
     * after trimming.
     */
    public static final String nullText = ResourceStrings.getString(StringIds2.quantityEmpty);
    public static final String zeroText = ResourceStrings.getString(StringIds2.quantityZero);

    public QuantityOrderField(OrderEntryDataHolder orderDataHolder,
            Activity activity,
            ArrayList allFields,
            View parentView,
            int entryId,
            OrderEntryFieldBase2.ValueChangeListener valueListener) {
        // The first argument is the entry host's parent view, or null when the holder has no entry
        // host.
        super(orderDataHolder.getEntryHost() != null ? orderDataHolder.getEntryHost().getParentView() : null, orderDataHolder, activity, allFields, parentView, Integer.MAX_VALUE, entryId,
                ViewIds.quantityLabel, ViewIds.quantityValue, ViewIds.quantityEditor,
                ViewIds.quantityContainer, valueListener);
        getEditView().setHintTextColor(BaseUIUtil.getThemeColor(activity, StringIds.codeUE1));
        // A minimum of zero fraction digits lets whole quantities format without decimals.
        getNumberFormat().setMinimumFractionDigits(0);
    }

    @Override
    public void applyOrder(Object response) {
        // The quantity may arrive as a Double or a String. Empty or unparsable text clears the
        // value, and with step 1 the text "12.7" becomes 12.0.
        Object quantityValue = ((Order) response).getQuantity();
        if (quantityValue instanceof Double) {
            setRoundedValue((Double) quantityValue);
        } else {
            try {
                setRoundedValue(StringUtils.isNotEmpty((String) quantityValue) ? Double.valueOf(Double.parseDouble((String) quantityValue)) : null);
            } catch (NumberFormatException ignored) {
                setRoundedValue(null);
            }
        }
    }

    /**
     * Set input type
     */
    @Override
    public void updateInputType(EditText editText) {
        if (null != editText) {
            // The plain number class without decimal or signed flags limits input to digits.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public static String hintFor(Double value) {
        // Returns the placeholder for the three special values, and null for an ordinary quantity
        // so callers format it normally.
        if (value == null) {
            return nullText;
        } else if (value == 0) {
            return zeroText;
        } else if (value == Double.MAX_VALUE) {
            return " ";
        }
        return null;
    }

    @Override
    public boolean isValid(Double value) {
        // Null counts as valid because the field allows being empty.
        return value == null || super.isValid(value);
    }

    @Override
    public void setText(String text) {
        Double value = (Double) getValue();
        // Empty text falls back to the visible hint, so a zero placeholder hint parses to 0 rather
        // than null. Text that parses to an invalid value keeps the current value.
        if (StringUtils.isEmpty(text)) {
            CharSequence hintText = getEditView().getHint();
            if (hintText != null && !StringUtils.isEmpty(hintText.toString())) {
                text = hintText.toString();
            }
        }
        Double newValue = parseValue(text);
        applyValue(isValid(newValue) ? newValue : value);
    }

    @Override
    public void setEditable(boolean editable) {
        Double value = (Double) getValue();
        // Entering edit mode with no value writes the zero placeholder, making the value 0.
        // Leaving edit mode with 0 writes the empty placeholder, making it null again.
        if (value == null) {
            if (editable) {
                setText(zeroText);
            }
        } else if (value == 0 && !editable) {
            setText(nullText);
        }
        super.setEditable(editable);
    }

    @Override
    public boolean allowsEmpty() {
        return true;
    }

    public void setRoundedValue(Double value) {
        // Example: value 157 with step 25 gives (int) 6.28 = 6, so 150. Values for which hasValue
        // is false pass through unchanged. This path skips the total-quantity check in applyValue.
        if (OrderSliderWidget.hasValue(value)) {
            Double quantityStep = getStep();
            value = (double) ((int) (value / quantityStep)) * quantityStep;
        }
        super.setValue(value);
    }

    @Override
    public void setValue(Object value) {
        setRoundedValue((Double) value);
    }

    @Override
    public void setValueObject(Object value) {
        applyValue((Double) value);
    }

    public void applyValue(Double newValue) {
        // With a total of 100, entering 150 keeps the previous value. Null, Double.MAX_VALUE or
        // any value up to 100 pass through, and no step rounding happens here.
        Double totalQuantity = getHolder().getTotalQuantity();
        if (totalQuantity != null && newValue != null &&
                newValue != Double.MAX_VALUE && !(totalQuantity >= newValue)
                ) {
            // drop incorrect entered value
            newValue = (Double) getValue();
        }
        super.setValueObject(newValue);
    }

    @Override
    public boolean clearValue() {
        setRoundedValue(null);
        return false;
    }

    @Override
    public String formatNullable(Double value) {
        String hint = hintFor(value);
        return hint == null ? super.formatNullable(value) : hint;
    }

    @Override
    public Double getCurrentValue() {
        // Round-trips the stored value through its display text, so placeholders map back to null
        // and 0 just as the user sees them.
        return parseValue(formatNullable((Double) getValue()));
    }

    @Override
    public Double parseValue(String text) {
        String v = OrderEntryFieldBase2.normalizeText(text);
        // Tests the raw text for emptiness but compares the normalized text with the trimmed
        // placeholders; anything else goes to the base parser.
        return StringUtils.isEmpty(text) || StringUtils.isEqual(v, nullText.trim()) ? null : StringUtils.isEqual(v, zeroText.trim()) ? 0d : super.parseValue(v);
    }

    @Override
    public OrderEntryMode getFieldType() {
        return BaseOrderEntryDataHolder.QUANTITY;
    }

    @Override
    public String formatDisplay(Object value) {
        return formatNullable((Double) value);
    }

    @Override
    public String formatText(Object value) {
        return formatValue((Double) value);
    }

    public String formatValue(Double value) {
        String hint = hintFor(value);
        // Ordinary values show only their int part, so 12.0 becomes "12".
        return hint != null ? hint : value != null ? "" + value.intValue() : null;
    }

    @Override
    public String getEditText() {
        EditText editText = getEditView();
        String text = editText.getText().toString();
        CharSequence hintText = editText.getHint();
        // When the typed text normalizes to empty, the visible hint is returned instead, so a
        // placeholder hint reads as its value.
        return StringUtils.isEmpty(OrderEntryFieldBase2.normalizeText(text)) && hintText != null && !StringUtils.isEmpty(hintText.toString()) ? hintText.toString() : super.getEditText();
    }

    @Override
    public String getDisplayText() {
        Double value = getCurrentValue();
        // Both the empty case and the Double.MAX_VALUE case display the empty placeholder.
        return value == null || value == Double.MAX_VALUE ? formatNullable(null) : super.getDisplayText();
    }

    @Override
    public void onDataRefresh() {
        OrderEntryDataHolder dataHolder = getHolder();
        OrderAvailability orderAvailability = dataHolder != null ? dataHolder.resolveOrderType() : null;
        // The controller is enabled only when an available order type resolves, options are not
        // hidden and the drop-down mode is basic; a missing holder or order type disables it.
        setControllerEnabled(orderAvailability != null && orderAvailability.isAvailable() && !dataHolder.isOptionsHidden() && dataHolder.getDropDownMode().basic());
    }

    @Override
    public void onTextChanged() {
        updateUi();
    }

    @Override
    public int getEditorId() {
        return FieldDefs.QUANTITY.id();
    }

    @Override
    public boolean isValidValue(Object value) {
        return isValid((Double) value);
    }

    @Override
    public boolean isEmptyObject(Object value) {
        return isEmptyOrValid((Double) value);
    }

    public boolean isEmptyOrValid(Double value) {
        return value == null || isValid(value);
    }

    @Override
    public int getLayoutResId() {
        return ViewIds.quantityRow;
    }

    @Override
    public OrderSliderWidget createSliderModel(Double value) {
        Double step = getStep();
        // The slider works in step units. For example, step 25 and value 150 give position
        // round(6) = 6 with step and minimum 25, while step 0.4 rounds to 0, so both become 1. The
        // maximum is the rounded total quantity when the holder has one.
        double max = Math.max(Math.round(step), 1);
        double position = value != null && isValid(value) ? Math.round(value / step) : 0;
        Double totalQuantity = getHolder().getTotalQuantity();
        OrderSliderWidget model = getSliderModel().withPosition(position).withStep(max).withMinimum(max);
        return totalQuantity != null ? model.withMaximum(Math.round(totalQuantity)) : model;
    }

    @Override
    public void onOrderRules(OrderRulesResponse rules) {
        super.onOrderRules(rules);
        Integer maxSize = rules != null ? rules.getMaxSize() : null;
        // Without rules or a max size, the slider maximum defaults to 100.
        setSliderMax(maxSize != null ? maxSize.doubleValue() : 100d);
    }

    @Override
    public void setTextOrHint(String value) {
        // Placeholder strings go into the hint with the text cleared, so getEditText and setText
        // map them back to their values; other text goes to the base.
        if (StringUtils.isEqual(value, nullText) || StringUtils.isEqual(value, zeroText) || StringUtils.isEqual(value, " ")) {
            TextView hintView = getEditView();
            hintView.setText(null);
            hintView.setHint(value);
            updateUi();
        } else {
            super.setTextOrHint(value);
        }
    }

    @Override
    public EditorView createEditor(Activity activity, Intent intent, EditorHost.EditorListener editorListener, ViewGroup parentView, View scrollView) {
        return new NumericEditorView(activity, intent, editorListener, parentView, this, scrollView);
    }
}
