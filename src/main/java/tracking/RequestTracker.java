package tracking;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The requests of one snapshot of the account (its values, positions, orders) that are still
 * unanswered: the snapshot is complete when none is left. A new snapshot resets it.
 */
public class RequestTracker {
    private final Set<String> m_pending = new LinkedHashSet<>();

    public synchronized void add(String requestId) {
        if (requestId != null) {
            m_pending.add(requestId);
        }
    }

    /** The answer of the request came; true when it was the last one pending. */
    public synchronized boolean done(String requestId) {
        return m_pending.remove(requestId) && m_pending.isEmpty();
    }

    public synchronized boolean isComplete() {
        return m_pending.isEmpty();
    }

    public synchronized void reset() {
        m_pending.clear();
    }
}
