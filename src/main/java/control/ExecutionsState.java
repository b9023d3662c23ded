package control;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import utils.Logger;

/**
 * What the screens leave for the session about executions and the tools they came from
 * (put(name, value)). It lives as long as the login: a dropped connection keeps it, a logout
 * clears it.
 */
public class ExecutionsState {
    private final Map<String, Object> m_values = new ConcurrentHashMap<>();

    public void put(String name, Object value) {
        if (value == null) {
            m_values.remove(name);
        } else {
            m_values.put(name, value);
        }
    }

    public void onDisconnected() {
        Logger.log("ExecutionsState: kept over the disconnect: " + m_values.keySet(), false);
    }

    public void onLogout() {
        m_values.clear();
    }
}
