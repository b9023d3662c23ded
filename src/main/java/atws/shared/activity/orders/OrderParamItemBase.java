/*
 * Abstract base type for order parameter items; it declares no members.
 */
package atws.shared.activity.orders;

public abstract class OrderParamItemBase {
}
