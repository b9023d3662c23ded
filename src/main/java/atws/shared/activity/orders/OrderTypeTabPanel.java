/*
 * Shows the simplified order types as tabs and keeps the selected tab and the field value in step.
 * updateTabs filters the offered types to the two simplified tokens, plus an optional contract
 * predicate, and rebuilds the tabs only when the list has changed. applyValue maps an order's type
 * value, whether an availability, a token or a string, to an entry and selects it with the tab
 * listener disabled. A user tap goes through TabSelectionListener, which marks user input, selects
 * the type and notifies the value listener. setFieldEnabled keeps the field enabled whenever there
 * are zero or one types.
 */
package atws.shared.activity.orders;

import common.StringUtils;

import resources.ResourceStrings;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import atws.shared.ui.table.RowFilter;
import atws.shared.util.BaseUIUtil;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import orders.Order;
import orders.OrderAvailability;
import orders.OrderTypeToken;

import utils.ContractPredicate;
import utils.ListDiffUtils;
import utils.Logger;

/**
 * Panel which shows the current order type as tabs in the order entry.
 */
public class OrderTypeTabPanel extends OrderTypeFieldBase {
    /**
     * The type selected when a requested type is not in the offered list.
     */
    public static final OrderAvailability DEFAULT_ORDER_TYPE = new OrderAvailability(OrderTypeToken.SIMPLIFIED_DEFAULT.getKey());
    /**
     * The currently offered types. Tab positions and selectType look types up by index in this
     * list.
     */
    public final List orderTypes = new ArrayList();
    public final OrderEntryDataHolder dataHolder;
    public final TabLayout tabLayout;
    public final TabSelectionListener tabListener = new TabSelectionListener();
    public ContractPredicate filter;

    public OrderTypeTabPanel(OrderEntryDataHolder dataHolder, View container, Activity activity, OrderEntryFieldBase2.ValueChangeListener listener) {
        super(container, activity, listener, ViewIds.mg, ViewIds.X1);
        this.dataHolder = dataHolder;
        tabLayout = (TabLayout) getFieldView();
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    @Override
    public void applyValue(Object value) {
        // Tab selection from this method then skips onTabSelected, so it is not reported as user
        // input or to the listener.
        tabListener.disable();
        Object tif = ((Order) value).getOrderTypeValue();
        if (tif instanceof OrderAvailability) {
            selectType(OrderTypeUtils.findMatching((OrderAvailability) tif, orderTypes));
        } else if (tif instanceof OrderTypeToken) {
            OrderTypeToken token = (OrderTypeToken) tif;
            // An unknown token becomes null, which matches nothing, so selectType falls back to
            // DEFAULT_ORDER_TYPE.
            OrderAvailability orderTypeToSave = OrderTypeToken.isUnknown(token) ? null : new OrderAvailability(token.getKey());
            selectType(OrderTypeUtils.findMatching(orderTypeToSave, orderTypes));
        } else {
            // order type saved as a string
            OrderAvailability type = tif != null && !StringUtils.isEmpty(tif.toString()) ?
                    findValue(tif.toString()) : null;
            if (OrderAvailability.isUndefined(type)) {
                type = null;
            }
            selectType(type);
            // When no type was selected, the raw saved text is shown, or an empty string when the
            // value is null.
            if (type == null) {
                getTextView().setText(tif == null ? "" : tif.toString());
            }
        }
        tabListener.enable();
    }

    public void setFilter(ContractPredicate mFilter) {
        this.filter = mFilter;
    }

    @Override
    public OrderAvailability findValue(String saved) {
        for (OrderAvailability n : (List<OrderAvailability>) orderTypes) {
            OrderTypeToken token = n.getToken();
            // A saved string matches on either the token key or its display name.
            if (StringUtils.stringsEqual(token.getKey(), saved) || StringUtils.stringsEqual(token.getDisplayName(), saved)) {
                return n;
            }
        }
        // A miss still returns an object, built from the FALLBACK token, rather than null.
        return new OrderAvailability(OrderTypeToken.FALLBACK.getKey());
    }

    public String getTypeText(OrderAvailability type) {
        return type != null ? type.getToken().getDisplayName() : "";
    }

    @Override
    public OrderAvailability getCurrentValue() {
        return (OrderAvailability) getValue();
    }

    public void updateTabs(List types) {
        if (types == null) {
            // Passing null re-filters the current list, for example after setFilter has changed
            // the predicate.
            types = orderTypes;
        }
        types = BaseUIUtil.filterRows(types, typeFilter);
        if (filter != null) {
            types = BaseUIUtil.filterByPredicate(types, filter);
        }

        // If nothing is left after filtering, the method returns when the list is already empty.
        // Otherwise it clears the list and removes all tabs.
        if (Logger.isNullOrEmpty(types)) {
            if (Logger.isNullOrEmpty(orderTypes)) {
                return;
            }
            orderTypes.clear();
        } else {
            // An unchanged list keeps the existing tabs and their selection untouched.
            if (ListDiffUtils.isSame(orderTypes, types, OrderTypeUtils.SAME_TYPE)) {
                return;
            }
            orderTypes.clear();
            orderTypes.addAll(types);
        }
        tabLayout.removeAllTabs();
        for (int i = 0; i < orderTypes.size(); i++) {
            OrderAvailability n = (OrderAvailability) orderTypes.get(i);
            if (n != null) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(n.getToken().getShortName());
                // Passing false adds the tab without selecting it, so building the tabs does not
                // fire onTabSelected.
                tabLayout.addTab(tab, false);
            } else {
                logger.err("sometning wrong: Order Type is null");
            }
        }

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // The loop treats the TabLayout's first child as the container of the tab views, and
            // gives each tab a right margin of 50 pixels.
            ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);
            View tabView = viewGroup.getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
            p.setMargins(0, 0, 50, 0);
            tabView.requestLayout();
        }
    }

    public void selectType(OrderAvailability orderTypeToSave) {
        // The lookup uses OrderAvailability equality. If neither the requested type nor the
        // default is present, nothing is selected.
        int index = orderTypes.indexOf(orderTypeToSave);
        if (index < 0) {
            Logger.warning(String.format("SimplifiedOrderType.setValue: failed to select %s, using %s", orderTypeToSave, DEFAULT_ORDER_TYPE));
            index = orderTypes.indexOf(DEFAULT_ORDER_TYPE);
        }
        if (index >= 0) {
            // Calls the base setValue directly, because this class's override calls selectType and
            // would recurse.
            super.setValue(orderTypes.get(index));
            tabLayout.getTabAt(index).select();
        }

        // Reapplies the enabled rule after every selection.
        setFieldEnabled(isEnabled() || Logger.isNullOrEmpty(orderTypes) || orderTypes.size() == 1);
    }

    @Override
    public String toText(Object value) {
        return getTypeText((OrderAvailability) value);
    }

    @Override
    public void setFieldEnabled(boolean mEnabled) {
        // Example: with one type, or none, setFieldEnabled(false) still enables the field.
        super.setFieldEnabled(mEnabled || Logger.isNullOrEmpty(orderTypes) || orderTypes.size() == 1);
    }

    @Override
    public void refresh() {
        setReadOnly(dataHolder.isReadOnly());
    }

    @Override
    public void setValue(Object value) {
        // Routing through selectType changes the stored value and the selected tab together.
        selectType((OrderAvailability) value);
    }

    @Override
    public int getLabelRes() {
        return ResourceStrings.getInt(LayoutIds.m1);
    }

    /**
     * Passes only the SIMPLIFIED_DEFAULT and SIMPLIFIED_ALTERNATIVE types. A null entry has no
     * token and is rejected.
     */
    public final RowFilter typeFilter = new RowFilter() {

        public boolean isSimplifiedType(OrderAvailability n) {
            OrderTypeToken token = n != null ? n.getToken() : null;
            return StringUtils.objectsEqual(token, OrderTypeToken.SIMPLIFIED_DEFAULT) ||
                    StringUtils.objectsEqual(token, OrderTypeToken.SIMPLIFIED_ALTERNATIVE);
        }

        @Override
        public boolean accept(Object object) {
            return isSimplifiedType((OrderAvailability) object);
        }
    };

    public class TabSelectionListener implements TabLayout.OnTabSelectedListener {

        /**
         * Cleared by applyValue around programmatic selection.
         */
        public boolean enabled = true;

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (!enabled) return;
            dataHolder.onUserInput();
            int position = tab.getPosition();
            // A position past the end of the list gives null instead of throwing.
            OrderAvailability orderType = position < orderTypes.size() ? (OrderAvailability) orderTypes.get(position) : null;
            if (!OrderAvailability.isUndefined(orderType)) {
                selectType(orderType);
                // The listener is notified after selectType, so it sees the field's new value.
                getListener().onValueChanged(OrderTypeTabPanel.this, orderType);
            } else {
                Logger.error(String.format("SimplifiedOrderType.onTabReselected: wrong position=%s, data=%s", position, orderTypes));
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        public void enable() {
            enabled = true;
        }

        public void disable() {
            enabled = false;
        }
    }
}
