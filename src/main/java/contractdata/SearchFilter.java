package contractdata;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The security types a contract search found: one entry each, in the order of the answer; the screen filters by them. */
public final class SearchFilter {
    private SearchFilter() {
    }

    /** One security type found by a search. */
    public static final class Entry {
        private final String m_secType;

        public Entry(String secType) {
            m_secType = secType;
        }

        public String getSecType() {
            return m_secType;
        }

        @Override
        public String toString() {
            return m_secType;
        }
    }

    /** The entries of the distinct, non-empty types of secTypes. */
    public static List<Entry> of(List<String> secTypes) {
        Set<String> seen = new LinkedHashSet<>();
        for (String type : secTypes) {
            if (type != null && !type.isEmpty()) {
                seen.add(type);
            }
        }
        List<Entry> entries = new ArrayList<>();
        for (String type : seen) {
            entries.add(new Entry(type));
        }
        return entries;
    }
}
