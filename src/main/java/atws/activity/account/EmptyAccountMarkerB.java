/*
 * Declares a final class with no members, holding no state or behavior.
 */
package atws.activity.account;

public final class EmptyAccountMarkerB {

}
