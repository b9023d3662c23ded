package portfolio;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The partition fields of a position that a listener needs (per-account parts of a position), with
 * the key of the account they are for.
 */
public class ChooserHolder {
    private final Set<Integer> m_partitions = new LinkedHashSet<>();
    private String m_accountKey;

    public ChooserHolder() {
    }

    public ChooserHolder(String accountKey, int... partitions) {
        m_accountKey = accountKey;
        for (int p : partitions) {
            m_partitions.add(p);
        }
    }

    /** Adds the other holder's fields; its account key becomes this one's. */
    public void addPartitions(ChooserHolder other) {
        if (other != null) {
            m_partitions.addAll(other.m_partitions);
            if (other.m_accountKey != null) {
                m_accountKey = other.m_accountKey;
            }
        }
    }

    public void clearPartitions() {
        m_partitions.clear();
        m_accountKey = null;
    }

    public String accountKey() {
        return m_accountKey;
    }

    public Set<Integer> partitions() {
        return m_partitions;
    }

    public boolean isEmpty() {
        return m_partitions.isEmpty();
    }
}
