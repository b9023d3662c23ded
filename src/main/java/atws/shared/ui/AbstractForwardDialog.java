/*
 * Shows an order dialog built from an OrderRequestData: its header, details and HTML body, under a
 * fixed forward title, with a reply box prefilled from the request's default message. Submitting
 * first runs the subclass hook onOrderSubmitted. It then sends a new request that carries the
 * original request id and the typed text.
 */
package atws.shared.ui;

import android.app.Activity;

import app.contract.OrderRequestData;
import app.ids.StringIds2;
import dialogs.OrderDialog;
import resources.ResourceStrings;

import atws.shared.util.BaseUIUtil;

import control.ControlRegistry;

public abstract class AbstractForwardDialog extends OrderDialog {

  public AbstractForwardDialog(Activity activity, final int messageResId, final OrderRequestData requestData, final boolean isVersion97) {
    super(activity, messageResId, requestData.getHeader(), requestData.getDetails(), isVersion97);
    setBody(BaseUIUtil.fromHtml(requestData.getMessageHtml()));
    setTitle(ResourceStrings.getString(StringIds2.forwardDialogTitle));
    setupReplyInput(requestData.getDefaultMessage(), null, null, new OrderDialogHandler() {
      @Override
      public void onSubmit(final String messageText) {
        onOrderSubmitted(activity);
        submitWithMessage(requestData, messageText);
      }
    });
  }

  public void submitWithMessage(final OrderRequestData requestData, final String messageText) {
    // The new request is built from only the original id and the text the user submitted, which
    // may differ from the prefilled default.
    final OrderRequestData orderRequestData = new OrderRequestData(requestData.getRequestId(), messageText);
    // Passing null registers no response handler for this send.
    ControlRegistry.getInstance().sendMessage(orderRequestData, null);
  }

  public abstract void onOrderSubmitted(Activity activity);
}
