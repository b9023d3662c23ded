package atws.activity.base;

import atws.shared.activity.base.BaseSubscription;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A screen whose intents carry a launch counter ("atws.intent.counter"): each launch of the same
 * screen gets its own subscription key, nested keys hang under it.
 */
public interface IntentCounterSource {

    /** One counter for the process; the first value is 1. */
    AtomicInteger intentCounter = new AtomicInteger(0);

    static int nextIntentCounter() {
        return intentCounter.incrementAndGet();
    }

    /** The key of this screen's subscription. */
    BaseSubscription.SubscriptionKey getSubscriptionStatus();
}
