package app.orders.ui;

import account.Account;
import account.AccountListener;

import app.trades.FilterApplier;

import atws.activity.base.ActivityCallbacks;
import atws.activity.trades.BaseTradesFragment;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;

import control.ControlRegistry;

import keys.KeyBase;

public abstract class OrdersSubscriptionBase extends ActionHelper implements FilterApplier {
  public final AccountListener accountListener;

  public KeyBase filter;
  /** A filter changed while not subscribed; the next subscribe asks the data with it. */
  public boolean resubscribePending;

  public OrdersSubscriptionBase(BaseSubscription.SubscriptionKey subscriptionKey) {
    super(subscriptionKey);
    // Kept in a field so the same instance goes to add and remove. A new lambda at removal would
    // be a different object and stay registered.
    accountListener = new AccountListener() {
      @Override
      public void accountSelected(Account newAccount) {
        onAccountChanged(newAccount);
      }
    };
  }

  /**
   * Any account change just refreshes the view; the account passed in is not used.
   */
  private void onAccountChanged(Account account) {
    refresh();
  }

  @Override
  public void onSubscribe() {
    resubscribePending = false;
    super.onSubscribe();
    ControlRegistry.getInstance().addAccountListener(accountListener);
    ActivityCallbacks callbacks = getActivityCallbacks();
    // Only BaseTradesFragment callbacks get trade notifications subscribed. onUnsubscribe removes
    // only the account listener.
    if (callbacks instanceof BaseTradesFragment) {
      ((BaseTradesFragment) callbacks).subscribeTradeNotifications();
    }
  }

  @Override
  public void onUnsubscribe() {
    super.onUnsubscribe();
    ControlRegistry.getInstance().removeAccountListener(accountListener);
  }

  public KeyBase getFilter() {
    return filter;
  }

  public void setFilter(KeyBase filter) {
    this.filter = filter;
  }

  /**
   * The page shows what the account (or another key) selects: a changed one becomes the filter, as
   * applyFilter does; true when it changed.
   */
  public boolean setAccount(KeyBase account, boolean resubscribe) {
    return applyFilter(account, resubscribe);
  }

  public void setAccount(KeyBase account) {
    setAccount(account, true);
  }

  public void setResubscribePending(boolean pending) {
    resubscribePending = pending;
  }

  /** The key (an account, a contract) that the page shows now, or null for all. */
  public KeyBase selectedKey() {
    return filter;
  }

  /**
   * Shows what key selects (null: all). A restored selection only becomes the filter, which the
   * coming subscribe asks with; otherwise the page asks its data again. True when it changed.
   */
  public boolean selectKey(KeyBase key, boolean isRestore) {
    if (java.util.Objects.equals(key, filter)) {
      return false;
    }
    return applyFilter(key, !isRestore);
  }

  /** Asks the page's data again. */
  public void reload() {
    resubscribe();
  }
}
