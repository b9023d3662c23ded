/*
 * Percentage-change order entry field. In its constructor it sets a default rules response once,
 * and it ignores later setOrderRules calls. Its price rules are built lazily and cached: a copy of
 * that response's rule, or a default rule, set to rounded and forced. The field is enabled only
 * when the rules are available, the holder allows percentage change and the allocation method is
 * PctChange.
 */
package atws.shared.activity.orders;

import account.AllocationMethods;

import control.PriceRule;

import orders.Order;
import orders.OrderRules;
import orders.OrderRulesResponse;

import app.ids.ViewIds;

/**
 * Order entry input field for percentage change.
 *
 */
public class OrderParamItemPctChange extends OrderParamItemNumeric {

    public PriceRule cachedRules;
    public final OrderEntryDataHolder holder;
    public final OrderRulesResponse defaultRulesResponse = OrderRulesResponse.createDefault();

    public OrderParamItemPctChange(OrderEntryHost host, OrderEntryFieldBase2.ValueChangeListener listener, OrderEntryDataHolder holder1) {
        super(holder1, host, null, host.findViewById(ViewIds.modify_price_panel_ll),
                ViewIds.modify_pct_change_field,
                ViewIds.modify_pct_change_field_label,
                listener,
                ViewIds.modify_field_text,
                ViewIds.modify_field_help_image,
                ViewIds.modify_field_plus_image,
                ViewIds.modify_field_minus_image);
        holder = holder1;
        // Calls the base setter directly, because this class's own override does nothing.
        super.setOrderRules(defaultRulesResponse);
    }

    @Override
    public void applyValue(Object order) {
        setValueFromObject(((Order) order).getPctChange());
    }

    @Override
    public PriceRule getPriceRules() {
        if (cachedRules == null) {
            // Built once. Since setOrderRules is ignored, the source is always the default
            // response.
            PriceRule pr = super.getPriceRules();
            cachedRules = pr != null ? PriceRule.copy(pr) : PriceRule.createDefault();
            cachedRules.setRounded(true);
            cachedRules.setForced(true);
        }
        return cachedRules;
    }

    public boolean isValueInRange() {
        Double v = (Double) getValue();
        // Accepts -200 through 1000 inclusive; null is out. So 1000.0 passes and 1000.5 fails.
        return v != null && v >= -200.0 && v <= 1000.0;
    }

    @Override
    public void refresh() {
        OrderRules or = holder.getRulesValues();
        setFieldEnabled(or != null && or.isAvailable()
                && holder.isPctChangeAllowed()
                && holder.getAllocationMethod() == AllocationMethods.PctChange);
    }

    @Override
    public void setOrderRules(OrderRulesResponse rulesResponse) {
    }

    @Override
    public String toString() {
        return "OrderParamItemPctChange[double]";
    }
}
