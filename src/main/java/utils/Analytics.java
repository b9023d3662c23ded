package utils;

import org.json.JSONObject;

/**
 * Usage events of a screen, as JSON. There is no analytics service here: each event goes to the application's
 * log under the screen's title.
 */
public class Analytics {
    private static final Analytics s_instance = new Analytics();

    public static Analytics getInstance() {
        return s_instance;
    }

    public void sendEvent(JSONObject event, String title) {
        Logger.log("Analytics event of " + title + ": " + event, true);
    }
}
