package subscriptions;

import atws.shared.activity.base.BaseSubscription;

/** Subscription keys that several screens share (each derives its own under its parent). */
public final class SubscriptionKeys {
    /** The positions page of the portfolio: its table and its web page keep one subscription. */
    public static final BaseSubscription.SubscriptionKey POSITION_PORTFOLIO_KEY = new BaseSubscription.SubscriptionKey("PositionPortfolio");

    private SubscriptionKeys() {
    }
}
