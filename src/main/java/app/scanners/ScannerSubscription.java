/*
 * Keeps a scanner's result subscription across ScannerActivity attach, detach and reattach,
 * forwarding state changes and quote failures to whichever activity is bound. The generic Activity
 * overrides cast to ScannerActivity and add a scanner-specific step: detaching also unsubscribes
 * the presenter, while attach and reattach first call the activity's preparation hook. Subscribe
 * and unsubscribe are paired with the presenter's own, and the subscription registers itself with
 * SubscriptionManager on creation and on each subscribe.
 */
package app.scanners;

import app.attrs.SubscriptionManager;

import android.app.Activity;

import atws.activity.scanners.ScannerActivity;
import atws.shared.activity.base.BaseActionHost;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.SharedActionHost;

import java.util.Arrays;

import scanner.ScannerListener;
import scanner.ScannerPresenter;

import utils.Logger;

public class ScannerSubscription
    extends BaseActivityScreen
    implements ScannerListener {

  /**
   * Reload, subscribe and unsubscribe use this presenter without a null check; only detaching
   * checks it.
   */
  public ScannerPresenter scannerSubscription;

  public ScannerSubscription(ScannerPresenter scannerSubscription, BaseSubscription.SubscriptionKey key) {
    super(key);
    this.scannerSubscription = scannerSubscription;
    SubscriptionManager.addSubscription(this);
  }

  public void detachScannerActivity(final ScannerActivity activity) {
    super.detachActivity(activity);
    if (this.scannerSubscription != null) {
      this.scannerSubscription.unsubscribe();
    }
  }

  @Override
  public void detachActivity(final Activity activity) {
    // An activity of any other type fails this cast.
    detachScannerActivity((ScannerActivity) activity);
  }

  public void prepareScannerActivity(ScannerActivity activity) {
    activity.onBeforeAttach();
    super.attachActivity(activity);
  }

  @Override
  public void attachActivity(final Activity activity) {
    prepareScannerActivity((ScannerActivity) activity);
  }

  public void finishScannerActivity(ScannerActivity activity) {
    activity.onBeforeReattach();
    super.reattachActivity(activity);
  }

  @Override
  public void reattachActivity(final Activity activity) {
    finishScannerActivity((ScannerActivity) activity);
  }

  /** The scanner was edited: its presenter asks for the results again. */
  public void reload() {
    this.scannerSubscription.unsubscribe();
    this.scannerSubscription.subscribe();
  }

  @Override
  public void onSubscribe() {
    // The presenter subscribes before the base step, mirrored in onUnsubscribe, where the base
    // step runs before the presenter unsubscribes.
    this.scannerSubscription.subscribe();
    super.onSubscribe();
    SubscriptionManager.addSubscription(this);
    Logger.log("Scanner quotes subscribed", true);
  }

  @Override
  public void onUnsubscribe() {
    super.onUnsubscribe();
    this.scannerSubscription.unsubscribe();
    Logger.log("Scanner quotes unsubscribed", true);
  }

  @Override
  public BaseActionHost createActionHost() {
    return new SharedActionHost(this);
  }

  @Override
  public SharedActionHost getScreenActionHost() {
    // The cast relies on the action host coming from createActionHost, which builds a
    // SharedActionHost.
    return (SharedActionHost) getActionHost();
  }

  @Override
  public void onScannerQuotesFailed(final String[] requestIds) {
    Logger.error("Failed to receive scanner quotes!" + Arrays.toString(requestIds));
    // With no bound activity the failure is only logged.
    ScannerActivity activity = (ScannerActivity) getBoundActivity();
    if (activity != null) {
      activity.showQuotesError(requestIds);
    }
  }

  @Override
  public void onStateChanged() {
    super.onStateChanged();
    ScannerActivity activity = (ScannerActivity) getBoundActivity();
    if (activity != null) {
      activity.updateState();
    }
  }

  @Override
  public ScannerPresenter getScannerPresenter() {
    return this.scannerSubscription;
  }
}
