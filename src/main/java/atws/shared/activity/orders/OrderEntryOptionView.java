package atws.shared.activity.orders;

import android.view.View;

/**
 * An order option's row in the ticket: the row (rowId) in the container, with the switch
 * (switchId) that takes the option and its label (labelId, none when 0).
 */
public abstract class OrderEntryOptionView extends OrderEntryFieldBase2 {
    public final OrderEntryCallbacks callbacks;

    public OrderEntryOptionView(OrderEntryCallbacks callbacks, View container, int rowId, int switchId, int labelId, ValueChangeListener listener) {
        super(new OrderEntryViewBuilder().setActivity(callbacks.getActivity()).setView(container.findViewById(rowId)).setListener(listener)
                .withInput(switchId).withLabel(labelId != 0 ? labelId : View.NO_ID));
        this.callbacks = callbacks;
    }

    /** The user may change the option. */
    public boolean isEditable() {
        return true;
    }
}
