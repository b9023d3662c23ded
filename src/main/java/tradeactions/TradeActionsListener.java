package tradeactions;

import portfolio.PartitionAllocation;

/**
 * The actions a contract details screen offers on its contract (its trade actions panel and menu):
 * order entry, the position's actions and the screens opened from the contract.
 */
public interface TradeActionsListener {
    /** An order ticket on the side 'B' or 'S'; from the chart's settings, for a partition's allocation (or none). */
    void openOrderEntry(char buySellChar, boolean chartSettings, PartitionAllocation partData);

    void openOptionChain();

    void openFutureSpreads();

    void onDeliveryIntent();

    void onExchangePosition();

    void rollPosition();

    void exerciseOption();

    void closePosition();

    void openSideAction(String sideSubAction);

    void openComboLegs();

    void openBookTrader();

    void addToWatchlist();
}
