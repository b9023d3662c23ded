/*
 * Base for a field that holds a list of alert conditions, each wrapped in an
 * AlertConditionWrapper, with subclasses supplying the storage through setItems, notifyChanged and
 * getConditionsData. An item's text comes from AccountProvider.getConditionText applied to its
 * condition.
 */
package atws.shared.activity.alerts;

import atws.shared.activity.orders.OrderEntryFieldBase2;
import atws.shared.activity.orders.OrderEntryViewBuilder;

import alerts.AccountProvider;

import java.util.ArrayList;
import java.util.List;

import utils.StringList;

public abstract class AlertListAdapter extends OrderEntryFieldBase2 {
    public AlertListAdapter(OrderEntryViewBuilder builder) {
        super(builder);
    }

    /**
     * Casts each element to AccountProvider.AlertConditionItem and wraps it, keeping the order;
     * null input gives an empty list.
     */
    public static ArrayList<AlertConditionWrapper> toAdapterItems(StringList conditionsData) {
        ArrayList<AlertConditionWrapper> itemsList = new ArrayList<>();
        if (conditionsData != null) {
            for (Object cond : conditionsData) {
                itemsList.add(new AlertConditionWrapper((AccountProvider.AlertConditionItem) cond));
            }
        }
        return itemsList;
    }

    public abstract void setItems(List<AlertConditionWrapper> conditionData);

    public abstract void notifyChanged();

    public abstract StringList getConditionsData();

    @Override
    public void onValueSet(Object value) {
        onItemSelected((AlertConditionWrapper) value);
    }

    public String getItemText(AlertConditionWrapper item) {
        return AccountProvider.getConditionText(item.getCondition());
    }

    public void onItemSelected(AlertConditionWrapper item) {
    }

    @Override
    public String toText(Object value) {
        return getItemText((AlertConditionWrapper) value);
    }

    /**
     * The list has no single value: lookup and current value both return null, and setting a value
     * only calls the empty onItemSelected hook.
     */
    @Override
    public AlertConditionWrapper findValue(String data) {
        return null;
    }

    @Override
    public AlertConditionWrapper getCurrentValue() {
        return null;
    }
}
