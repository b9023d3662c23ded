/*
 * Base for order edit screens built on the orders table activity: row selection is off and editing
 * is on. Data changes and cancel are routed to the current order entry fragment and to the error
 * display. Every activity started from here gets this activity's counter forwarded as delegate
 * extras. getOrderSide takes the side from the fragment first, then from the intent, then falls
 * back to buy.
 */
package app.lorrevik;

import android.content.Intent;

import atws.shared.activity.orders.OrderDataListener;
import atws.shared.activity.orders.OrderEntryView;

import control.OrderSide;

public abstract class OrderEditActivityBase extends OrderTableActivityBase implements OrderDataListener {

    public void refreshEditor() {
        OrderEntryView orderEntryView = (OrderEntryView) getCurrentFragment();
        if (orderEntryView != null) {
            orderEntryView.hideOvernightAd();
        }
    }

    public abstract void showError(String errorText);

    @Override
    public boolean isSelectionEnabled() {
        return false;
    }

    @Override
    public void onDataChanged() {
        OrderEntryView orderEntryView = (OrderEntryView) getCurrentFragment();
        if (orderEntryView != null) {
            refreshEditor();
        }
    }

    @Override
    public void cancelEdit() {
        dismissMessage();
    }

    @Override
    public boolean isEditEnabled() {
        return true;
    }

    public char getOrderSide() {
        OrderEntryView orderEntryView = (OrderEntryView) getCurrentFragment();
        char orderSide = 0;
        if (orderEntryView != null) {
            orderSide = orderEntryView.getOrderSide();
        }

        // Without a known side, use the side passed with the intent, buy by default
        if (OrderSide.fromChar(orderSide) == OrderSide.NONE) {
            // If the intent has no side extra, 'B' is used, and 'B' is also used when there is no
            // intent at all.
            orderSide = (getIntent() != null) ? getIntent().getCharExtra("atws.act.contractdetails.orderSide", 'B') : 'B';
        }
        return orderSide;
    }

    public void addCounterExtras(Intent intent) {
        // Pass the counter of this activity on as delegate info
        int indexOfDelegate = getIntent().getIntExtra("atws.intent.counter", -1);
        // -1 marks an intent that carried no counter; in that case no delegate extras are added at
        // all.
        if (indexOfDelegate != -1) {
            intent.putExtra("atws.intent.counter.class.name.delegate", getClass().getName());
            intent.putExtra("atws.intent.counter.delegate", indexOfDelegate);
        }
    }

    public void dismissMessage() {
        // Both cancelEdit and dismissMessage reach showError with null, so implementations must
        // accept null and treat it as no message.
        showError(null);
    }

    @Override
    public void startActivity(Intent intent) {
        // Extras are added before the super call so that the launched intent already carries them;
        // startActivityForResult does the same.
        addCounterExtras(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        addCounterExtras(intent);
        super.startActivityForResult(intent, requestCode);
    }
}
