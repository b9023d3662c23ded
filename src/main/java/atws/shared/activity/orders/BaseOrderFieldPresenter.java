package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

/**
 * An order ticket field that shows its value as text in one view of its container (the view of the
 * given id). It keeps the value as it is given; the ticket hands it an order (applyValue, read by
 * updateFromOrder) and has it show its enabled state again (refreshEnabled).
 */
public abstract class BaseOrderFieldPresenter extends OrderEntryFieldBase2 {

    public BaseOrderFieldPresenter(Activity activity, View parentView, int textViewId) {
        super(new OrderEntryViewBuilder().activity(activity).parentView(parentView).valueId(textViewId));
    }

    /** The field has no editor: its label and text are reached through its own views. */
    @Override
    public OrderFlags createDelegate(OrderEntryViewBuilder builder) {
        return new OrderFlags(this, builder) {
            @Override
            public FieldDelegateCallback getCallback() {
                return new FieldHolderBase(this);
            }
        };
    }

    /** Reads what the field shows of the order; nothing by default. */
    public void updateFromOrder(Object order) {
    }

    /** Shows the field's value again (refresh); nothing by default. */
    public void refreshDisplay() {
    }

    /** The field is refreshed; nothing by default. */
    public void onRefresh() {
    }

    @Override
    public void refresh() {
        onRefresh();
        refreshDisplay();
    }

    /** Shows the field's enabled state again. */
    public void refreshEnabled() {
        applyState();
    }

    /** The ticket modifies a placed order, whose values the field must keep. */
    public boolean isDataRequired() {
        return modifyMode;
    }

    @Override
    public void applyValue(Object order) {
        updateFromOrder(order);
    }

    @Override
    public Object getCurrentValue() {
        return getValue();
    }

    @Override
    public String toText(Object value) {
        return value != null ? value.toString() : "";
    }

    @Override
    public Object findValue(String text) {
        return text;
    }
}
