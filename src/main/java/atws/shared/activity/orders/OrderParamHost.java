/*
 * Host of an order parameter field: its activities, parent view, view lookup and account setter.
 * Its record defaults to null.
 */
package atws.shared.activity.orders;

import account.Account;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import control.Record;

public interface OrderParamHost {
    Activity getHostActivity();

    ViewGroup getParentView();

    View findViewById(int viewId);

    Activity getActivity();

    void setAccount(Account account);

    default Record getRecord() {
        return null;
    }
    
}
