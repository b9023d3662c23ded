/*
 * Callbacks an order entry view offers: view lookup, activity, error display and change notice.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

public interface OrderEntryCallbacks {

    View findViewById(int id);

    Activity getActivity();

    void showError(String msg);

    void onDataChanged();
}
