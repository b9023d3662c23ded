/*
 * A drop-down for an order's allocation method. applyValue accepts an AllocationMethods value
 * directly, or any other value whose first character is looked up as a key. The field is visible
 * only when order rules exist, support allocation, and the data holder can allocate.
 */
package atws.shared.activity.orders;

import app.ids.ViewIds;

import common.StringUtils;

import account.AllocationMethods;

import android.view.View;

import java.util.List;

import orders.Order;
import orders.OrderRules;

/**
 * Handles Order Allocation field in Order Entry dialog
 */
public class OrderAllocationController extends DropDownOrderField {
    public final OrderEntryDataHolder orderEntryDataHolder;

    public OrderAllocationController(OrderEntryDataHolder holder, List<AllocationMethods> items, View rootView, OrderEntryFieldBase2.ValueChangeListener valueChangeListener) {
        super(holder.getEntryHost(), items, rootView, ViewIds.allocationContainer, ViewIds.allocationLabel, ViewIds.allocationValue, valueChangeListener);
        orderEntryDataHolder = holder;
    }

    @Override
    public void applyValue(Object value) {
        Object entryValue = ((Order) value).getAllocation();
        if (entryValue instanceof AllocationMethods) {
            setValue((AllocationMethods) entryValue);
        } else if (entryValue != null) {
            // Only the first character of the value's text is used as the key, so "AB" looks up
            // 'A'.
            setValue(AllocationMethods.findByKey(entryValue.toString().charAt(0)));
        }
    }

    @Override
    public String toText(Object object) {
        return toDisplayString((AllocationMethods) object);
    }

    @Override
    public void refresh() {
        OrderRules rules = orderEntryDataHolder.getOrderRules();
        setVisible(rules != null && rules.allocationSupported() && orderEntryDataHolder.canAllocate());
    }

    @Override
    public AllocationMethods resolveItem(String itemString) {
        // Always returns INVALID, whatever the text.
        return AllocationMethods.INVALID;
    }

    @Override
    public AllocationMethods findValue(String key) {
        // A null or empty key gives null without a lookup.
        return !StringUtils.isEmpty(key) ? AllocationMethods.findByString(key) : null;
    }

    public String toDisplayString(AllocationMethods item) {
        // A null item shows as null.
        return item == null ? null : item.getDisplayValue();
    }
}
