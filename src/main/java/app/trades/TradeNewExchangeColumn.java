package app.trades;

/**
 * The exchange column of the new trades table (TRADES_NEW): the same cell as the trades table's ExchangeColumn.
 */
public class TradeNewExchangeColumn extends ExchangeColumn {
}
