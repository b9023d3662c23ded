package webapp;

import app.webapp.WebAppSubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

/**
 * A web app page run from the URL its context carries (app.webapp.WebAppSubscription) that its
 * screen closes when the page's flow ends (the sign-up page): closing ends the subscription.
 */
public class WebAppController extends WebAppSubscription {
    public WebAppController(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        super(key, initData);
    }

    public void close() {
        destroy();
    }
}
