package control;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import atws.shared.telemetry.BaseTelemetryHolder;

import telemetry.TelemetryAppComponent;

import utils.Analytics;
import utils.Logger;

/**
 * What the screens leave for the session about executions and the tools they came from
 * (put(name, value)), and the session's screen telemetry: while it is enabled (a login option), the
 * time each screen of a telemetry component stays in front is reported when it leaves, and the
 * screens' own telemetry events go out through it. It lives as long as the login: a dropped
 * connection keeps it, a logout clears it.
 */
public class ExecutionsState {
    private final Map<String, Object> m_values = new ConcurrentHashMap<>();
    private final Map<String, Long> m_shownAt = new ConcurrentHashMap<>();
    private volatile boolean m_enabled = true;
    private volatile boolean m_reloadRequired;

    public void put(String name, Object value) {
        if (value == null) {
            m_values.remove(name);
        } else {
            m_values.put(name, value);
        }
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
        if (!enabled) {
            m_shownAt.clear();
        }
    }

    /** A screen turns the telemetry off (the post-trade screen, when the user opts out of it). */
    public void disable(Activity activity, boolean enabled) {
        Logger.log("ExecutionsState: telemetry " + (enabled ? "on" : "off") + " by " + activity.getClass().getSimpleName(), true);
        setEnabled(enabled);
    }

    /** The executions the screens show are to be asked for again (a contract's actions changed them). */
    public void setReloadRequired(boolean reloadRequired) {
        m_reloadRequired = reloadRequired;
    }

    public boolean isReloadRequired() {
        return m_reloadRequired;
    }

    /** The chart annotation the user opened, by its title. */
    public void storeAnnotation(String title, String annotationId) {
        put("annotation:" + title, annotationId);
    }

    public void sendTelemetry(BaseTelemetryHolder event) {
        if (m_enabled && event != null) {
            event.send(event.getClass());
        }
    }

    public void onActivityResumed(Activity activity, boolean showDialogs, TelemetryAppComponent component) {
        onShown(activity.getClass().getName(), component);
    }

    public void onActivityDestroyed(Activity activity, boolean showDialogs, TelemetryAppComponent component) {
        onHidden(activity.getClass().getName(), component);
    }

    public void onFragmentShown(Fragment fragment, TelemetryAppComponent component) {
        onShown(fragment.getClass().getName(), component);
    }

    public void onFragmentHidden(Fragment fragment, TelemetryAppComponent component) {
        onHidden(fragment.getClass().getName(), component);
    }

    private void onShown(String screen, TelemetryAppComponent component) {
        if (m_enabled && component != null && component != TelemetryAppComponent.Empty) {
            m_shownAt.putIfAbsent(screen, System.currentTimeMillis());
        }
    }

    private void onHidden(String screen, TelemetryAppComponent component) {
        Long shownAt = m_shownAt.remove(screen);
        if (shownAt == null || !m_enabled) {
            return;
        }
        try {
            JSONObject event = new JSONObject()
                    .put("component", component.name())
                    .put("action", "screen_time")
                    .put("screen", screen.substring(screen.lastIndexOf('.') + 1))
                    .put("duration_ms", System.currentTimeMillis() - shownAt);
            Analytics.getInstance().sendEvent(event, component.name());
        } catch (JSONException e) {
            Logger.err("ExecutionsState: " + e);
        }
    }

    public void onDisconnected() {
        Logger.log("ExecutionsState: kept over the disconnect: " + m_values.keySet(), false);
    }

    public void onLogout() {
        m_values.clear();
        m_shownAt.clear();
    }
}
