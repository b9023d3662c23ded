/*
 * Declares an empty abstract base type with no fields or methods.
 */
package atws.shared.activity.orders;

abstract public class BaseOrderEntry {
}
