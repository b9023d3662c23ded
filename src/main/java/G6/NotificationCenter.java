package G6;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Notices posted while no screen could show them; the next screen in front takes them one by one. */
public final class NotificationCenter {

    private static final NotificationCenter INSTANCE = new NotificationCenter();

    private final ConcurrentLinkedQueue<PendingNotification> m_pending = new ConcurrentLinkedQueue<>();

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public void post(PendingNotification notification) {
        m_pending.add(notification);
    }

    /** The oldest waiting notice, removed from the queue; null when none waits. */
    public PendingNotification pollPending() {
        return m_pending.poll();
    }
}
