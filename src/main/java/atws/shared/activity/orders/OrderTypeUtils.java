package atws.shared.activity.orders;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import orders.Order;
import orders.OrderAvailability;

/**
 * The ticket's order type drop-down (its items the order types, OrderAvailability), and the order
 * type helpers of the ticket's order type fields.
 */
public abstract class OrderTypeUtils extends DropDownOrderField {
    /** Two order types are the same when their tokens are. */
    public static final Comparator<Object> SAME_TYPE = (a, b) -> {
        Object ta = a instanceof OrderAvailability ? ((OrderAvailability) a).getToken() : null;
        Object tb = b instanceof OrderAvailability ? ((OrderAvailability) b).getToken() : null;
        return ta == tb ? 0 : 1;
    };

    /** The item of types equal to type, or null when none is. */
    public static OrderAvailability findMatching(OrderAvailability type, List types) {
        int index = type != null && types != null ? types.indexOf(type) : -1;
        return index >= 0 ? (OrderAvailability) types.get(index) : null;
    }

    private BaseOrderEntryDataHolder.OrderTypeDropDownMode m_mode;

    /** items: the order types offered; view: the row the drop-down shows in. */
    public OrderTypeUtils(OrderParamHost host, List<OrderAvailability> items, View view, ValueChangeListener listener) {
        super(host, new ArrayList(), view, View.NO_ID, View.NO_ID, Integer.MAX_VALUE, listener);
        setAllItems(items);
    }

    @Override
    public OrderAvailability getCurrentValue() {
        return (OrderAvailability) super.getCurrentValue();
    }

    /** Selects the order's type among the items (none when it is not offered). */
    @Override
    public void applyValue(Object value) {
        Object type = value != null ? ((Order) value).getOrderTypeValue() : null;
        setValue(type != null ? findMatching(new OrderAvailability(type.toString()), getItems()) : null);
    }

    /** The order type is one the drop-down offers. */
    public boolean isOrderAllowed(Object value) {
        return value != null && containsItem(value);
    }

    @Override
    public void onDropDownModeChanged(BaseOrderEntryDataHolder.OrderTypeDropDownMode dropDownMode) {
        m_mode = dropDownMode;
    }

    /** The drop-down shows the IB Algo types. */
    public boolean isIbAlgoMode() {
        return m_mode != null && m_mode.ibAlgo();
    }

    /** The ticket's page, when the field's host is a ticket. */
    public Fragment getFragment() {
        return owner instanceof OrderEntryActivity ? ((OrderEntryActivity) owner).getFragment() : null;
    }
}
