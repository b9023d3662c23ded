/*
 * Empty final class with no fields, methods or behaviour.
 */
package atws.activity.orders.orderconditions;

public final class ConditionItemsStub {
}
