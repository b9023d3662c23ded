package tracking;

import java.util.concurrent.atomic.AtomicInteger;

import utils.Logger;

/**
 * Usage of the trade ads (the sheets that offer a kind of trading the account can't do yet): a tap
 * on an ad's trade button is a usage event, logged with the number of such taps in this run.
 */
public final class TradeAdTracker {
    public static final TradeAdTracker instance = new TradeAdTracker();

    private final AtomicInteger m_tradeClicks = new AtomicInteger();

    private TradeAdTracker() {
    }

    public void trackTradeClick() {
        Logger.log("Trade ad: trade button tapped (" + m_tradeClicks.incrementAndGet() + " in this run)", true);
    }
}
