package atws.activity.trades;

import app.trades.TradingSettingsSubscription;

import atws.activity.melneno.WebDrivenFragment;
import atws.shared.activity.base.BaseSubscription;

import melneno.WebAppType;

/**
 * The trading settings page (the order presets): a web driven page that the server names, run by
 * TradingSettingsSubscription (the PRESETS command).
 */
public class TradingSettingsFragment extends WebDrivenFragment<TradingSettingsSubscription> {

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.IServer;
    }

    @Override
    public TradingSettingsSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... params) {
        return new TradingSettingsSubscription(subscriptionKey);
    }
}
