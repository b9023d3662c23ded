/*
 * Holds the subscription for the list of available scanners and relays its events to the bound
 * ScannersListFragment. The list host is subscribed and unsubscribed together with this
 * subscription and also unsubscribed when an activity detaches; a replacement host is subscribed
 * at once if this subscription is already active. A request sets the pending state, and a received
 * list is handed to StartupManager as refreshRunnable, which clears that state and refreshes the
 * fragment; failures are logged and queued in listState.
 */
package app.scanners;

import app.attrs.SubscriptionManager;

import android.app.Activity;

import atws.activity.base.ActivityCallbacks;
import atws.activity.scanners.ScannersListActivity;
import atws.activity.scanners.ScannersListFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ActionHelper;
import atws.shared.app.StartupManager;

import scanner.ScannerPage;
import scanner.ScannersListHost;

import utils.Logger;

/**
 * Represents a subscription to the scanners list
 *
 */
public class ScannersListSubscription extends ActionHelper
    implements ScannerPage {

  /**
   * May be null; the subscribe, unsubscribe and detach paths check for it before use.
   */
  public ScannersListHost listHost;
  /**
   * Collects the error text of each failed scanners request.
   */
  public ActionHelper.MessageQueue listState = new ActionHelper.MessageQueue();
  /**
   * Set when scanners are requested and cleared when refreshRunnable runs.
   */
  public ActionHelper.PendingState pendingState = new ActionHelper.PendingState();

  public ScannersListSubscription(ScannersListHost listModel, BaseSubscription.SubscriptionKey key) {
    super(key);
    this.listHost = listModel;
    SubscriptionManager.addSubscription(this);
  }

  public void detachScannersListActivity(final ScannersListActivity activity) {
    super.detachActivity(activity);
    if (this.listHost != null) {
      this.listHost.unsubscribe();
    }
  }

  @Override
  public void detachActivity(final Activity activity) {
    detachScannersListActivity((ScannersListActivity) activity);
  }

  @Override
  public void setScannersListHost(ScannersListHost h) {
    // Only an already subscribed page subscribes the new host at once; otherwise onSubscribe does
    // it later.
    this.listHost = h;

    String filterText = this.listHost.getTableModel().getFilterText();
    if (isSubscribed()) {
      this.listHost.subscribe();
    }
  }

  @Override
  public void onScannersFailed(String error) {
    Logger.error("Failed to receive scanners!" + error);
    this.listState.add(error);
  }

  /**
   * A first attach shows the scanners already held, while a reattach reloads them. The caller must
   * be a ScannersListFragment.
   */
  @Override
  public void attachFragment(ActivityCallbacks caller) {
    ((ScannersListFragment) caller).updateScanners();
  }

  @Override
  public void reattachFragment(ActivityCallbacks caller) {
    ((ScannersListFragment) caller).reloadScanners();
    if (this.listHost != null) {
      String searchTerm = this.listHost.getTableModel().getFilterText();
    }
  }

  @Override
  public void onSubscribe() {
    if (this.listHost != null) {
      this.listHost.subscribe();
    }
    SubscriptionManager.addSubscription(this);
    Logger.log("Scanners list subscribed", true);
  }

  @Override
  public void onUnsubscribe() {
    if (this.listHost != null) {
      this.listHost.unsubscribe();
    }
    Logger.log("Scanners list unsubscribed", true);
  }

  @Override
  public void onScannersRequested() {
    this.pendingState.set();
  }

  @Override
  public void onScannersReceived() {
    // The refresh is handed to StartupManager to run when ready instead of running directly.
    StartupManager.getInstance().runWhenReady(this.refreshRunnable);
  }

  /**
   * The bound scanners list, if any, shows the scanners received.
   */
  public final void refreshFragment() {
    ActivityCallbacks fragment = getFragment();
    // With no bound fragment nothing is redrawn, though the runnable has already cleared the
    // pending state.
    if (fragment != null) {
      ((ScannersListFragment) fragment).updateScanners();
    }
  }

  @Override
  public ScannersListHost getScannersListHost() {
    return this.listHost;
  }

  /**
   * One instance per subscription is reused for every received list.
   */
  public final Runnable refreshRunnable =
      new Runnable() {
        @Override
        public void run() {
          pendingState.clear();
          refreshFragment();
        }
      };
}
