package atws.activity.base;

/**
 * Marks a root page that the root container hides and shows again instead of removing it
 * (with the REUSE_FRAGMENTS flag), so it keeps its state and subscription between tabs.
 */
public interface RetainedFragment {
}
