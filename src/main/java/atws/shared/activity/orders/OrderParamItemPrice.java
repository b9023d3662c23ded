/*
 * Double-valued order entry field wired to the size panel views, with the DISPLAY_SIZE field type.
 * The plus and minus buttons step by priceIncrement, which defaults to 1.0, using the price rules
 * a caller sets. Text parses through those rules when they are set, and through Double.parseDouble
 * otherwise. Empty text gives null, and text that throws gives Double.MAX_VALUE. Display text is
 * always wrapped for bidi layout. Enabling follows the holder's editable-price flag and the
 * hidden-options flag.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import atws.shared.ui.component.PriceMath;
import atws.shared.util.BaseUIUtil;

import common.StringUtils;

import control.LastPriceInfo;
import control.PriceRule;

import dialog.PriceEditDialog;


import orders.Order;
import orders.OrderEntryMode;

import app.ids.ViewIds;

public class OrderParamItemPrice extends OrderEntryFieldBase {

    public Double priceIncrement = 1.0;
    public PriceRule priceRules;

    public OrderParamItemPrice(OrderEntryHost host, OrderEntryFieldBase2.ValueChangeListener listener, OrderEntryDataHolder dataHolder) {
        super(dataHolder, host.getActivity(), null, host.findViewById(ViewIds.modify_size_panel_ll),
                ViewIds.modify_size_field,
                ViewIds.label_size,
                ViewIds.size_field_text,
                ViewIds.size_field_help,
                ViewIds.size_field_minus,
                ViewIds.size_field_plus,
                listener);
    }

    @Override
    public void applyValue(Object order) {
        // A raw Double is used as it is. Any other raw value is turned into text and parsed, so
        // null becomes null.
        Object rawValue = ((Order) order).getRawValue();
        if (rawValue instanceof Double) {
            setValue((Double) rawValue);
        } else {
            String val = StringUtils.asString(rawValue);
            setValue(findValue(val));
        }
    }

    @Override
    public int getMaxWidth() {
        return Integer.MAX_VALUE;
    }

    @Override
    public OrderEntryMode getFieldType() {
        return BaseOrderEntryDataHolder.DISPLAY_SIZE;
    }

    @Override
    public String toText(Object val) {
        return formatDouble((Double) val);
    }

    /**
     * Called when user presses + or - buttons.
     *
     * @param startEdit indicates add or subtract operation
     */
    @Override
    public void onEditModeChanged(boolean startEdit) {
        Double val = (Double) getCurrentValue();
        // An empty field steps from 0. No bound is passed, so PriceMath gets no limit.
        val = val != null ? val : 0;
        LastPriceInfo lpi = startEdit ?
                PriceMath.addPrice(val, priceRules, priceIncrement, null) :
                PriceMath.subtractPrice(val, priceRules, priceIncrement, null);
        onValueSelected(lpi.getPrice());
    }

    @Override
    public int getMaxHeight() {
        return ViewIds.modify_size_panel_height;
    }

    @Override
    public void onTextChanged(String val) {
        // The parsed result is applied even when it is null or Double.MAX_VALUE.
        onValueSelected(findValue(val));
    }

    @Override
    public void refresh() {
        OrderEntryDataHolder data = getDataHolder();
        setFieldEnabled(data.isPriceEditable() && !data.isOptionsHidden());
    }

    @Override
    public boolean isValidValue(Object value) {
        return !isNullOrInvalid((Double) value);
    }

    @Override
    public void openEditor(Activity activity, View viewArea) {
        // Only one editor dialog at a time; a second press is ignored while one is showing.
        if (getDialog() != null) {
            return;
        }
        Double dispValue = (Double) getCurrentValue();
        Double editorValue = isNullOrInvalid(dispValue) ? Double.valueOf(0.0) : dispValue;
        // priceRules must be set before the editor opens, since it is used here without a null
        // check. An empty or invalid value opens at 0.
        LastPriceInfo value = priceRules.createPriceOrNull(editorValue);

        LastPriceInfo startIncrement = priceRules.createPriceOrNull(priceIncrement);
        Dialog dialog = new PriceEditDialog(activity, priceRules, value, startIncrement, null, null, this,
                null, getDataHolder().getEntryHost().getParentView(), viewArea, false, getDataHolder(), true);
        showDialog(dialog);
    }

    @Override
    public Double findValue(String val) {
        Double price;
        if (!StringUtils.isEmpty(val)) {
            val = val.trim();
            try {
                if (priceRules != null) {
                    LastPriceInfo lpi = priceRules.parsePrice(val);
                    // When the rules can't parse the text, the value becomes 0 rather than the
                    // Double.MAX_VALUE used for a NumberFormatException.
                    price = lpi != null ? priceRules.parsePrice(val).getPrice() : 0;
                } else {
                    price = Double.parseDouble(val);
                }
            } catch (NumberFormatException ignored) {
                price = Double.MAX_VALUE;
            }
        } else {
            price = null;
        }
        return price;
    }

    public String formatDouble(Double val) {
        String text;
        if (priceRules == null) {
            // Without rules, the number's Java text is shown, so 1.5 gives "1.5", and null gives
            // "". With rules, a value they can't form shows as "".
            text = val != null ? val.toString() : "";
        } else {
            LastPriceInfo price = priceRules.createPriceOrNull(val);
            text = price != null ? OrderUtils.formatPrice(val, priceRules) : "";
        }
        return BaseUIUtil.wrapBidi(text).toString();
    }

    public void setIncrement(Double val) {
        priceIncrement = val;
    }

    public boolean isNullOrInvalid(Double val) {
        // Null, or any value OrderUtils counts as bounded, is treated as invalid.
        return val == null || OrderUtils.isBoundedValue(val);
    }

    public void setPriceRules(PriceRule priceRules) {
        this.priceRules = priceRules;
    }
}
