package portfolio;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The kinds of totals rows a portfolio request asks for (portfolio.PortfolioMessage's ROW_TYPES):
 * one character a kind, in the order of TYPES, '1' when asked. The first kind is the totals row
 * itself, which a totals-only request always sets.
 */
public class RowTypeFlags {
    public static final String TOTALS = "TOTALS";
    public static final String VALUE = "VALUE";
    public static final String CASH = "CASH";
    public static final String MARGIN = "MARGIN";
    public static final String PNL = "PNL";

    public static final List<String> TYPES = Arrays.asList(TOTALS, VALUE, CASH, MARGIN, PNL);

    private final Set<String> m_flags = new LinkedHashSet<>();

    /** Unknown kinds are ignored. */
    public void addFlag(String flag) {
        if (TYPES.contains(flag)) {
            m_flags.add(flag);
        }
    }

    public String getEncodedFlags() {
        StringBuilder out = new StringBuilder(TYPES.size());
        for (String type : TYPES) {
            out.append(m_flags.contains(type) ? '1' : '0');
        }
        return out.toString();
    }
}
