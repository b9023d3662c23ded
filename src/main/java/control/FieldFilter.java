package control;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fields (column ids / tags) that one market-data or order message changed. Messages report each
 * changed field through onFieldChanged; listeners ask contains() to update only what changed.
 */
public class FieldFilter {
    private final Set<Integer> m_changed = Collections.synchronizedSet(new LinkedHashSet<Integer>());
    private final Map<Integer, String> m_newValues = new ConcurrentHashMap<>();

    public void onFieldChanged(int tag, Object source, String oldValue, String newValue) {
        m_changed.add(tag);
        if (newValue != null) {
            m_newValues.put(tag, newValue);
        } else {
            m_newValues.remove(tag);
        }
    }

    /** The new value of a changed field; null when it did not change or was removed. */
    public String get(int tag) {
        return m_newValues.get(tag);
    }

    public boolean contains(int tag) {
        return m_changed.contains(tag);
    }

    public boolean hasChanges() {
        return !m_changed.isEmpty();
    }

    public Set<Integer> changedTags() {
        synchronized (m_changed) {
            return new LinkedHashSet<>(m_changed);
        }
    }

    @Override
    public String toString() {
        return "FieldFilter" + changedTags();
    }
}
