package atws.activity.base;

import atws.shared.activity.base.BaseSubscription;

/**
 * Exposes the implementer's BaseSubscription.
 */
public interface SubscriptionProvider {
    BaseSubscription getSubscription();
}
