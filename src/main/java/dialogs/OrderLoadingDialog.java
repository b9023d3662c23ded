package dialogs;

import android.app.Activity;

import orders.OrderSubmitError;
import service.ServiceResponse;

/**
 * The message of a refused order whose explanation (CQE) the server gives apart: the message at
 * once, the explanation under it when it arrives (setCqeMessage) or a failure line
 * (showCqeFailure). OK runs the callback.
 */
public class OrderLoadingDialog extends OrderDialog {

    public OrderLoadingDialog(Activity activity) {
        super(activity, DialogBuilderFactory.create().withCancelable(true).withExpanded(true));
    }

    /**
     * @param cqeMessage the explanation when already there (null: not yet)
     * @param cqeParams what the explanation is asked with (null: none comes)
     */
    public static OrderLoadingDialog create(Activity activity, String msg, ServiceResponse cqeMessage, Runnable callback, OrderSubmitError cqeParams) {
        OrderLoadingDialog dialog = new OrderLoadingDialog(activity);
        dialog.setLabel(msg);
        dialog.setup(null, null, null, new OrderDialogHandler() {
            @Override
            public void onSubmit(String text) {
                if (callback != null) {
                    callback.run();
                }
            }
        });
        if (cqeMessage != null) {
            dialog.setCqeMessage(cqeMessage);
        } else if (cqeParams != null) {
            dialog.showParamsLoading();
        }
        return dialog;
    }

    public void setCqeMessage(ServiceResponse cqeMessage) {
        onParamsLoaded(cqeMessage);
    }

    public void showCqeFailure() {
        onParamsFailed();
    }
}
