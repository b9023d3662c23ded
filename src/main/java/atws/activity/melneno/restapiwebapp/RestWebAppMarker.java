/*
 * Declares an empty abstract class with no members.
 */
package atws.activity.melneno.restapiwebapp;

public abstract class RestWebAppMarker {
}
