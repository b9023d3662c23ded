package trading;

import orders.DecisionMakerRegistry;
import orders.OrdersStorage;

/** The order state the app keeps for one session; a logout resets it. */
public final class TradingState {
    private TradingState() {
    }

    /** Decision makers are asked for again and collected order results are dropped. */
    public static void reset() {
        DecisionMakerRegistry.instance.reset();
        OrdersStorage.pendingResults.clear();
    }
}
