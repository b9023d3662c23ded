package banner;

import portfolio.PartitionAllocation;

/**
 * The screen under a trading banner: the banner's buy and sell open its order entry.
 */
public interface TradingBannerListener {
    /** An order ticket for the side ('B' or 'S'); chartSettings and partData as the screen's own buttons pass them. */
    void openOrderEntry(char buySellChar, boolean chartSettings, PartitionAllocation partData);
}
