/*
 * Declares an empty abstract class with no fields or methods.
 */
package atws.shared.ui.component;

public abstract class PlaceholderTypeB {
}
