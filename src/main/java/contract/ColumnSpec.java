package contract;

/**
 * The side of an option chain's table that a cell stands in: the calls (the left panel) or the
 * puts (the right panel).
 */
public enum ColumnSpec {
    CALL, PUT;

    /** The side of the left panel (true: the calls) or of the right one. */
    public static ColumnSpec of(boolean call) {
        return call ? CALL : PUT;
    }

    public boolean isCall() {
        return this == CALL;
    }
}
