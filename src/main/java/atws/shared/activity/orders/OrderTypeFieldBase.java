package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import orders.OrderAvailability;
import orders.OrderTypeToken;

/**
 * An order entry field whose value is an order type (OrderAvailability), shown by its name.
 */
public class OrderTypeFieldBase extends OrderEntryFieldBase2 {

    public OrderTypeFieldBase(View parent, Activity activity, ValueChangeListener listener) {
        this(parent, activity, listener, View.NO_ID, View.NO_ID);
    }

    /** fieldId: the view that takes the choice; textId: the view that shows the type's text. */
    public OrderTypeFieldBase(View container, Activity activity, ValueChangeListener listener, int fieldId, int textId) {
        super(builder(container, activity, listener, fieldId, textId));
    }

    private static OrderEntryViewBuilder builder(View container, Activity activity, ValueChangeListener listener, int fieldId, int textId) {
        OrderEntryViewBuilder builder = new OrderEntryViewBuilder().setActivity(activity).setView(container).setListener(listener).withInput(fieldId);
        builder.textViewId = textId;
        return builder;
    }

    public TextView getTextView() {
        return getDelegate().getTextView();
    }

    @Override
    public Object getCurrentValue() {
        return getValue();
    }

    @Override
    public String toText(Object value) {
        return value instanceof OrderAvailability ? ((OrderAvailability) value).getToken().getDisplayName() : "";
    }

    @Override
    public void applyValue(Object value) {
        setValue(value);
    }

    /** The type saved under its key, or none. */
    @Override
    public Object findValue(String saved) {
        return saved != null ? new OrderAvailability(saved) : null;
    }
}
