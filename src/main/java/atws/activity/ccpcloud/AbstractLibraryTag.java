/*
 * Declares an empty abstract base type with no members.
 */
package atws.activity.ccpcloud;

public abstract class AbstractLibraryTag {
}
