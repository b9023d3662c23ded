/*
 * Declares an abstract class with no fields or methods, so only a subclass can be instantiated.
 */
package atws.activity.contractdetails4;

public abstract class CacheInvalidator {
}
