/*
 * Runs StatefulItems one at a time in insertion order: only the head item is started, and each
 * removal starts the next head. All list changes happen under lock.
 */
package utils;

public class StatefulItemsQueue {
    public final java.util.Vector<StatefulItem> items = new java.util.Vector<>();
    public final Object lock = new Object();

    public void add(StatefulItem item) {
        synchronized (lock) {
            // Duplicates, by equals, are logged and not added, but runHead still runs.
            if (items.indexOf(item) != -1) {
                Logger.warning("Attempt to add duplicate to StatefullItemsQueue !:" + item);
            } else {
                item.setQueue(this);
                items.add(item);
            }
        }
        runHead();
    }

    public void runHead() {
        StatefulItem item = null;
        synchronized (lock) {
            StatefulItem head = items.size() > 0 ? (StatefulItem) items.get(0) : null;
            // A head that is not ready stays queued; nothing starts until a later add or remove
            // calls runHead again.
            if (head != null && head.isReady()) {
                item = head;
            }
        }
        // start outside the lock
        if (item != null) {
            item.startIfReady();
        }
    }

    public void clear() {
        synchronized (lock) {
            items.removeAllElements();
            Logger.info("StatefullItemsQueue cleared!");
        }
    }

    public void remove(StatefulItem item) {
        synchronized (lock) {
            int index = items.indexOf(item);
            if (index != 0) {
                Logger.warning("Done StatefullItemsQueue item index!==0. index=" + index + " " + item);
            }
            items.remove(item);
        }
        runHead();
    }
}
