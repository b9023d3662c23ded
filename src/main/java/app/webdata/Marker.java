/*
 * An empty abstract class with no members, usable only as a supertype.
 */
package app.webdata;

public abstract class Marker {
}
