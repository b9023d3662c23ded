package atws.activity.base;

/**
 * A fragment that its host hides and shows instead of replacing it: it counts as visible to the
 * user only while it isn't hidden.
 */
public interface HideableFragment {
}
