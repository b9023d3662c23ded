/*
 * Runs the cancel of one order for a host screen. startCancel either sends the cancel request at
 * once or first shows a dialog where the user picks a cancel time. The dialog's OK button sends
 * the request with that time, and its cancel and dismiss actions come from the host. Every send
 * first checks host.isCancelAllowed and calls prepareCancel, then passes the request to the
 * registry with the host's order listener.
 */
package atws.shared.activity.orders;

import account.Account;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import control.ControlRegistry;

import orders.OrderListener;
import orders.OrdersRequest;

import utils.Logger;

public class
OrderCancelHelper {

    public final CancelHost host;

    public
    OrderCancelHelper(CancelHost host) {
        this.host = host;
    }

    public final void
    sendCancelRequest(Long gtdCancelTime) {
        // When the host refuses, nothing is sent and only a warning is logged.
        if (host.isCancelAllowed()) {
            // The host prepares for the cancel before the request goes out, so its state is ready
            // when results arrive.
            host.prepareCancel();
            Long orderId = host.getOrderId();
            // A null gtdCancelTime means there is no chosen cancel time.
            OrdersRequest request = OrdersRequest.createRequest(null, orderId, null, gtdCancelTime);
            ControlRegistry.getInstance().sendOrder(request, host.getOrderCallback());
        } else {
            Logger.warn("order cancel is not allowed");
        }
    }

    public final void
    onCancelTimeSelected(ManualCancelTimeDialog dialog) {
        // The selected time is read when OK is pressed, not when the dialog is built.
        Long selectedTime = dialog.getSelectedTimeMillis();
        sendCancelRequest(selectedTime);
    }

    public final Runnable
    createCancelAction(final ManualCancelTimeDialog dialog) {
        return () -> onCancelTimeSelected(dialog);
    }

    public void
    initDialog(ManualCancelTimeDialog dialog) {
        // Binds the same OK, cancel and dismiss actions to a dialog that this helper did not
        // create.
        bindDialogActions(dialog, createCancelAction(dialog), host.getCancelAction());
    }

    public final void
    bindDialogActions(ManualCancelTimeDialog dialog, Runnable okAction, Runnable cancelAction) {
        dialog.setButtonListener(ManualCancelTimeDialog.createButtonListener(okAction, cancelAction, host.getDismissListener()));
    }

    public final void
    showManualCancelDialog(Account a) {
        ManualCancelTimeDialog dialog = new ManualCancelTimeDialog();
        bindDialogActions(dialog, createCancelAction(dialog), host.getCancelAction());
        dialog.setDefaultArguments();
        FragmentActivity activity = host.getActivity2();
        dialog.show(activity.getSupportFragmentManager(), "manualCancelTimeTag");
    }

    public void
    startCancel(Account a) {
        // The account decides whether to ask for a time; otherwise the cancel is sent with no
        // time.
        if (Account.isManualCancelTimeAllowed(a)) {
            showManualCancelDialog(a);
        } else {
            sendCancelRequest(null);
        }
    }

    public interface CancelHost {
        OrderListener
        getOrderCallback();

        Long getOrderId();

        void prepareCancel();

        boolean isCancelAllowed();

        FragmentActivity getActivity2();

        DialogInterface.OnDismissListener
        getDismissListener();

        Runnable
        getCancelAction();
    }
}
