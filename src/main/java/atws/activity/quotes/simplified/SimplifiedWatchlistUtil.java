/*
 * A final class with no members, so it has no state or behaviour.
 */
package atws.activity.quotes.simplified;

public final class SimplifiedWatchlistUtil {

}
