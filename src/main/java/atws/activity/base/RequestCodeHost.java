/*
 * Extends NavigationHost with what a host screen exposes: readiness, bulletin messages and events,
 * its context, content container and subscription key. It also adds permission flags that default
 * to true and feedback hooks that default to off.
 */
package atws.activity.base;

import bulletin.BulletinEvent;
import bulletin.BulletinMessage;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import atws.shared.activity.base.BaseSubscription;

import java.util.concurrent.atomic.AtomicInteger;

public interface RequestCodeHost extends NavigationHost {

    /**
     * Being an interface field, this is one counter shared by every implementer in the process.
     */
    AtomicInteger requestCounter = new AtomicInteger(0);

    /**
     * Returns a new unique request code.
     */
    static int nextRequestCode() {
        // addAndGet(1) makes codes start at 1 and rise by one (first call 1, second 2); because it
        // is atomic, concurrent callers get distinct values until the int wraps.
        return requestCounter.addAndGet(1);
    }

    boolean isReady();
    void onMessage(BulletinMessage message);
    default boolean allowsRefresh() {
        return true;
    }

    default boolean allowsSwipe() {
        return true;
    }

    default boolean allowsNavigation() {
        return true;
    }

    Context getContext();
    BaseSubscription.SubscriptionKey getSubscriptionStatus();

    ViewGroup getContentContainer();
    void onPageConfigMenuClick(View view);

    default void onNewIntentHandled(Intent intent) {};

    void onEventReceived(BulletinEvent e);

    /** The host shows the feedback button of its fragments' toolbars. */
    default boolean isFeedbackEnabled() {
        return false;
    }

    /** Told each time the feedback button was shown. */
    default void onFeedbackShown() {
    }
}
