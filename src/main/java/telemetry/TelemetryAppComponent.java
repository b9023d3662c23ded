package telemetry;

/** The part of the app that a telemetry event is reported for. */
public enum TelemetryAppComponent {
    Empty,
    TradeWorldwide
}
