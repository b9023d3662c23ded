/*
 * A row view for order entry that keeps the OrderTypeFieldBase behaviour as it is. Its setReadOnly
 * override only passes the flag on to the superclass.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

public class OrderEntryRowView extends OrderTypeFieldBase {
    public OrderEntryRowView(View parent, Activity context, OrderEntryFieldBase.ValueChangeListener listener) {
        super(parent, context, listener);
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
    }
}
