package atws.activity.base;

/**
 * What a page adds to its host activity beyond the page hooks; a page without one returns null.
 */
public interface ActivityExtension {
}
