package atws.activity.exercise;

/**
 * What the option exercise list is filtered by (OptionExerciseListViewModel keeps it): the filter, and the filter just
 * chosen in the filter sheet until the list has asked the server again for it (then consumed).
 */
public class CellContext {
    private final OptionFilter m_filterType;
    private OptionFilter m_filterChange;

    public CellContext(OptionFilter filterType, OptionFilter filterChange) {
        m_filterType = filterType;
        m_filterChange = filterChange;
    }

    public OptionFilter getFilterType() {
        return m_filterType;
    }

    /** The newly chosen filter that the list has not yet asked the server for; null when none is pending. */
    public OptionFilter getFilterChange() {
        return m_filterChange;
    }

    void consumeFilterChange() {
        m_filterChange = null;
    }
}
