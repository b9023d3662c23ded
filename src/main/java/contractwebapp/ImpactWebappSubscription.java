package contractwebapp;

import app.webapp.WebAppSubscription;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

/** A web app section of the impact contract details: the page its context names, reloaded when the account changes. */
public class ImpactWebappSubscription extends WebAppSubscription {
    public ImpactWebappSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        super(key, initData);
    }
}
