package atws.shared.activity.base;

/**
 * A screen's chart content (see ChartCallbacks).
 */
public interface ScreenCallbacks extends ContentLoader {
}
