/*
 * Keeps one static, concurrent registry of screen subscriptions keyed by SubscriptionKey and
 * applies lifecycle actions across it. Removed entries are overwritten with
 * BaseSubscription.PLACEHOLDER rather than deleted, and the map is rebuilt without them once it
 * holds more than 50 entries. Most bulk operations walk the active entries (non-null,
 * non-placeholder) in unsubscribe priority order. They unbind, unsubscribe, resubscribe or clean
 * up each one only when its SurvivalLevel allows, sparing the given top subscription and, for
 * unsubscribe and cleanup, entries whose parent key is the top's key. On pause, an
 * AutoUnsubscriber timer later unsubscribes everything.
 */
package app.attrs;

import app.quotes.QuotesSubscription;

import common.ILogger;
import common.StringUtils;

import app.optionchain.OptionChainFragment;

import app.contract.SecurityType;

import contractdetails.ContractDetailsData;

import app.scanners.ScannerSubscription;
import app.scanners.ScannersListSubscription;

import appbase.AppBaseActivity;

import app.fyi.NotificationActivity2;

import android.text.format.DateUtils;

import atws.activity.booktrader.BookTraderModifyOrderActivity;
import atws.activity.carbonoffsets.ImpactCarbonTransactionHistoryFragment;
import atws.activity.closeallpositions.CloseAllPositionsActivity;
import atws.activity.combo.OptionChainActivity;
import atws.activity.debug.DebugActivity;
import atws.activity.image.StartupActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.orders.LorreVikActivity;
import atws.activity.portfolio.PortfolioTotalsManager;
import atws.activity.portfolio.BasePortfolioFragmentSubscription;
import atws.activity.quotes.simplified.WatchlistSelectorFragment.WatchlistFragmentType;
import atws.activity.scanners.ScannerActivity;
import atws.activity.scanners.ScannersListActivity;
import atws.activity.selectcontract.QueryContractSubscription;
import atws.activity.trades.TradeDetailsActivity;
import atws.chart.FullScreenChartActivity;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.BaseSubscription.ProcessPriority;
import atws.shared.activity.base.BaseSubscription.SubscriptionKey;
import atws.shared.activity.base.BaseSubscription.SurvivalLevel;
import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.ContentLoader;
import atws.shared.activity.base.SharedActionHost;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.app.AutoUnsubscriber;

import control.Record;
import control.ControlRegistry;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import utils.AppUtils;
import utils.TaggedLogger;
import utils.OptionalValue;

/**
 * Subscription utility class.
 */
public class SubscriptionManager extends AutoUnsubscriber {

  public static final ILogger log = new TaggedLogger("SubscriptionMgr");

  /**
   * Keys for single-screen subscriptions are built from the screen's class name, while
   * portfolioKey uses a fixed string.
   */
  public static final SubscriptionKey bookTraderKey = new SubscriptionKey(BookTraderModifyOrderActivity.class.getName());

  public static final SubscriptionKey closeAllKey = new SubscriptionKey(CloseAllPositionsActivity.class.getName());

  public static final SubscriptionKey lorreVikKey = new SubscriptionKey(LorreVikActivity.class.getName());
  /** The key of the order screen's subscription (LorreVik). */
  public static final SubscriptionKey KEY = lorreVikKey;

  public static final SubscriptionKey fullScreenChartKey = new SubscriptionKey(FullScreenChartActivity.class.getName());

  public static final SubscriptionKey accountKey = new SubscriptionKey(NotificationActivity2.class.getName());

  public static final SubscriptionKey optionChainKey = new SubscriptionKey(OptionChainActivity.class.getName());

  public static final SubscriptionKey scannerKey = new SubscriptionKey(ScannerActivity.class.getName());

  public static final SubscriptionKey scannersListKey = new SubscriptionKey(ScannersListActivity.class.getName());

  public static final SubscriptionKey startupKey = new SubscriptionKey(StartupActivity.class.getName());

  public static final SubscriptionKey tradeDetailsKey = new SubscriptionKey(TradeDetailsActivity.class.getName());

  public static final SubscriptionKey debugKey = new SubscriptionKey(DebugActivity.class.getName());

  public static final SubscriptionKey rootContainerKey = new SubscriptionKey(RootContainerActivity.class.getName());

  public static final SubscriptionKey portfolioKey = new SubscriptionKey("Portfolio");
  public static final SubscriptionKey carbonHistoryKey = new SubscriptionKey(ImpactCarbonTransactionHistoryFragment.class.getName());

  /**
   * Set by markShortTimeout and consumed by the next onPause that schedules a timer, which then
   * waits 5 minutes instead of 45 seconds.
   */
  public static boolean resubscribeAfterPause;
  /**
   * Above this map size, removeSubscriptionKey rebuilds the map without placeholders.
   */
  private static final int SUBSCRIPTION_SIZE_THRESHOLD = 50;

  /**
   * Public and reassigned on compaction, so code should read the map through this field each time
   * rather than keep a reference to an older map.
   */
  public static ConcurrentHashMap<SubscriptionKey, BaseSubscription> subscriptions = new ConcurrentHashMap<SubscriptionKey, BaseSubscription>();

  public void onPause() {
    // Only one timer is pending at a time: an onPause while a timer is scheduled leaves the first
    // delay in place.
    if (!isScheduled()) {
      // Example: after markShortTimeout the delay is 300000 ms (logged as 300 sec), otherwise it
      // is 45000 ms (45 sec). The flag is cleared here, so only one timer uses the longer delay.
      long delayMs = resubscribeAfterPause ? 5 * DateUtils.MINUTE_IN_MILLIS : 45 * DateUtils.SECOND_IN_MILLIS;
      resubscribeAfterPause = false;
      log.debug(".onPause AutoUnsubscriber timer set for " + (delayMs / DateUtils.SECOND_IN_MILLIS) + " sec", true);
      schedule(
        delayMs,
        () -> unsubscribeAllNow()
      );
    } else {
      log.debug(".onPause AutoUnsubscriber already set, ignoring", true);
    }
  }

  public static void bindSubscription(BaseSubscription topSubscription, BaseSubscription subscription) {
    bindIfAllowed(topSubscription, subscription);
  }

  public static QuotesSubscription getCurrentWatchlistSubscription() {
    // Returns null when nothing, or only a placeholder, is stored under the current watchlist key.
    return (QuotesSubscription) getSubscription(getWatchlistKey());
  }

  public static BasePortfolioFragmentSubscription getPortfolioSubscription() {
    return (BasePortfolioFragmentSubscription) getSubscription(portfolioKey);
  }

  /** A screen's subscription registers itself once it is set up. */
  public static void register(BaseSubscription subscription) {
    addSubscription(subscription);
  }

  public static void addSubscription(BaseSubscription subscription) {
    // The NONE key is compared by reference and never stored. Any other key replaces whatever was
    // stored under it, placeholder included.
    if (subscription.getKey() != SubscriptionKey.NONE) {
      subscriptions.put(subscription.getKey(), subscription);
      log.debug(".setSubscription added to collection:" + subscription, true);
      // A destroyed subscription is still stored, and the error log is the only reaction.
      if (subscription.isDestroyed()) {
        log.err(".setSubscription Destroyed subscription registered again! Subscription = " + subscription);
      }
    }
  }

  public static void markShortTimeout() {
    resubscribeAfterPause = true;
  }

  public static void hideAll(BaseSubscription topSubscription) {
    log.debug(".processOnHideAll", true);
    // Unlike most bulk methods here, walks the raw map values without ordering or placeholder
    // filtering.
    for (BaseSubscription s : subscriptions.values()) {
      hideIfAllowed(topSubscription, s);
    }
  }

  public static void setAllActive(boolean isActive) {
    for (BaseSubscription s : subscriptions.values()) {
      if (s != null) {
        s.setActive(isActive);
      }
    }
  }

  // Removed entries are kept as the placeholder, which reads as no subscription.
  public static BaseSubscription getSubscription(SubscriptionKey key) {
    BaseSubscription flipSubscription = subscriptions.get(key);
    // An absent key also gives null, so callers cannot tell a removed entry from one never added.
    return flipSubscription == BaseSubscription.PLACEHOLDER ? null : flipSubscription;
  }

  public static boolean isRealSubscription(BaseSubscription baseSubscription) {
    return baseSubscription != BaseSubscription.PLACEHOLDER;
  }

  public static void resubscribeIfAllowed(BaseSubscription subscription) {
    // Only a non-null subscription that is currently subscribed and whose survival level allows
    // resubscribing is resubscribed.
    if (subscription != null && subscription.isSubscribed() && subscription.getSurvivalLevel().allowToResubscribe()) {
      subscription.resubscribe();
    }
  }

  public static void hideIfAllowed(BaseSubscription topSubscription, BaseSubscription subscription) {
    if (subscription != null && subscription != topSubscription && subscription.getSurvivalLevel().allowToHide()) {
      subscription.hide();
    }
  }

  public static void cleanupSubscriptions(BaseSubscription topSubscription) {
    cleanupSubscriptionsWith(topSubscription, true);
  }

  public static void cleanupSubscriptionsWith(BaseSubscription topSubscription, boolean cleanupSaved) {
    log.log(".cleanupSubscriptions (topSubscription = " + topSubscription + (", cleanupSaved = " + cleanupSaved) + ")");
    // Unsubscribes first, with the same top subscription, before deciding which entries to
    // replace.
    unsubscribeAll(topSubscription);
    boolean isChanged = false;
    SubscriptionKey topKey = topSubscription != null ? topSubscription.getKey() : null;

    for (Map.Entry<SubscriptionKey, BaseSubscription> entry : subscriptions.entrySet()) {
      BaseSubscription subscription = entry.getValue();
      // An entry becomes a placeholder only when it is real, not the top one, allowed to be
      // cleaned up, not saved unless cleanupSaved is true, and its parent key differs from the
      // top's key. Example: with top key T, a child whose parent is T stays, and with cleanupSaved
      // false a saved subscription stays too.
      if (subscription != null && subscription != topSubscription && subscription != BaseSubscription.PLACEHOLDER && (cleanupSaved || !subscription.isSaved())) {
        if (subscription.getSurvivalLevel().allowToCleanup()) {

          if (!StringUtils.areEqual(subscription.getKey().getParent(), topKey)) {
            // ConcurrentHashMap allows overwriting an existing key's value during iteration, and
            // doing so leaves the map size unchanged.
            subscriptions.put(entry.getKey(), BaseSubscription.PLACEHOLDER);
            isChanged = true;
            continue;
          }
        }
      }
      // Every entry that stays real is logged as not cleaned, while placeholders are not logged.
      if (subscription != BaseSubscription.PLACEHOLDER) {
        log.log(".cleanupSubscriptions Not cleaned: " + subscription);
      }
    }
    if (isChanged) {
      logStorage(false);
    }
  }

  public static void resetSource(BaseSubscription it) {
    it.setSource(null);
  }

  public static void clearParent(BaseSubscription it) {
    it.setParent(null);
  }

  public static void resetPortfolioTotals() {
    PortfolioTotalsManager manager = PortfolioTotalsManager.INSTANCE;
    // Totals are cleaned up before resubscribing and initialised again only after every allowed
    // subscription has resubscribed.
    manager.cleanup(false);
    sortedActiveSubscriptions()
      .forEach(subscription -> resubscribeIfAllowed(subscription));
    manager.init();
  }

  public static void reloadStaleActivities() {
    subscriptions.values().stream()
      .filter(it -> it instanceof BaseActivityScreen)
      .forEach((it) -> {
        BaseActivityScreen a = (BaseActivityScreen) it;
        ContentLoader c = a.getContentLoader();
        // Only screens whose content has finished loading are considered. The security type comes
        // from the chart record or from the contract details, depending on the loader's kind, and
        // a matching type resets and reloads the content.
        if (c != null && c.isLoaded()) {
          String secType = null;
          if (c instanceof ChartCallbacks) {
            Record record = (Record) ((ChartCallbacks) c).getData();
            if (record != null) {
              secType = record.secType();
            }
          } else if (c instanceof SharedActionHost) {
            ContractDetailsData details = (ContractDetailsData) ((SharedActionHost) c).getData();
            if (details != null) {
              secType = details.getSecType();
            }
          }
          if (SecurityType.reloadTypes.contains(secType)) {
            c.reset();
            c.load();
          }
        }
      });
  }

  public static OptionChainFragment getOptionChainSubscription() {
    return (OptionChainFragment) getSubscription(optionChainKey);
  }

  public static ScannerSubscription getScannerSubscription() {
    return (ScannerSubscription) getSubscription(scannerKey);
  }

  public static ScannersListSubscription getScannersListSubscription() {
    return (ScannersListSubscription) getSubscription(scannersListKey);
  }

  public static SubscriptionKey getWatchlistKey() {
    // Builds a fresh key on each call from the class name of the current watchlist fragment type.
    return new SubscriptionKey(WatchlistFragmentType.getCurrent().fragmentClass().getName());
  }

  public static QueryContractSubscription getQueryContractSubscription(final int reqId) {
    QueryContractSubscription subscription = (QueryContractSubscription) getSubscription(AppBaseActivity.queryContractKey(reqId));
    return subscription;
  }

  public static boolean isUnattached(SubscriptionKey subscriptionKeyCandidate) {
    // A key with no parent counts as unattached, which makes it eligible in unbindRelated.
    return subscriptionKeyCandidate.getParent() == null;
  }

  public static boolean hasLowerPriority(SubscriptionKey subscriptionKey, SubscriptionKey candidate) {
    // Lower means a smaller number, so priority 3 is lower than 5.
    return candidate.getPriority() < subscriptionKey.getPriority();
  }

  public static boolean sharesGroup(SubscriptionKey subscriptionKey, SubscriptionKey candidate) {
    return StringUtils.stringsEqual(candidate.getGroup(), subscriptionKey.getGroup());
  }

  public static void unbindRelated(SubscriptionKey sk) {
    // Candidates are real, parentless subscriptions whose priority is strictly below sk's, ordered
    // from the highest of those priorities down.
    List<SubscriptionKey> sortedCandidates = subscriptions.values().stream()
      .filter(Objects::nonNull)
      .filter(s -> isRealSubscription(s))
      .map(s -> s.getKey())
      .filter(subscriptionKeyCandidate -> isUnattached(subscriptionKeyCandidate))
      .filter(candidate -> hasLowerPriority(sk, candidate))
      .sorted(Comparator.<SubscriptionKey>comparingInt(key -> key.getPriority()).reversed())
      .collect(Collectors.toList());

    // If no candidate shares sk's group, nothing is unbound. Example: sk with priority 10 in group
    // A and candidates 7 (B), 5 (A) and 3 (A) unbinds 7 and 5 and stops, while candidates 7 (B)
    // and 5 (C) unbind nothing.
    boolean isGroupFound = sortedCandidates.stream()
      .anyMatch(c -> sharesGroup(sk, c));

    // Unbind candidates from the highest priority down to the first one of the same group
    if (isGroupFound) {
      for (SubscriptionKey candidate : sortedCandidates) {
        unbindSubscription(candidate);
        if (StringUtils.stringsEqual(candidate.getGroup(), sk.getGroup())) {
          break;
        }
      }
    }
  }

  public static void unbindSubscription(SubscriptionKey subscription) {
    // Every active subscription whose parent key equals the given key loses its parent, in
    // unsubscribe priority order.
    sortedActiveSubscriptions()
      .filter(s -> isRelatedTo(subscription, s))
      .forEach(s -> clearParent(s));

    OptionalValue parent = getSubscriptionHolder(subscription);
    // Then the subscription stored under that key has its source reset, if it is real. An absent
    // key or a placeholder skips this step.
    parent.ifPresent((Consumer<BaseSubscription>) s -> resetSource(s));
  }

  public static boolean isRelatedTo(SubscriptionKey subscription, BaseSubscription candidate) {
    return StringUtils.areEqual(candidate.getKey().getParent(), subscription);
  }

  public static OptionalValue getSubscriptionHolder(SubscriptionKey subscription) {
    return OptionalValue.ofNullable(getSubscription(subscription));
  }

  public static boolean isNotPlaceholder(BaseSubscription subscription) {
    return subscription != BaseSubscription.PLACEHOLDER;
  }

  public static Stream<BaseSubscription> activeSubscriptions() {
    return subscriptions.values()
      .stream()
      .filter(Objects::nonNull)
      .filter(subscription -> isNotPlaceholder(subscription));
  }

  /** The host's status is dropped (the current state and progress of each subscription bound to it), as when its page changes. */
  public static void clearStatus(android.app.Activity host) {
    // Matches only ActionHelper subscriptions bound to this very activity instance, and a null
    // host matches nothing. Each match has its state set to null and its progress dismissed.
    activeSubscriptions().filter(s -> host != null && s.getActivity() == host && s instanceof ActionHelper)
      .forEach(s -> { ((ActionHelper) s).setState(null); ((ActionHelper) s).dismissProgress(); });
  }

  public static void unbindAll(BaseSubscription topSubscription) {
    log.debug(".unbindAll", true);
    // Each active subscription except the top one is unbound through bindSubscription when its
    // survival level allows binding.
    sortedActiveSubscriptions()
      .forEach(s -> bindSubscription(topSubscription, s));
  }

  public static void unsubscribeAllNow() {
    // Portfolio totals are cleaned first. The null top subscription then lets
    // UNSUBSCRIBE_ON_DISCONNECT entries go as well as NORMAL ones.
    PortfolioTotalsManager.INSTANCE.cleanup(false);
    unsubscribeAll(null);
  }

  public static Stream<BaseSubscription> sortedActiveSubscriptions() {
    return activeSubscriptions()
      .sorted(ProcessPriority.unSubscribePriorityComparator);
  }

  public static void tryUnsubscribe(BaseSubscription topSubscription, BaseSubscription unsubscribe) {
    unsubscribeIfAllowed(topSubscription, unsubscribe);
  }

  public static void unsubscribeIfAllowed(BaseSubscription topSubscription, BaseSubscription unsubscribe) {
    // NORMAL subscriptions may always go, UNSUBSCRIBE_ON_DISCONNECT ones only in a sweep without a
    // top subscription, and other levels never.
    boolean survivalLevelAllowUnsubscribe = unsubscribe.getSurvivalLevel() == SurvivalLevel.NORMAL ||
        (unsubscribe.getSurvivalLevel() == SurvivalLevel.UNSUBSCRIBE_ON_DISCONNECT && topSubscription == null);

    if (unsubscribe != topSubscription) {
      // A subscription whose parent key is the top's key counts as related and is kept. Example:
      // with top T and level NORMAL, a candidate whose parent is T is kept, while one with no
      // parent is unsubscribed with false.
      boolean relatedSubscriptions = topSubscription != null && StringUtils.areEqual(unsubscribe.getKey().getParent(), topSubscription.getKey());
      if (log.extLogEnabled()) {
        log.log("tryToUnsubscribe topSubscription = " + topSubscription);
        log.log("tryToUnsubscribe toUnsubscribe = " + unsubscribe);
        log.log("tryToUnsubscribe survivalLevelAllowUnsubscribe = " + survivalLevelAllowUnsubscribe);
        log.log("tryToUnsubscribe relatedSubscriptions = " + relatedSubscriptions);
      }

      if (survivalLevelAllowUnsubscribe && !relatedSubscriptions) {
        unsubscribe.unsubscribe(false);
      }
    }
  }

  public static void bindIfAllowed(BaseSubscription topSubscription, BaseSubscription subscription) {
    // unbind runs only for a non-null subscription that is not the top one and whose survival
    // level allows binding.
    if (subscription != null && subscription != topSubscription && subscription.getSurvivalLevel().allowToBind()) {
      subscription.unbind();
    }
  }

  public static void unsubscribeAll(BaseSubscription topSubscription) {
    log.debug(".unsubscribeAll", true);
    sortedActiveSubscriptions().forEach(unsubscribe -> tryUnsubscribe(topSubscription, unsubscribe));
  }

  public static void removeSubscription(BaseSubscription subscription) {
    removeSubscriptionKey(subscription.getKey());
  }

  public static void removeSubscriptionKey(SubscriptionKey key) {
    // put returns the previous value. A real subscription, or null for a key not stored before,
    // triggers a storage log, while replacing a placeholder does not.
    BaseSubscription prevSubscription = subscriptions.put(key, BaseSubscription.PLACEHOLDER);
    if (prevSubscription != BaseSubscription.PLACEHOLDER) {
      logStorage(false);
    }
    // Compact the map once too many placeholders have piled up
    if (subscriptions.size() > SUBSCRIPTION_SIZE_THRESHOLD) {
      // The size counts placeholders too. Example: 51 entries of which 20 are placeholders leaves
      // a new map of 31.
      ConcurrentHashMap<SubscriptionKey, BaseSubscription> newMap = new ConcurrentHashMap<SubscriptionKey, BaseSubscription>();
      for (Map.Entry<SubscriptionKey, BaseSubscription> e : subscriptions.entrySet()) {
        if (e.getValue() != BaseSubscription.PLACEHOLDER) {
          newMap.put(e.getKey(), e.getValue());
        }
      }
      log.debug(".removeSubscription Subscription map reduced from " + subscriptions.size() + " to " + newMap.size(), true);
      // The static field is pointed at the new map rather than the old one being cleared.
      subscriptions = newMap;
    }
  }

  public static void logStorage(boolean print) {
    // Prints when asked explicitly, or otherwise only with debug logging on during an interactive
    // login. Placeholders are left out.
    if (print || (AppUtils.isDebugLogging() && ControlRegistry.isInteractiveLogin())) {
      log.log("*************************** Storage *****************************************************************");
      for (Map.Entry<SubscriptionKey, BaseSubscription> e : subscriptions.entrySet()) {
        if (e.getValue() != BaseSubscription.PLACEHOLDER) {
          log.log(e.getValue().toString());
        }
      }
      log.log("*************************** Storage END *************************************************************");
    }
  }
}
