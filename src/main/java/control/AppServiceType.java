package control;

/** External services that identify the app by its flavour name (AppType.nameForExternalService). */
public enum AppServiceType {
    TELEMETRY
}
