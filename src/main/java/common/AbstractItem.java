package common;

/**
 * An item of a queue that moves through its states once each, in order: 0 ready (queued, not
 * started), 1 started, 2 done. A move to another state succeeds only from the one before it.
 */
public abstract class AbstractItem {
    public static final long READY = 0L;
    public static final long STARTED = 1L;
    public static final long DONE = 2L;

    private long m_state = READY;

    public synchronized long state() {
        return m_state;
    }

    public synchronized boolean isReady() {
        return m_state == READY;
    }

    /** Moves to the state when the item is in the state before it; false otherwise. */
    public synchronized boolean transitionTo(long state) {
        if (m_state != state - 1) {
            return false;
        }
        m_state = state;
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[state=" + state() + "]";
    }
}
