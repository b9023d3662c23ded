package atws.activity.account

/**
 * The metrics that the portfolio ribbon can show; [id] is the key under which the user's order
 * and visibility of a metric is saved.
 */
enum class PortfolioRibbonData(val id: String) {
    MARKET_VALUE("MARKET_VALUE"),
    MAINTENANCE_MARGIN("MAINTENANCE_MARGIN"),
    EXCESS_LIQUIDITY("EXCESS_LIQUIDITY"),
    BUYING_POWER("BUYING_POWER"),
    SMA("SMA"),
    DELTA("DELTA"),
    THETA("THETA"),
    VEGA("VEGA")
}
