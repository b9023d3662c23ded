/*
 * Declares an empty abstract class with no fields or methods.
 */
package atws.activity.alerts;

public abstract class AlertsCallbackBase {
}
