package app.order.editor;

import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.activity.orders.OrderFlags;
import atws.shared.activity.orders.OrderParamValueHolder;
import atws.shared.activity.orders.oe2.MarketHours;
import atws.shared.activity.orders.oe2.Oe2EditorType;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

import orderbase.OrderDataHolder;
import orderbase.OrderEditorView;
import orderbase.OrderEntryDataHost;

import orders.OrderRulesResponse;

/**
 * The market hours of the IMPACT order entry screen: regular hours, and overnight when the rules
 * allow it. The field shows only while there is a choice.
 */
public class MarketHoursEditor extends OrderDataHolder {

    public MarketHoursEditor(OrderEntryDataHost dataHolder, OrderEntryViewBuilder builder) {
        super(dataHolder, builder);
    }

    @Override
    public OrderFlags createEditor(OrderEntryViewBuilder builder) {
        return new TextFieldEditor(Oe2EditorType.MARKET_HOURS, this, builder);
    }

    /** Regular hours, and overnight when the rules allow overnight trading. */
    @Override
    public List getValues() {
        final List hours = new ArrayList();
        hours.add(MarketHours.REGULAR);
        final OrderRulesResponse rules = getOrderRules();
        if (rules != null && rules.isOvernightEligible()) {
            hours.add(MarketHours.OVERNIGHT);
        }
        return hours;
    }

    @Override
    public OrderParamValueHolder findByString(String value) {
        for (final MarketHours hours : (List<MarketHours>) getValues()) {
            if (StringUtils.textEquals(hours.getDisplayName(), value) || StringUtils.textEquals(hours.getId(), value)) {
                return new OrderParamValueHolder(hours);
            }
        }
        return new OrderParamValueHolder(MarketHours.REGULAR);
    }

    @Override
    public String formatValue(Object value) {
        final Object hours = value instanceof OrderParamValueHolder ? ((OrderParamValueHolder) value).getValue() : value;
        return hours instanceof MarketHours ? ((MarketHours) hours).getDisplayName() : "";
    }

    public boolean isAllowedHolder(OrderParamValueHolder holder) {
        return holder != null && getValues().contains(holder.getValue());
    }

    public boolean isOvernightSelected() {
        final OrderParamValueHolder holder = (OrderParamValueHolder) getHolder();
        return holder != null && holder.getValue() == MarketHours.OVERNIGHT;
    }

    /** Shows the hours without telling the ticket (the overnight switch set them). */
    public void setHoursValue(OrderParamValueHolder holder) {
        setHolder(holder);
        final OrderEditorView editor = getEditor();
        if (editor != null) {
            editor.setText(formatValue(holder));
        }
    }

    /** The field shows while the rules offer more than regular hours; hours no longer offered go back to regular. */
    public void updateAvailability() {
        final boolean choice = getValues().size() > 1;
        getDataHost().setFieldVisible(choice, Oe2EditorType.MARKET_HOURS);
        final OrderEditorView editor = getEditor();
        if (editor != null) {
            editor.setVisible(choice);
        }
        if (getHolder() != null && !isAllowedHolder((OrderParamValueHolder) getHolder())) {
            setHoursValue(new OrderParamValueHolder(MarketHours.REGULAR));
        }
    }
}
