package melneno;

import org.json.JSONObject;

/**
 * Handles the events (actions) a server-driven page sends before the page's subscription does.
 */
public interface WebDrivenEventHandler {
    /** True when the event was handled (the subscription leaves it). */
    boolean onEvent(String action, JSONObject message);
}
