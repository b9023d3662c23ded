/*
 * Declares an empty final class with no fields or methods.
 */
package atws.activity.alerts;

public final class AlertsHolderC {


}
