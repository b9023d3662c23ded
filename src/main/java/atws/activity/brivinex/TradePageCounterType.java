package atws.activity.brivinex;

/** The tiles of the trade launchpad's counters: orders, trades, in-the-money options, recurring investments. */
public enum TradePageCounterType {
    ORDERS,
    TRADES,
    ITM_OPTIONS,
    RECURRING
}
