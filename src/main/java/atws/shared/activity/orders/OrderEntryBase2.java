/*
 * Declares an empty abstract base with no members or behavior.
 */
package atws.shared.activity.orders;

public abstract class OrderEntryBase2 {
}
