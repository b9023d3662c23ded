package analytics;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Analytics;
import utils.Logger;

/**
 * The usage-analytics service's calls (actions, events, screens, links, its feedback prompt).
 * Stand-in: there is no analytics service here; each call becomes an event of utils.Analytics
 * (the application's log).
 */
public final class Analytics2 {

    private Analytics2() {
    }

    public static void logAction(String action) {
        send("action", action, "Action");
    }

    public static void logEvent(String event) {
        send("event", event, "Event");
    }

    /** screen: the screen's name, null for the current one. */
    public static void onScreenShown(String screen) {
        send("screen", screen, "Screen");
    }

    public static void onLinkClicked(Context context) {
        send("link", context == null ? null : context.getClass().getSimpleName(), "Link");
    }

    /** The service's own feedback prompt: not available here, so only the request is recorded. */
    public static void showFeedback(Activity activity) {
        send("feedback", activity == null ? null : activity.getClass().getSimpleName(), "Feedback");
    }

    private static void send(String key, String value, String title) {
        try {
            JSONObject event = new JSONObject();
            event.put(key, value == null ? JSONObject.NULL : value);
            Analytics.getInstance().sendEvent(event, title);
        } catch (JSONException e) {
            Logger.error("Analytics2." + key, e);
        }
    }
}
