package uportfolio;

/**
 * Which portfolio a screen shows: all positions (COMMON), the forex view of them (COMMON_FOREX),
 * the options that can be exercised (OPTION_EXERCISE), or the totals alone (TOTALS_ONLY). The
 * session keeps one portfolio per kind (ControlRegistry.getOrCreatePortfolio).
 */
public enum UPortfolioType {
    COMMON, COMMON_FOREX, OPTION_EXERCISE, TOTALS_ONLY
}
