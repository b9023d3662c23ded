package atws.shared.web;

import melneno.BackgroundTaskRunner;
import melneno.RestWebAppName;

/** The forecast markets screen comes in two versions: V2 when the server describes its web app, else V1. */
public enum ForecastVersions {
    V1("v1"),
    V2("v2");

    public final String id;

    ForecastVersions(String id) {
        this.id = id;
    }

    public static ForecastVersions current() {
        return BackgroundTaskRunner.find(RestWebAppName.FORECAST_MARKETS_2) != null ? V2 : V1;
    }
}
