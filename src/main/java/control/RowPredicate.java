package control;

import columns.ColumnIds;

/** Checks on rows and records that lists filter by. */
public final class RowPredicate {
    /** The column that asks for the contract fields only (no quotes). */
    public static final int INSTRUMENT_ONLY = ColumnIds.CONTRACT_DESCRIPTION;

    private RowPredicate() {
    }

    /** A record of a one-time request (snapshot): it is not streamed. */
    public static boolean isSnapshot(Record record) {
        return record != null && record.isSnapshotRequestSent();
    }

    public static boolean isSnapshotRecord(Record record) {
        return isSnapshot(record);
    }
}
