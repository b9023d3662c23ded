package atws.activity.base;

import atws.shared.activity.base.BaseSubscription;

/**
 * The stand-in subscription of a screen that has none of its own: it carries the screen's key and
 * runs no data; it isn't kept by SubscriptionManager.
 */
public class NoopSubscription extends BaseSubscription {

    public NoopSubscription(SubscriptionKey key) {
        super(key, false);
    }
}
