package atws.shared.activity.base;

/**
 * The part of a screen subscription that loads the screen's content (a chart, the expanded row of
 * a list ...): load() requests it, reset() drops it so that the next load asks again.
 */
public interface ContentLoader {
    void load();

    void reset();

    boolean isLoaded();

    /**
     * What was loaded (a record, contract details ...), or null.
     */
    Object getData();
}
