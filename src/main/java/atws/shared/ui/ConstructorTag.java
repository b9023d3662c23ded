/*
 * Abstract class with no members; only the type itself is declared.
 */
package atws.shared.ui;

public abstract class ConstructorTag {
}
