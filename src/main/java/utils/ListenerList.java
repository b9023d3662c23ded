package utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners in the order they were added. A visit walks a snapshot, so a listener may add or
 * remove listeners while it is told.
 */
public class ListenerList {
    /** Is handed each listener of a visit. */
    public interface Visitor {
        void visit(Object listener);
    }

    private final CopyOnWriteArrayList<Object> m_listeners = new CopyOnWriteArrayList<>();

    public void add(Object listener) {
        m_listeners.add(listener);
    }

    /** Adds the listener unless it is there already; true when added. */
    public boolean addIfAbsent(Object listener) {
        return m_listeners.addIfAbsent(listener);
    }

    public boolean remove(Object listener) {
        return m_listeners.remove(listener);
    }

    public int size() {
        return m_listeners.size();
    }

    public void visit(Visitor visitor) {
        for (Object listener : m_listeners) {
            visitor.visit(listener);
        }
    }
}
