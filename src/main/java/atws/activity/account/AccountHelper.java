/*
 * Declares an empty final class with no fields or methods.
 */
package atws.activity.account;

public final class AccountHelper {
}
