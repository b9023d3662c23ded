/*
 * Declares an abstract class with no members, so it carries no state or behavior.
 */
package atws.activity.account;

public abstract class AbstractAccountHelper {
}
