/*
 * Lets a holder expose the AlertView it owns.
 */
package atws.shared.activity.alerts;

public interface AlertViewProvider {
    AlertView getAlertView();
}
