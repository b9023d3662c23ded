package control;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The fields (column ids / tags) that one market-data or order message changed. Messages report each
 * changed field through onFieldChanged; listeners ask contains() to update only what changed.
 */
public class FieldFilter {
    private final Set<Integer> m_changed = Collections.synchronizedSet(new LinkedHashSet<Integer>());

    public void onFieldChanged(int tag, Object source, String oldValue, String newValue) {
        m_changed.add(tag);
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
