package atws.shared.app;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import utils.Logger;

/**
 * Usage events of the application. There is no analytics service here: each event goes to the
 * application's log with its parameters, and the events reported in this run are remembered.
 */
public class Analytics {

    public enum Event {
        AB_FEATURES, EXCEPTION, FIREBASE_NEW_TOKEN, CAROUSER_INTERACTION;

        /** Whether this event was reported in this run. */
        public boolean reported() {
            return s_reported.contains(this);
        }
    }

    public enum Param {
        METHOD("method"), ERROR("error");

        private final String m_id;

        Param(String id) {
            m_id = id;
        }

        public String id() {
            return m_id;
        }
    }

    private static final Set<Event> s_reported = ConcurrentHashMap.newKeySet();

    public static void logEvent(Event event) {
        logEvent(event, null, Collections.emptyMap());
    }

    public static void logEvent(Event event, Throwable error, Map params) {
        s_reported.add(event);
        Logger.log("Analytics " + event + (params.isEmpty() ? "" : " " + params) + (error != null ? " error: " + error : ""), true);
    }

    public static void report(Event event, Throwable error, String detail) {
        logEvent(event, error, Collections.singletonMap(Param.ERROR.id(), detail));
    }

    /** How the server that the user works with is reached: as a customer or from inside. */
    public static String serverLocationType(boolean customer) {
        return customer ? "customer" : "internal";
    }
}
