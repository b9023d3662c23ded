/*
 * Keeps the screens' subscriptions: it adds, removes, refreshes and clears them, and finds one by
 * key. It also hands out the market source, the combo selector, the web app and combo factories,
 * and contract-select callbacks by id.
 */
package app.navigation;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.combo.ComboSelector;

import common.MarketSource;
import contract.ContractSelectCallback;
import factories.ComboFactory;
import factories.WebAppFactory;

public interface SubscriptionHost {
  MarketSource getMarketSource();
  void refreshSubscriptions();
  void removeSubscription(BaseSubscription s);
  BaseSubscription createSubscription(final BaseSubscription.SubscriptionKey subscriptionKey);
  WebAppFactory getWebAppIntentFactory();
  ComboFactory getComboIntentFactory();
  void clearSubscriptions();
  ContractSelectCallback getOrderSubscription(int id);
  boolean isSubscribed();
  ComboSelector getComboSelector();
  void addSubscription(final BaseSubscription s);

  /** addSubscription's other name (the order ticket keeps its subscription here). */
  default void register(final BaseSubscription s) {
    addSubscription(s);
  }

  /** The kept subscription of key, or null. */
  default BaseSubscription findSubscription(final BaseSubscription.SubscriptionKey subscriptionKey) {
    // Reads SubscriptionManager's static lookup instead of going through any member of this host.
    return app.attrs.SubscriptionManager.getSubscription(subscriptionKey);
  }
}
