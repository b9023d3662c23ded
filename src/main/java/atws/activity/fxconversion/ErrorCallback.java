/*
 * Order dialog handler that, on an error, closes the presenter's current order dialog, clears its
 * reference, and posts a DispatchError carrying this callback and the message through
 * StartupManager.
 */
package atws.activity.fxconversion;

import dialogs.OrderDialog;

import atws.shared.app.StartupManager;

public class ErrorCallback implements OrderDialog.OrderDialogHandler {

    private final ConfigMenuProvider.ErrorDialog m_errorDialog;
    private final OrderDialog m_orderDialog;

    public ErrorCallback(ConfigMenuProvider.ErrorDialog errorDialog, OrderDialog orderDialog) {
        m_errorDialog = errorDialog;
        m_orderDialog = orderDialog;
    }

    /** The close-currency presenter the error goes to. */
    ConfigMenuProvider owner() {
        return m_errorDialog.m_owner;
    }

    @Override
    public void onError(String errorMessage) {
        ConfigMenuProvider owner = m_errorDialog.m_owner;
        owner.closeDialog(ConfigMenuProvider.getOrderDialog(owner));
        ConfigMenuProvider.setOrderDialog(m_errorDialog.m_owner, null);
        // Posted rather than run inline, so the error is handled after the dialog has been closed
        // and cleared.
        StartupManager.instance().post(new DispatchError(this, errorMessage));
    }
}
