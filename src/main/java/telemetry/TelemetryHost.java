package telemetry;

/** A screen that names the app component its telemetry events belong to. */
public interface TelemetryHost {
    TelemetryAppComponent getTelemetryComponent();
}
