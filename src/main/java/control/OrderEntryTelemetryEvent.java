package control;

/** The steps of an order ticket that its telemetry reports. */
public enum OrderEntryTelemetryEvent {
    ORDER_ENTRY_OPENED,
    ORDER_TICKET_SUBMITTED,
    ORDER_SUBMIT_FAILED,
    ORDER_SUBMIT_ABORT
}
