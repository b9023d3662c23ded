package common;

/**
 * Where a subscription host's screens take their market data from (SubscriptionHost.getMarketSource). No caller
 * asks anything of it yet.
 */
public interface MarketSource {
}
