package uportfolio;

/**
 * The field the portfolio is sorted by, kept in the settings under its key: the symbol, the
 * unrealized P&L, or any web-app column by its id (the portfolio's filters and sort orders all
 * stand for this one field).
 */
public final class PortfolioSortField {
    public static final PortfolioSortField SYMBOL = new PortfolioSortField("SYMBOL");
    public static final PortfolioSortField UNREALIZED_PL = new PortfolioSortField("UNREALIZED_PL");
    /** The web-app column id that sorts by the symbol. */
    private static final String WEB_SYMBOL_KEY = "INSTRUMENT";

    private final String m_key;

    private PortfolioSortField(String key) {
        m_key = key;
    }

    public String getKey() {
        return m_key;
    }

    public String code() {
        return m_key;
    }

    /** The field of that key: SYMBOL when none is given (nothing saved yet). */
    public static PortfolioSortField fromKey(String key) {
        if (key == null || key.isEmpty() || SYMBOL.m_key.equals(key)) {
            return SYMBOL;
        }
        return UNREALIZED_PL.m_key.equals(key) ? UNREALIZED_PL : new PortfolioSortField(key);
    }

    public static PortfolioSortField fromCode(String code) {
        return fromKey(code);
    }

    /** The same field under the web-app column ids (the symbol is the instrument column). */
    public static PortfolioSortField toWebSorting(PortfolioSortField field) {
        return SYMBOL.equals(field) ? new PortfolioSortField(WEB_SYMBOL_KEY) : field;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PortfolioSortField && m_key.equals(((PortfolioSortField) o).m_key);
    }

    @Override
    public int hashCode() {
        return m_key.hashCode();
    }

    @Override
    public String toString() {
        return m_key;
    }
}
