package app.trades;

/**
 * The symbol column of the new trades table (TRADES_NEW): the same cell as the trades table's SymbolColumn.
 */
public class TradeNewSymbolColumn extends SymbolColumn {
}
