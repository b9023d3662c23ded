package control;

/** What a one-time market-data request (ControlRegistry.requestSnapshot) asks for. */
public enum SnapshotKind {
    /** The quote fields once. */
    SNAPSHOT,
    /** The fields an order ticket shows. */
    ORDER_FIELDS,
    /** The quote fields, with the request time kept on the record. */
    TIMESTAMPED
}
