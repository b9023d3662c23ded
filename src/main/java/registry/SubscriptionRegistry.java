package registry;

/**
 * Keeps the ids of the contracts a web page subscribed to through the app, so that they can be released together
 * when the page goes.
 */
public interface SubscriptionRegistry {
    void register(String contractId);

    void unregister(String contractId);

    /** Releases every registered id. */
    void unsubscribeAll();
}
