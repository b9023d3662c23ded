package columns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A set of market-data column ids (ColumnIds) that a record listener needs. A record asks the server
 * for the union of its listeners' sets (control.Record.buildMarketRequest). Keeps insertion order.
 */
public class ActionBarConfig {
    private final Set<Integer> m_ids = new LinkedHashSet<>();

    /** No columns. */
    public static final ActionBarConfig EMPTY = new ActionBarConfig();

    public ActionBarConfig() {
    }

    public ActionBarConfig(int... ids) {
        for (int id : ids) {
            m_ids.add(id);
        }
    }

    public ActionBarConfig(Integer[] ids) {
        if (ids != null) {
            Collections.addAll(m_ids, ids);
        }
    }

    public ActionBarConfig(Collection<Integer> ids) {
        if (ids != null) {
            m_ids.addAll(ids);
        }
    }

    public ActionBarConfig(ActionBarConfig other) {
        if (other != null) {
            m_ids.addAll(other.m_ids);
        }
    }

    /** The ids of both. */
    public ActionBarConfig(ActionBarConfig other, Collection<Integer> ids) {
        this(other);
        if (ids != null) {
            m_ids.addAll(ids);
        }
    }

    /** The ids of a set, empty for null. */
    public static Set<Integer> idsOf(ActionBarConfig config) {
        return config == null ? Collections.<Integer>emptySet() : config.m_ids;
    }

    public ActionBarConfig add(int id) {
        m_ids.add(id);
        return this;
    }

    public ActionBarConfig add(int... ids) {
        for (int id : ids) {
            m_ids.add(id);
        }
        return this;
    }

    public ActionBarConfig addColumn(int id) {
        return add(id);
    }

    public ActionBarConfig addColumns(int... ids) {
        return add(ids);
    }

    /** The ids of a list of columns (RecordUtils' icon columns). */
    public ActionBarConfig addColumns(Collection ids) {
        return addAll((Collection<Integer>) ids);
    }

    public ActionBarConfig addFlags(ActionBarConfig other) {
        return addAll(other);
    }

    public ActionBarConfig addAll(ActionBarConfig other) {
        m_ids.addAll(idsOf(other));
        return this;
    }

    public ActionBarConfig addAll(Collection<Integer> ids) {
        m_ids.addAll(ids);
        return this;
    }

    /** Adds the other set's ids; true when that added any. */
    public boolean mergeFrom(ActionBarConfig other) {
        return m_ids.addAll(idsOf(other));
    }

    public boolean remove(int id) {
        return m_ids.remove(id);
    }

    public void removeAll(ActionBarConfig other) {
        m_ids.removeAll(idsOf(other));
    }

    public void clear() {
        m_ids.clear();
    }

    public void clearFlags() {
        m_ids.clear();
    }

    public boolean contains(int id) {
        return m_ids.contains(id);
    }

    public boolean containsAll(ActionBarConfig other) {
        return m_ids.containsAll(idsOf(other));
    }

    public int size() {
        return m_ids.size();
    }

    public boolean isEmpty() {
        return m_ids.isEmpty();
    }

    public boolean isNotEmpty() {
        return !m_ids.isEmpty();
    }

    public List<Integer> getColumns() {
        return new ArrayList<>(m_ids);
    }

    public List<Integer> toList() {
        return new ArrayList<>(m_ids);
    }

    public int[] getFieldIds() {
        int[] out = new int[m_ids.size()];
        int i = 0;
        for (Integer id : m_ids) {
            out[i++] = id;
        }
        return out;
    }

    public Integer[] toArray() {
        return m_ids.toArray(new Integer[0]);
    }

    /** The ids as the comma separated list of a market-data request. */
    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (Integer id : m_ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ActionBarConfig && ((ActionBarConfig) o).m_ids.equals(m_ids);
    }

    @Override
    public int hashCode() {
        return m_ids.hashCode();
    }

    @Override
    public String toString() {
        return encode();
    }

    public ActionBarConfig merge(ActionBarConfig other) {
        return addAll(other);
    }
}
