package app.order.editor;

import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.activity.orders.OrderFlags;
import atws.shared.activity.orders.OrderParamValueHolder;
import atws.shared.activity.orders.oe2.Oe2EditorType;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

import orderbase.OrderDataHolder;
import orderbase.OrderEntryDataHost;

import orders.OrderDestination;
import orders.OrderRulesResponse;

/**
 * The time in force of the IMPACT order entry screen: the rules' times in force.
 */
public class ImpactTimeInForceEditor extends OrderDataHolder {

    public ImpactTimeInForceEditor(OrderEntryDataHost dataHolder, OrderEntryViewBuilder builder) {
        super(dataHolder, builder);
    }

    @Override
    public OrderFlags createEditor(OrderEntryViewBuilder builder) {
        return new TextFieldEditor(Oe2EditorType.TIF, this, builder);
    }

    /** The rules' times in force; none before the rules come. */
    @Override
    public List getValues() {
        final OrderRulesResponse rules = getOrderRules();
        return rules != null ? rules.getTifs() : new ArrayList();
    }

    public boolean isValidHolder(OrderParamValueHolder holder) {
        return holder != null && holder.getValue() != null && getValues().contains(holder.getValue());
    }

    /** The value set is not one of the rules' times in force. */
    public boolean isSelectionInvalid() {
        return !isValidHolder((OrderParamValueHolder) getHolder());
    }

    /** The rules' default time in force (their first without one) becomes the value. */
    public void applyDefaultValue() {
        final OrderRulesResponse rules = getOrderRules();
        final List values = getValues();
        if (rules != null && !values.isEmpty()) {
            final OrderParamValueHolder tif = findByString(rules.defaultValues().optString("tif"));
            setValue(tif.getValue() != null ? tif : new OrderParamValueHolder(values.get(0)));
        }
    }

    @Override
    public OrderParamValueHolder findByString(String value) {
        for (final OrderDestination tif : (List<OrderDestination>) getValues()) {
            if (StringUtils.textEquals(tif.getTimeInForce().getCode(), value)
                    || StringUtils.textEquals(tif.getTimeInForce().getDescription(), value)) {
                return new OrderParamValueHolder(tif);
            }
        }
        return new OrderParamValueHolder(null);
    }

    @Override
    public String formatValue(Object value) {
        final Object tif = value instanceof OrderParamValueHolder ? ((OrderParamValueHolder) value).getValue() : value;
        return tif instanceof OrderDestination ? ((OrderDestination) tif).getTimeInForce().getDescription() : "";
    }
}
