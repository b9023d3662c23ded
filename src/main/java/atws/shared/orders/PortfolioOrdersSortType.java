package atws.shared.orders;

import atws.app.R;

/** How the portfolio's orders list is sorted; the settings keep its code name. */
public enum PortfolioOrdersSortType {
    MOST_RECENT("MOST_RECENT", R.string.ORDERS_SORT_MOST_RECENT),
    ALPHABETICAL_SYMBOL("ALPHABETICAL_SYMBOL", R.string.ORDERS_SORT_SYMBOL_A_Z),
    ALPHABETICAL_SYMBOL_REVERSED("ALPHABETICAL_SYMBOL_REVERSED", R.string.ORDERS_SORT_SYMBOL_Z_A),
    BUYS_SELLS("BUYS_SELLS", R.string.ORDERS_SORT_BUYS_SELLS),
    SELLS_BUYS("SELLS_BUYS", R.string.ORDERS_SORT_SELLS_BUYS),
    ORDER_STATUS("ORDER_STATUS", R.string.ORDERS_SORT_STATUS);

    private final String m_codeName;
    private final int m_displayName;

    PortfolioOrdersSortType(String codeName, int displayName) {
        m_codeName = codeName;
        m_displayName = displayName;
    }

    public String codeName() {
        return m_codeName;
    }

    /** The string resource of its name in the sort dialog. */
    public int displayName() {
        return m_displayName;
    }

    /** The type of that code name; the most recent first when it names none. */
    public static PortfolioOrdersSortType getByCodeName(String codeName) {
        for (PortfolioOrdersSortType type : values()) {
            if (type.m_codeName.equals(codeName)) {
                return type;
            }
        }
        return MOST_RECENT;
    }
}
