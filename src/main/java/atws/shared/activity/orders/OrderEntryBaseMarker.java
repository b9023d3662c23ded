/*
 * Declares an empty abstract class, usable only as a supertype.
 */
package atws.shared.activity.orders;

public abstract class OrderEntryBaseMarker {
}
