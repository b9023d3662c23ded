/*
 * Empty abstract base type with no members of its own.
 */
package app.lorrevik;

public abstract class OrderEditBase {
}
