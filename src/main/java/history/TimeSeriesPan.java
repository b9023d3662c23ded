package history;

/** Where a chart that is scrolled asks for more history: none, or further back in time. */
public enum TimeSeriesPan {
    NONE, BACKWARD
}
