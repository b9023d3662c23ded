package atws.activity.base;

import atws.shared.activity.base.BaseSubscription;

/**
 * Exposes the implementer's BaseSubscription.
 */
public interface SubscriptionProvider {
    BaseSubscription getSubscription();

    /** The subscription used when the screen has none of its own. */
    BaseSubscription defaultSubscription();

    /** Binds the screen's logic to it again after it was bound to another screen. */
    void rebindController();
}
