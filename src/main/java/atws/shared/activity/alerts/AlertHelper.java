package atws.shared.activity.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import account.Account;

import atws.activity.base.BaseActivity;
import atws.shared.activity.orders.AbstractOrderActivity;

/**
 * The account notices of an order screen: an order of an allocation (an advisor's group, profile
 * or model) shows how the allocation splits among its accounts, once a screen (dialog 25); when
 * the dialog closes the screen's order is asked again.
 */
public class AlertHelper {
    private static final int ALLOCATION_DIALOG = 25;
    private static final String ACCOUNT_EXTRA = "atws.act.order.account";
    private static final String SHOWN_EXTRA = "atws.act.order.account.alerts.shown";

    private final AbstractOrderActivity m_subscription;

    public AlertHelper(AbstractOrderActivity subscription) {
        m_subscription = subscription;
    }

    /** Asks the screen's order again (its record's subscription is renewed). */
    public void refresh() {
        m_subscription.refreshOrderState();
    }

    /** Shows the allocation of the order's account, once for the screen; a plain account has none. */
    public static void showAccountAlerts(BaseActivity activity, Account account) {
        if (activity == null || account == null || !account.isAllocation()) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent.getBooleanExtra(SHOWN_EXTRA, false)) {
            return;
        }
        intent.putExtra(SHOWN_EXTRA, true);
        Bundle args = new Bundle();
        args.putString(ACCOUNT_EXTRA, account.code());
        activity.showDialog(ALLOCATION_DIALOG, args);
    }

    /** The allocation's accounts; onClose runs when the dialog is gone. */
    public static Dialog createAllocationDialog(Activity activity, Account allocation, Runnable onClose) {
        Dialog dialog = AllocationProfileDialogs.createDialog(activity, allocation);
        dialog.setOnDismissListener(d -> onClose.run());
        return dialog;
    }
}
