package utils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A list of listeners that may change while an event is dispatched to them.
 */
public class TableHost<T> {

    private final CopyOnWriteArrayList<T> m_listeners = new CopyOnWriteArrayList<>();

    public void addIfAbsent(T listener) {
        m_listeners.addIfAbsent(listener);
    }

    public void remove(T listener) {
        m_listeners.remove(listener);
    }

    public void dispatch(Consumer<T> event) {
        for (T listener : m_listeners) {
            event.accept(listener);
        }
    }
}
