package atws.shared.activity.base;

/**
 * A page that owns a subscription: the subscription, its key, and the page's interaction state.
 */
public interface SubscriptionAware {
    BaseSubscription getSubscription();

    BaseSubscription.SubscriptionKey getSubscriptionStatus();

    /** Whether the page takes input now (see ActivityMask). */
    ActivityMask getNavigator();
}
