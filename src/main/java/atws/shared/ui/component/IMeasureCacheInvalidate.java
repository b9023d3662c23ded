package atws.shared.ui.component;

/**
 * A view group that caches the measures of its children: a child whose size changed asks it to
 * measure again.
 */
public interface IMeasureCacheInvalidate {
    void requestMeasureInvalidate();
}
