package control;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server subscriptions the session holds, by request id, with what each is for. They belong to
 * the session: a logout clears them.
 */
public class SubscriptionRegistry {
    private final Map<String, String> m_subscriptions = new ConcurrentHashMap<>();

    public void add(String requestId, String description) {
        m_subscriptions.put(requestId, description);
    }

    public void remove(String requestId) {
        m_subscriptions.remove(requestId);
    }

    /** The session holds server subscriptions (none before login and after a logout). */
    public boolean isEnabled() {
        return !m_subscriptions.isEmpty();
    }

    public void clear() {
        m_subscriptions.clear();
    }

    @Override
    public String toString() {
        return "SubscriptionRegistry" + m_subscriptions;
    }
}
