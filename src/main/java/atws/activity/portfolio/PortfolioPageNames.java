/*
 * Portfolio pages, each with a short symbol code. bySymbol scans the values in declaration order
 * and returns the first whose symbol equals the argument, or null when none matches; for example
 * "OR" gives ORDERS.
 */
package atws.activity.portfolio;

import common.StringUtils;

public enum PortfolioPageNames {
    POSITIONS("P"),
    OPTIONS("O"),
    ORDERS("OR"),
    TRADES("T"),
    IMPACT_LENS("I"),
    FIN_LENS("F"),
    BALANCES("B"),
    NEWS("N"),
    RECURRING("R");

    private final String m_symbol;

    PortfolioPageNames(String symbol) {
        m_symbol = symbol;
    }

    public static PortfolioPageNames bySymbol(String symbol) {
        for (PortfolioPageNames pageNames : values()) {
            if (StringUtils.equal(symbol, pageNames.m_symbol)) {
                return pageNames;
            }
        }
        return null;
    }

    public String symbol() {
        return m_symbol;
    }
}
