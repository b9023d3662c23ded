package app.dialogs;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/** The dialogs waiting for a screen: highest priority first, then in the order they came. */
public final class DialogsQueue {

    /** Local broadcast sent after a dialog is queued. */
    public static final String dialogAddedAction = "atws.app.DIALOG_ADDED";

    private static final DialogsQueue INSTANCE = new DialogsQueue();

    private static final class Entry {
        final DialogItem item;
        final long order;

        Entry(DialogItem item, long order) {
            this.item = item;
            this.order = order;
        }
    }

    private final AtomicLong m_counter = new AtomicLong();
    private final PriorityBlockingQueue<Entry> m_queue = new PriorityBlockingQueue<>(8,
            Comparator.<Entry>comparingInt(e -> -e.item.getPriority()).thenComparingLong(e -> e.order));

    public static DialogsQueue getInstance() {
        return INSTANCE;
    }

    public void enqueue(DialogItem item) {
        m_queue.add(new Entry(item, m_counter.incrementAndGet()));
    }

    /** The next dialog to show, removed from the queue; null when none waits. */
    public DialogItem poll() {
        Entry entry = m_queue.poll();
        return entry != null ? entry.item : null;
    }
}
