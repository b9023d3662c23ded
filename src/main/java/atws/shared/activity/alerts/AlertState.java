/*
 * Contract for the holder of an alert under edit: its current and original alert, editable flags,
 * refresh and an attached model.
 */
package atws.shared.activity.alerts;

import alerts.AccountProvider;

public interface AlertState {
    void attachModel(AlertFields model);

    AccountProvider getAlert();

    AccountProvider getOriginalAlert();

    boolean[] getEditableFlags();

    void refresh();
}
