package subscriptions;

import atws.shared.activity.base.BaseSubscription;
import push.PushSource;

/**
 * The push list screen's subscription: it keeps the screen's push messages across its re-creation.
 */
public class PushSubscription extends BaseSubscription {
    private final PushSource m_pushSource = new PushSource();

    public PushSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    public PushSource getPushSource() {
        return m_pushSource;
    }
}
