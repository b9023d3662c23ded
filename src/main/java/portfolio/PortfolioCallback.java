package portfolio;

import commands.JsonCallback;

/**
 * Receives the portfolio of the selected account: {"positions": [{"id", "conidEx", "symbol",
 * "position", "marketPrice", "marketValue", "averageCost", "unrealizedPnl"} ...]}.
 */
public interface PortfolioCallback extends JsonCallback {
}
