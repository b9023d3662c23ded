package app.trades;

/**
 * The price column of the new trades table (TRADES_NEW): the same cell as the trades table's PriceColumn.
 */
public class TradeNewPriceColumn extends PriceColumn {
}
