package impactui;

import app.trades.TradeDetailsSubscription;

import atws.shared.activity.base.BaseSubscription;

/**
 * The Impact trade details screen's subscription. Its one action (the screen's action button) shows
 * the recurring investment the trade was made by, as the legacy screen's refresh button does.
 */
public class TradeDetailsPresenter extends TradeDetailsSubscription {
    public TradeDetailsPresenter(String execId, String conidKey, BaseSubscription.SubscriptionKey key) {
        super(execId, conidKey, key);
    }

    public void performAction() {
        requestRecurringInvestmentId();
    }
}
