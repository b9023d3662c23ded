package portfolio;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The portfolio tags of a position that a listener asks for ("c" the position, "fp" the market
 * price, "dpl" the daily P&L ...), in the order they were added.
 */
public class TagSet {
    /** No portfolio tags: the listener needs the position's market data only. */
    public static final TagSet NONE = new TagSet();

    private final Set<String> m_keys = new LinkedHashSet<>();

    public TagSet(String... keys) {
        m_keys.addAll(Arrays.asList(keys));
    }

    public void add(String key) {
        if (this == NONE) {
            throw new UnsupportedOperationException("TagSet.NONE stays empty");
        }
        m_keys.add(key);
    }

    public Set<String> keys() {
        return Collections.unmodifiableSet(m_keys);
    }

    public boolean isEmpty() {
        return m_keys.isEmpty();
    }

    @Override
    public String toString() {
        return String.join(",", m_keys);
    }
}
