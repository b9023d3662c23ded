package atws.shared.activity.base;

/**
 * A screen's chart content (see ChartCallbacks).
 */
public interface ChartState extends ContentLoader {
}
