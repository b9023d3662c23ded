package atws.activity.portfolio;

import atws.activity.base.ActivityCallbacks;

import oca.OcaView;

/**
 * Adds a columns-config listener and page reset and shown notifications to the screen callbacks.
 */
public interface PortfolioScreen extends ActivityCallbacks, OcaView {
    PortfolioBaseSubscription.SelectionListener getColumnsConfig();

    /** Told when the screen's subscription has subscribed (or at bind, when it already had). */
    default void onSubscriptionStarted() {
    }

    /** Told when the user's recurring investments changed. */
    default void onRecurringInvestmentsChanged() {
    }

    void onPageReset();

    void onPageShown();
}
