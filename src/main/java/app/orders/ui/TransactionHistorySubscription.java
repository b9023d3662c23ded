/*
 * Tracks whether transaction history pages were invalidated while none was shown. A local
 * broadcast receiver, registered at construction and again on subscribe, sets the shared flag only
 * when no activity callbacks are attached, and getInvalidatedFlag exposes that flag to callers.
 */
package app.orders.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import atws.activity.base.ActivityCallbacks;
import atws.app.TwsApp;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;

import java.util.concurrent.atomic.AtomicBoolean;

public class TransactionHistorySubscription extends ActionHelper {
  /**
   * Set by the receiver and not reset in this class; readers reach it through getInvalidatedFlag
   * or invalidatedFlagOf.
   */
  public final AtomicBoolean invalidated = new AtomicBoolean(false);
  public final BroadcastReceiver invalidateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // While callbacks are attached the broadcast is ignored, so only a page that was away gets
      // marked.
      if (getActivityCallbacks() == null) {
        invalidatedFlagOf(TransactionHistorySubscription.this).set(true);
      }
    }
  };

  public TransactionHistorySubscription(BaseSubscription.SubscriptionKey subscriptionKey) {
    super(subscriptionKey);
    // Registered here and again in onSubscribe; unregistered in onUnsubscribe.
    LocalBroadcastManager.getInstance(TwsApp.getInstance().getApplicationContext()).registerReceiver(invalidateReceiver, new IntentFilter("INVALIDATE_LORVAVIA_PAGES"));
  }

  public static AtomicBoolean invalidatedFlagOf(TransactionHistorySubscription subscription) {
    return subscription.invalidated;
  }

  @Override
  public void onSubscribe() {
    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(TwsApp.getInstance().getApplicationContext());
    // Unregistering first keeps a single registration. The constructor already registered the
    // receiver, and LocalBroadcastManager would otherwise deliver each broadcast twice.
    manager.unregisterReceiver(invalidateReceiver);
    manager.registerReceiver(invalidateReceiver, new IntentFilter("INVALIDATE_LORVAVIA_PAGES"));
  }

  @Override
  public void onUnsubscribe() {
    LocalBroadcastManager.getInstance(TwsApp.getInstance().getApplicationContext()).unregisterReceiver(invalidateReceiver);
  }

  public AtomicBoolean getInvalidatedFlag() {
    return invalidated;
  }

  @Override
  public void onDetach(ActivityCallbacks fragment) {
    super.onDetach(fragment);
  }

  public String getScreenName() {
    return "TransactionHistorySubscription";
  }
}
