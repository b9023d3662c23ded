/*
 * Drives an order-entry ticket: it requests order rules for the ticket's record and side, turns
 * the rules response into an order with a chosen account and allocation, and keeps account
 * figures, record snapshots, status polling, previews, price-cap presets and telemetry in step
 * with the screen held in m_orderScreen. subscribeOrder is the entry point: it requests rules now
 * or defers them while the session is pending, subscribes the record, picks the current account
 * and registers for account data, and unsubscribeAll undoes these subscriptions. Account data
 * flows through accountDataListener into ordersResponseListener, which fills orderDataHolder and
 * re-shows the stored message. Snapshot freshness is tracked by lastSnapshotTime and snapshotTimer
 * under snapshotLock, one-shot flags limit the opened, abort, progress and trade-side telemetry to
 * one send each, and previewInFlight allows one preview at a time.
 */
package atws.shared.activity.orders;

import common.StringUtils;

import app.contract.SecurityType;

import records.RecordCallback;

import columns.ActionBarConfig;

import account.Account;
import account.AccountEvent;
import account.AllocationDataHolder;
import account.AllocationMethods;
import account.DeferredTask;

import android.app.Activity;
import android.widget.Toast;

import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.ActionHelper;
import atws.shared.app.AppAccountManager;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.StartupManager;
import atws.shared.orders.OrderStatus;
import atws.shared.persistent.PersistentSettings;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RecordUtils;

import contract.CrossMarketingController;

import control.AppType;
import control.ContractRecord;
import control.OrderEntryTelemetryData;
import control.OrderEntryTelemetryEvent;
import control.OrderEntryTelemetryManager;
import control.OrderTypes;
import control.Record;
import control.RecordListener;
import control.ControlRegistry;

import app.ids.StringIds2;
import app.navigation.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import orders.AccountDataCallback;
import orders.AccountDataListener;
import orders.AccountRelatedData;
import orders.AccountParamsCallback;
import orders.AccountRelatedDataManager;
import orders.DecisionMakerRegistry;
import orders.Order;
import orders.OrderListener;
import orders.OrderParamValue;
import orders.OrderRequest;
import orders.OrderRules;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderStatusInfo;
import orders.OrderSubmitError;
import orders.OrderTypeToken;
import orders.OrdersRequest;

import org.json.JSONException;
import org.json.JSONObject;

import utils.FeaturesHelper;
import resources.ResourceStrings;

import utils.Logger;
import utils.OptionalValue;
import utils.ResultCallback;

import preview.OrderPreviewResult;
import preview.PreviewCallback;
import preview.PreviewCallbackWrapper;

import core.CoreHolder;
import service.ServiceResponse;

public class OrderSubscriptionLogic
    extends OrderStateController
    implements OrderEntryTelemetryListener {

  // Origins for which the allocation account is not preselected
  public static final List ORIGINS_IGNORING_ALLOCATION = Arrays.asList("MobileOptionRoll");
  /**
   * Together with m_closeOnUnsubscribe and m_forceClose this decides the close flag that
   * unsubscribeAll passes when it unsubscribes the records.
   */
  public boolean m_closeSaveRequested;
  public boolean m_closeOnUnsubscribe;
  /**
   * Cleared by unsubscribeAll after use, so a forced close applies to one unsubscribe only.
   */
  public boolean m_forceClose;
  /**
   * Holds the rules request that subscribeOrder defers while the session tracker is pending;
   * releaseOrderRulesSubscription cancels it and nulls it out.
   */
  public DeferredTask m_orderRulesSubscription;
  public final String m_originScreen;
  public PriceCapGetPresetResponse m_priceCapPreset;
  public final OrderSubscription m_orderView;
  public OrderEntryHost m_orderScreen;
  public final boolean m_telemetryDisabled;
  public RecordCallback m_fullListener;
  public final OrderTypeToken m_orderTypeToken;
  public RecordCallback m_compactListener;
  public ActionHelper.ActivationGuard m_orderViewModel;
  /**
   * Listener attached to the secondary record (see addSnapshotListener and runWithSnapshot); its
   * action bar asks for the status icon ids from getRequestedRecordIds.
   */
  public final RecordCallback orderIdsListener = new RecordCallback() {
    @Override
    public ActionBarConfig getActionConfig() {
      return new ActionBarConfig((Integer[]) getRequestedRecordIds().toArray(new Integer[0]));
    }
  };
  public final AtomicBoolean refreshPending = new AtomicBoolean(false);
  /**
   * Guarded by snapshotLock together with lastSnapshotTime; scheduleSnapshotTimer replaces it and
   * the timer task and onStop clear it.
   */
  public Timer snapshotTimer; // Handles the delayed snapshot timing
  public final Object snapshotLock = new Object(); // For synchronizing snapshot operations
  /**
   * Calculation time of the record update that armed the current snapshot timer, or null when no
   * timer is pending; isNewerThanSnapshot compares incoming records against it.
   */
  public Long lastSnapshotTime;
  /**
   * Set when a preview request goes out and cleared by handlePreviewResponse on every outcome, so
   * requestOrderPreview drops calls made while one is still pending.
   */
  public final AtomicBoolean previewInFlight = new AtomicBoolean(false);
  /**
   * Lets subscribeSnapshot send one snapshot request without allowDuplicates; nothing in this
   * class sets it back to false.
   */
  public final AtomicBoolean subscribeStarted = new AtomicBoolean(false);
  public boolean openTelemetrySent = false;
  public boolean submitAbortSent = false;
  public String crossMarketingOrigin = null;
  /**
   * Set once by onRecordLoaded; buildTelemetryEvent builds nothing until then, so opened and abort
   * telemetry wait for the origin to be known.
   */
  public boolean crossMarketingChecked = false;
  public boolean progressSent = false;
  public boolean tradeTelemetrySent = false;

  /**
   * Result of a cancel request: a failure or a non-empty second reference shows as an error, while
   * an empty reference dismisses the view.
   */
  public final OrderListener cancelCallback = new OrderListener() {
    @Override
    public void onError(String reason) {
      Logger.err("Order cancel failed: " + reason);
      m_orderView.showError(reason);
    }

    @Override
    public void onResult(OrdersRequest request) {
      // The request's second reference is read as the failure reason; only when it is empty is the
      // cancel treated as clean.
      final String reason = request.getSecondRef();
      final String msg = "requestCancelOrder OK: " + reason + ", failureList=" + request.getPendingRef();
      if (Logger.isDebugEnabled()) {
        Logger.debug(msg);
      }

      if (StringUtils.isNotEmpty(reason)) {
        m_orderView.showError(reason);
      } else {
        m_orderView.dismiss((ActionHelper.LoadingGuard) null);
      }
    }
  };

  public RecordUpdateListener recordListener;
  public final OrderParamValue orderState;
  public String parentOrderId = null;
  public boolean m_reloading;
  public boolean accountListenerAdded = false;
  public Account currentAccount;
  public final AccountDataListener accountDataListener;
  /**
   * Receives account figures for the three keys that the constructor gives accountDataListener and
   * copies them into orderDataHolder.
   */
  public final AccountDataCallback ordersResponseListener = new AccountDataCallback() {
    @Override
    public void onAccountData(AccountRelatedData accountOrderDataHolder) {
      // Data with no account code is accepted, as is data for currentAccount; data for any other
      // account, or any data while currentAccount is null, is ignored as belonging to another
      // selection.
      if (accountOrderDataHolder.getAccountCode() == null
          || currentAccount != null && StringUtils.equalsString(currentAccount.getNumber(), accountOrderDataHolder.getAccountCode())) {

        String cash = null;
        String margin = null;
        String hold = null;
        Map displayData = accountOrderDataHolder.getValues();
        if (displayData != null) {
          cash = (String) displayData.get("BuyingPower");
          margin = (String) displayData.get("AvailableFunds");
          hold = (String) displayData.get("DepositOnCreditHold");
        }
        Boolean use = accountOrderDataHolder.getUseMargin();
        if (use != null) {
          getOrderDataHolder().setUseMargin(use);
        }

        // Empty or missing figures leave the previous cash and margin values in place rather than
        // blanking them.
        if (StringUtils.isNotEmpty(cash)) {
          getOrderDataHolder().setCashValue(cash);
        }
        if (StringUtils.isNotEmpty(margin)) {
          getOrderDataHolder().setMarginValue(margin);
        }

        getOrderDataHolder().setCurrency(accountOrderDataHolder.getCurrency());
        getOrderDataHolder().setDisplayValue(accountOrderDataHolder.getDisplayValue());

        final AccountEvent msg = accountOrderDataHolder.getAccountEvent();
        if (msg != null) {
          orderPreview = msg;
        }
        // A non-empty DepositOnCreditHold value becomes subscriptionKey, the first argument that
        // reapplyStoredState passes to showMessage.
        if (StringUtils.isNotEmpty(hold)) {
          subscriptionKey = hold;
        }
        final String amountText = accountOrderDataHolder.getAmountText();
        if (StringUtils.isNotEmpty(amountText)) {
          getOrderDataHolder().setAmountText(amountText);
        }
        final Boolean includeFlag = accountOrderDataHolder.getIncludeFlag();
        if (includeFlag != null) {
          getOrderDataHolder().setIncludeFlag(includeFlag);
        }

        // Pushes the updated holder and the stored message back to the screen, so each accepted
        // data update is shown at once.
        reapplyStoredState();
      }
    }

    @Override
    public void onError(String account) {
      // On failure the figures, key and event are cleared before re-showing, so the screen shows
      // no stale figures from an earlier account.
      resetAllocationFields();
      subscriptionKey = "";
      orderPreview = null;
      reapplyStoredState();
    }
  };
  public final OrderPreviewState orderDataHolder;
  public String subscriptionKey;
  public AccountEvent orderPreview;
  public ActionHelper.RequestGuard m_presetView;
  public ServiceResponse m_quoteData;
  public ActionHelper.ActivationGuard m_orderPreviewView;
  public ActionHelper.ProgressState m_previewRequester;
  public String m_orderKey;
  public boolean pendingRefresh;

  /**
   * The builder supplies the subscription view, the account passed on as m_orderKey, the origin
   * screen in m_originScreen and the order type token; the screen can later be swapped through
   * setOrderScreen.
   */
  public OrderSubscriptionLogic(OrderEntryBuilder builder, OrderEntryHost screen, boolean telemetryDisabled) {
    super(builder);
    recordListener = new RecordUpdateListener();
    orderState = new OrderParamValue();
    orderDataHolder = new OrderPreviewState(false);
    subscriptionKey = "";
    orderPreview = null;
    m_orderView = builder.getSubscription();
    m_orderScreen = screen;
    m_telemetryDisabled = telemetryDisabled;
    m_orderViewModel = m_orderView.new ActivationGuard();
    m_previewRequester = m_orderView.new ProgressState();
    m_orderKey = builder.getAccount();
    // The activation task exists only when activation is enabled at construction;
    // applyPreviewOrRefresh checks both the flag and null before using it.
    if (ControlRegistry.getInstance().getSessionTracker().isActivationEnabled()) {
      m_orderPreviewView = new ActivationTask(m_orderView);
    }
    m_presetView = m_orderView.new RequestGuard();
    // The key set must match the keys ordersResponseListener reads from getValues; the trailing
    // true is passed through to AccountDataListener as given.
    accountDataListener = new AccountDataListener(new HashSet(Arrays.asList("BuyingPower", "AvailableFunds", "DepositOnCreditHold")), ordersResponseListener, true);
    m_originScreen = builder.getExchange();
    m_orderTypeToken = builder.getOrderType();
    ServiceLocator.getSubscriptionHost().register(m_orderView);
  }

  /**
   * Returns the accounts that AllocationDataHolder selects with the first numeric selector; a null
   * rules response passes null allocation data on.
   */
  public static List getPrimaryAllocationAccounts(OrderRulesResponse rules) {
    return AllocationDataHolder.getAccounts(209L, rules != null ? rules.getAllocationData() : null);
  }

  /**
   * Same as getPrimaryAllocationAccounts but with the other numeric selector.
   */
  public static List getSecondaryAllocationAccounts(OrderRulesResponse rules) {
    return AllocationDataHolder.getAccounts(2L, rules != null ? rules.getAllocationData() : null);
  }

  /**
   * Picks the order's account from validAccounts. OCA and bracket orders, and origins in
   * ORIGINS_IGNORING_ALLOCATION, skip userSpecificAccount and use defaultAccount if it is valid,
   * otherwise the last-used allocation account or Account.NONE. Otherwise a non-null
   * userSpecificAccount wins outright. Example: with a bracket order, default A not in
   * validAccounts, and user account U, U is ignored and getDefaultAccount decides.
   */
  public static Account chooseAccount(List validAccounts, Account defaultAccount, Account userSpecificAccount, boolean ocaOrder, boolean bracketOrder, String origin) {
    if (defaultAccount == null) {
      defaultAccount = getDefaultAccount(validAccounts);
    }
    if ((ocaOrder || bracketOrder) || (StringUtils.isNotEmpty(origin) && ORIGINS_IGNORING_ALLOCATION.contains(origin))) {
      return validAccounts.contains(defaultAccount) ? defaultAccount : getDefaultAccount(validAccounts);
    }
    return userSpecificAccount != null ? userSpecificAccount : validAccounts.contains(defaultAccount) ? defaultAccount : getDefaultAccount(validAccounts);
  }

  /**
   * Delay in milliseconds before a snapshot counts as stale, for scheduleSnapshotTimer. With a
   * known calculation time it is that time converted to client clock plus the response timeout
   * minus now, plus 2000; for example calculationTime 10000, diff 500, timeout 3000 and now 11000
   * give 1500 + 2000 = 3500. A null time, an in-memory record or an unknown server diff
   * (Long.MAX_VALUE) falls back to timeout + 2000.
   */
  public static long computeSnapshotDelay(Long calculationTime, boolean fromInMemoryMarker) {
    // Get time difference between server and client
    long timestampDiff = ControlRegistry.getInstance().getServerTimeDiff();

    // Delay counted from the broker calculation time when it is known, otherwise the plain response timeout
    return (calculationTime != null
        && !fromInMemoryMarker
        && timestampDiff != Long.MAX_VALUE
        ? calculationTime - timestampDiff + ControlRegistry.getInstance().getResponseTimeout() - System.currentTimeMillis()
        : ControlRegistry.getInstance().getResponseTimeout())
        + 2000L;
  }

  public static AppAccountManager.AccountData getAccountRelatedData(OrderRulesResponse rules, AppAccountManager a) {
    return a.getAccountData(OptionalValue.ofNullable(rules));
  }

  /**
   * Uses the last-used allocation from persistent storage only if it is among validAccounts; no
   * storage, no match or an invalid match all yield Account.NONE, never null.
   */
  public static Account getDefaultAccount(List validAccounts) {
    final PersistentState settings = UserPersistentStorage.getStorageApi();
    if (settings != null) {
      Account result = AllocationDataHolder.findAccount(settings.getLastUsedAllocation());
      if (result != null && validAccounts.contains(result)) {
        return result;
      }
    }
    return Account.NONE;
  }

  /**
   * True when the record's snapshot is older than the session's response timeout;
   * subscribeSnapshot only requests a new snapshot then.
   */
  public static boolean isPastCutoff(Record record) {
    return record.getPassedFromSnapshot() > OrderEntryManager.session().getResponseTimeout();
  }

  @Override
  public void onPriceChanged(SecurityType type, boolean isMid, boolean isCustomMid) {
    // Trade-side telemetry goes out once per instance, on the first price change, and not at all
    // when telemetry is disabled.
    if (!this.tradeTelemetrySent && !this.m_telemetryDisabled) {
      this.tradeTelemetrySent = true;
      OrderEntryTelemetryManager.INSTANCE.sendTradeSideTelemetry(type, isMid, isCustomMid, getOrderSide());
    }
  }

  /**
   * True only when the record's exchange is supported and the ticket was opened from an origin in
   * ORIGINS_IGNORING_ALLOCATION; this switches snapshot handling to the compact listener path.
   */
  public boolean isMobileOptionRoll() {
    return isSupportedOrder() && ORIGINS_IGNORING_ALLOCATION.contains(m_originScreen);
  }

  public boolean isSupportedOrder() {
    Record r = getRecord();
    String exchange = r.getExchange();
    return OrderTypes.isSupported(exchange);
  }

  /**
   * Re-pushes orderDataHolder and the stored key and account event to the screen; called after
   * every change to those fields.
   */
  public final void reapplyStoredState() {
    m_orderScreen.setPreviewListener(orderDataHolder);
    m_orderScreen.showMessage(subscriptionKey, orderPreview);
  }

  public void showStoredMessage() {
    m_orderScreen.showMessage(subscriptionKey, orderPreview);
  }

  /**
   * Common end of every preview outcome: clears the in-flight flag first so a new preview can be
   * requested, then hands the response, possibly null, to the screen.
   */
  public final void handlePreviewResponse(OrderPreviewResult.ImpactResponse response) {
    previewInFlight.set(false);
    m_orderScreen.setOrderTypeSelection(response);
  }

  /**
   * The session's snapshot copy of the ticket's record, looked up by code, as opposed to the live
   * record from getRecord.
   */
  public final Record getCurrentRecord() {
    return OrderEntryManager.session().getSnapshotRecord(getRecord().getCode());
  }

  /**
   * Rebinds the record listeners to the screen and pushes current data before and after running
   * revert. The roll path uses m_compactListener with the snapshot record and so needs it set; the
   * other path uses m_fullListener with the live record. The stored order params are re-applied
   * after revert so they are not overwritten by it.
   */
  public final void runWithSnapshot(Runnable revert) {
    if (isMobileOptionRoll()) {
      m_compactListener.bind(m_orderScreen.getPriceModelOrNull());
      m_compactListener.onRecordUpdated(getCurrentRecord());
    } else {
      m_fullListener.bind(m_orderScreen.getPriceModel());
      m_fullListener.onRecordUpdated(getRecord());
    }
    reapplyStoredState();
    revert.run();
    if (orderState != null) {
      m_orderScreen.setOrderTypeValue(orderState);
    }
    orderIdsListener.bind(m_orderScreen.getPriceTable());
    final Record oca = getSecondaryRecord();
    if (oca != null) {
      orderIdsListener.onRecordUpdated(oca);
    }
  }

  public final void forwardPageUpdate(ActivityCallbacks page) {
    super.onActivityResumedState(page);
  }

  public final void notifyDataChanged() {
    m_orderScreen.showPreview();
  }

  public ServiceResponse getPartnerDisclaimer() {
    return m_quoteData;
  }

  /**
   * Schedules m_orderScreen.refresh on the UI thread; does nothing when no screen is attached.
   */
  public final void requestRefreshUi() {
    if (m_orderScreen != null) {
      BaseUIUtil.runOnUi(this::releaseDataListeners);
    }
  }

  /**
   * Releases the record subscription and removes the snapshot listener
   */
  public void refreshRecordAndUpdate() {
    Record record = getRecord();
    // Propagates the record only when release reports true, then detaches orderIdsListener from
    // the secondary record.
    if (record != null && record.release(m_fullListener, true)) {
      ControlRegistry.getInstance().propagateRecordOnly(record);
    }

    clearRecordListeners();
  }

  public void clearRecordListeners() {
    final Record oca = getSecondaryRecord();
    if (oca != null) {
      oca.removeListener(orderIdsListener);
    }
  }

  public void refreshAccountData() {
    m_orderScreen.validate();
  }

  public List getRequestedRecordIds() {
    List idsNeeded = new ArrayList<>();
    idsNeeded.addAll(Arrays.asList(RecordUtils.statusIconIds));
    return idsNeeded;
  }

  /**
   * Requests the account related order parameters
   */
  public final void applyAccountRelatedData(Account account) {
    // For event contracts this is the forecast record for the chosen side, so the account command
    // carries that record's code when there is no origin screen.
    ContractRecord conr = getEffectiveRecord();
    String code = conr != null ? conr.getCode() : null;

    // The origin screen takes precedence over the record code as the command key.
    ControlRegistry.getInstance().sendAccountCommand(m_originScreen != null ? m_originScreen : code, account, new AccountParamsCallback() {
      @Override
      public void onError(String error) {
        // On error the shared order params are reset and shown empty rather than left with another
        // account's values.
        orderState.reset();
        m_orderScreen.setOrderTypeValue(orderState);
      }

      @Override
      public void onParams(OrderParamValue priceCap) {
        String accountCode = priceCap.getAccountCode();
        final Account current = currentAccount;
        String currentAccountNumber = current != null ? current.getNumber() : null;
        // Drops params addressed to an account other than currentAccount, which happens when the
        // user switched accounts before the reply arrived; params without an account code are
        // applied.
        if (accountCode != null && !StringUtils.equalsString(currentAccountNumber, accountCode)) {
          return;
        }

        orderState.update(priceCap);
        m_orderScreen.setOrderTypeValue(orderState);
      }
    });
  }

  /**
   * Sends a snapshot request only when the screen needs one and the current snapshot is past the
   * cutoff. Without allowDuplicates only the first such call in the instance's life sends; with it
   * every qualifying call does. markPendingSync makes the next record update refresh the UI once,
   * and the immediate requestRefreshUi refreshes now as well.
   */
  public final boolean subscribeSnapshot(boolean allowDuplicates) {
    final String code = getRecord().getCode();
    if (m_orderScreen.isRequired() && isPastCutoff(getCurrentRecord())) {
      if (subscribeStarted.compareAndSet(false, true)
          || allowDuplicates) {
        recordListener.markPendingSync();
        ControlRegistry.getInstance().requestSnapshot(code, recordListener, OrderTypes.SNAPSHOT);
        requestRefreshUi();
        return true;
      }
    }
    return false;
  }

  /**
   * Always releases the record first; the roll path then asks for a snapshot unless a reload is
   * running, while the other path subscribes the record again and re-adds the secondary listener.
   */
  public void refreshSnapshot() {
    refreshRecordAndUpdate();
    if (isMobileOptionRoll()) {
      if (!m_reloading) {
        requestSnapshotRefresh();
      }
    } else {
      refreshSnapshotRecord();
    }
  }

  public final void releaseDataListeners() {
    m_orderScreen.refresh();
  }

  public final void releaseSubscriptions() {
    m_orderScreen.clearOrder();
  }

  /**
   * A record without a calculation time never counts as newer; with no pending timer any timed
   * record does, e.g. last 1000 and current 1200 returns true while current 1000 returns false.
   */
  public final boolean isNewerThanSnapshot(Record record) {
    Long currentTime = record.getCalculationTime();
    if (currentTime == null) {
      // Skip if no timestamp is available
      return false;
    }
    return lastSnapshotTime == null || currentTime > lastSnapshotTime;
  }

  public RecordCallback getCompactListener() {
    return m_compactListener;
  }

  public void setCompactListener(RecordCallback value) {
    m_compactListener = value;
  }

  /**
   * A limit order opened with a price already set asks for INITIAL_LIMIT rules, anything else for
   * INITIAL.
   */
  public final OrderRulesType getInitialRulesType() {
    if (!Logger.isNull(getBuilderPrice()) && OrderTypeToken.LIMIT.equals(m_orderTypeToken)) {
      return OrderRulesType.INITIAL_LIMIT;
    }
    return OrderRulesType.INITIAL;
  }

  /**
   * Requests rules only for an order that is not done, and then only when no rules have arrived
   * yet or a status change flagged pendingRefresh on an order with status. The flag is cleared
   * before the request so the same status change does not trigger a second one.
   */
  public final void refreshIfAllowed(boolean preMargin) {
    if (!isOrderDone()
        && (getRulesResponse() == null
        || (hasActiveOrderState()
        && pendingRefresh))) {
      pendingRefresh = false;
      requestRulesWithFlag(getRecord(), getOrderSide(), getInitialRulesType(), preMargin);
    }
  }

  public final boolean hasActiveOrderState() {
    OrderStatusInfo orderState = getOrderInfo();
    return orderState != null && orderState.hasStatus();
  }

  /**
   * Done means a status is present and OrderStatus.doneOrCancelled accepts it; no status counts as
   * not done.
   */
  public final boolean isOrderDone() {
    OrderStatusInfo status = getOrderInfo();
    return status != null && status.hasStatus() && OrderStatus.doneOrCancelled(status.getInfo().getStatus());
  }

  public void sendOrderEntryTelemetry() {
    if (this.m_telemetryDisabled) {
      return;
    }
    OrderEntryTelemetryManager.INSTANCE.sendStartupTelemetry();
  }

  @Override
  public void onOrderSent(OrderRequest request, Record record, String orderSelectScreen) {
    if (this.m_telemetryDisabled) {
      return;
    }
    OrderEntryTelemetryManager.INSTANCE.sendTradeSubmitted(request, record, orderSelectScreen);
  }

  public void rebuildOrder() {
    setOrder(getRecurringTimer().createOrder(getRulesResponse()));
  }

  /**
   * A STATUS event on a live order marks rules as needing a refresh, a done order clears the mark,
   * and other events leave it alone. The refresh is skipped while the user has unsaved edits on
   * screen, and the mark stays set for a later event.
   */
  @Override
  public void onRecurringTimerEvent(RecurringOrderTimer.TimerEvent update) {
    boolean orderDone = isOrderDone();
    if (update == RecurringOrderTimer.TimerEvent.STATUS && !orderDone) {
      pendingRefresh = true;
    } else if (orderDone) {
      pendingRefresh = false;
    }
    if (!m_orderScreen.hasPendingChanges()) {
      refreshIfAllowed(false);
    }
  }

  /**
   * The screen clear is posted and checked against a live activity, while the parent id reset and
   * listener removal happen at once on the calling thread.
   */
  public void clearOrderRules() {
    m_orderView.post(new Runnable() {
      @Override
      public void run() {
        if (m_orderView.getActivity() != null) {
          m_orderScreen.clearOrder();
        }
      }
    });
    parentOrderId = null;
    removeAccountListener();
  }

  /**
   * An existing active order takes the new rules in place, otherwise a new order is built from
   * them by processOrderRules.
   */
  @Override
  public void onRulesApplied(OrderRulesResponse response) {
    Order order = getOrder();
    if (order instanceof Order.ActiveOrder) {
      Order.ActiveOrder orderWithLoader = (Order.ActiveOrder) order;
      orderWithLoader.applyRules(response);
    } else {
      processOrderRules();
    }
    final String accountKey = response.getAccountKey();
    // A new non-empty account key replaces parentOrderId and moves the account listener to it;
    // removeAccountListener runs first because it resets accountListenerAdded, without which
    // registerAccountListenerIfNeeded would do nothing.
    if (StringUtils.isNotEmpty(accountKey) && (StringUtils.isEmpty(this.parentOrderId) || !StringUtils.equalsString(this.parentOrderId, accountKey))) {
      this.parentOrderId = accountKey;
      removeAccountListener();
      registerAccountListenerIfNeeded();
    }

    OrderRules orderRules = response.getRules();
    if (orderRules != null) {
      // Startup telemetry is sent only when the rules' override is not true and their value parses
      // as true.
      if (!Logger.toBoolean(orderRules.getOverride(), false)) {
        if (Boolean.parseBoolean(orderRules.getValue())) {
          sendOrderEntryTelemetry();
        }
      }
    }
  }

  /**
   * Builds a new order from the current rules. The builder's allocation key is dropped when it is
   * disabled and the user did not ask to ignore allocation, or when the screen shows warnings. A
   * remaining key supplies the account, its method and amount; without an account from it,
   * chooseAccount picks one from the primary allocation accounts.
   */
  public final void processOrderRules() {
    Account defaultAccount = OrderEntryManager.session().getDefaultAccount();

    OrderRulesResponse rules = getRulesResponse();
    boolean ignoreAllocation = m_orderScreen.hasWarnings();
    Account userSpecificAccount = (Account) AppAccountManager.current()
        .map((Function<AppAccountManager, AppAccountManager.AccountData>) a -> getAccountRelatedData(rules, a))
        .map((Function<AppAccountManager.AccountData, Account>) AppAccountManager.AccountData::getAccount)
        .orElse(null);
    AllocationMethods allocationMethod = null;

    List allocation = getAllocationsFor(rules);
    OrderValueKey allocAccount = builder.getValueKey();
    boolean userIgnoreAlloc = Logger.toBoolean(builder.getIgnoreAllocation(), false);
    // Both drop branches lead to the same outcome: no account, method or amount is taken from the
    // builder.
    if (allocAccount != null) {
      if (!allocAccount.isEnabled() && !userIgnoreAlloc) {
        allocAccount = null;
      } else if (ignoreAllocation) {
        allocAccount = null;
      }
    }
    Account accountFromAllocation = null;
    if (allocAccount != null) {
      accountFromAllocation = AllocationDataHolder.findAccount(allocAccount.getAccount());
    }
    Account defaultAccountNew = Account.isNullOrEmpty(accountFromAllocation)
        ? chooseAccount(allocation, defaultAccount, userSpecificAccount, isOcaOrder(), isBracketOrder(), m_originScreen)
        : accountFromAllocation;

    // Only logs when the session default was replaced; the chosen account is used in either case.
    if (!StringUtils.equalsObject(defaultAccount, defaultAccountNew)) {
      Logger.log(String.format("OrderSubscriptionLogic.processOrderRules: ignoring default account %s since is of range %s, selecting %s", defaultAccount, allocation, defaultAccountNew), true);
    }

    // Live data is reset before the order is created, so the new order starts without values left
    // from the previous one.
    resetLiveData();

    Order.NewOrder newOrder = new Order.NewOrder(rules, m_orderScreen, getOrderSide(), isOcaOrder(), defaultAccountNew, m_orderKey, m_orderScreen.getOrderText(), ignoreAllocation);

    if (allocAccount != null) {
      String methodKey = allocAccount.getMethodKey();
      if (StringUtils.isNotEmpty(methodKey)) {
        // Only the first character of the method key is used for the lookup; an unknown key leaves
        // the order's method unchanged.
        allocationMethod = AllocationMethods.findByKey(methodKey.charAt(0));
      }
      if (allocationMethod != null) {
        newOrder.setAllocationMethod(allocationMethod);
      }
      Double amount = allocAccount.getAmount();
      if (!Logger.isNull(amount)) {
        newOrder.setAllocationAmount(amount);
      }
    }
    setOrder(newOrder);
  }

  public List getAllocationsFor(OrderRulesResponse rulesResponse) {
    return getPrimaryAllocationAccounts(rulesResponse);
  }

  public void applyAllocationData() {
    m_orderScreen.setPreviewListener(orderDataHolder);
  }

  /**
   * The added flag is set even when no parent order id is known yet, in which case nothing is
   * registered. onRulesApplied resets it through removeAccountListener when an account key
   * arrives, and then registers again.
   */
  public void registerAccountListenerIfNeeded() {
    Account account = this.currentAccount;
    if (!this.accountListenerAdded && !Account.isNullOrEmpty(account)) {
      if (this.parentOrderId != null) {
        registerAccountListener();
      }
      this.accountListenerAdded = true;
    }
  }

  /**
   * Registers by the current account's id and parentOrderId; removeAccountListener must later see
   * the same currentAccount to unregister it.
   */
  public final void registerAccountListener() {
    AccountRelatedDataManager accountRelatedDataManager = AccountRelatedDataManager.INSTANCE;
    Account account = this.currentAccount;
    accountRelatedDataManager.addListener(account != null ? account.getId() : null, this.parentOrderId, this.accountDataListener);
  }

  public OrderPreviewState getOrderDataHolder() {
    return this.orderDataHolder;
  }

  /**
   * The cost report or finish step runs first; a null live record falls back to a lookup by the
   * request's conidEx before the sent telemetry uses it.
   */
  public void onOrderUpdated(OrderRequest request, OrderSubmitCallback callback) {
    sendCostReportOrFinish(request, callback);
    Record record = getRecord();
    if (record == null) {
      record = ControlRegistry.getInstance().findRecordByCode(request.getConidEx());
    }
    onOrderSent(request, record, this.crossMarketingOrigin);
  }

  public String getCrossMarketingOrigin() {
    return this.crossMarketingOrigin;
  }

  public String getAllocationMethod() {
    return this.orderDataHolder.getSelectedValue();
  }

  public void onAccountChanged() {
    applyAccountRelatedData(m_orderScreen.getAccount());
  }

  /**
   * The shown params are cleared and new ones requested on every call, even for the same account.
   * Only on an actual change is the listener moved: it is removed while currentAccount still holds
   * the old account, because removeAccountListener keys by it, then currentAccount is updated and
   * registration is tried again.
   */
  public void changeAccount(Account account) {
    m_orderScreen.setOrderTypeValue(new OrderParamValue());
    applyAccountRelatedData(account);
    if (!StringUtils.equalsObject(account, this.currentAccount)) {
      removeAccountListener();
      if (PersistentSettings.instance.isOrderEditAccountData()) {
        resetAllocationFields();
        reapplyStoredState();
      }
      this.currentAccount = account;
      registerAccountListenerIfNeeded();
    }
  }

  public OrderParamValue getOrderDefinition() {
    return this.orderState;
  }

  public OrderListener getCancelCallback() {
    return this.cancelCallback;
  }

  public PriceCapGetPresetResponse getPriceCapPreset() {
    return this.m_priceCapPreset;
  }

  /**
   * Resolves the telemetry origin once per instance, from the first record with a non-empty
   * contract id; an empty cross-marketing result falls back to the origin screen.
   */
  @Override
  public void onRecordLoaded(Record record) {
    if (this.crossMarketingChecked) {
      return;
    }
    String symbol = record.getContractId();
    if (StringUtils.isEmpty(symbol)) {
      return;
    }
    this.crossMarketingChecked = true;
    String fallbackOrigin = m_originScreen;
    String origin = CrossMarketingController.INSTANCE.getCrossMarketingOrigin(symbol, record.getSymbol());
    if (StringUtils.isNotEmpty(origin)) {
      this.crossMarketingOrigin = origin;
    } else {
      this.crossMarketingOrigin = fallbackOrigin;
    }
  }

  /**
   * Opened telemetry is marked sent only when an event was actually built, so calls before the
   * origin or trade-side data is ready are retried on later selections.
   */
  @Override
  public void onRecordSelected(Record record) {
    if (this.m_telemetryDisabled || this.openTelemetrySent) {
      return;
    }
    OrderEntryTelemetryData telemetryEvent = buildTelemetryEvent(record, OrderEntryTelemetryEvent.ORDER_ENTRY_OPENED);
    if (telemetryEvent == null) {
      return;
    }
    this.openTelemetrySent = true;
    OrderEntryTelemetryManager.INSTANCE.sendOrderTelemetry(telemetryEvent);
  }

  @Override
  public void onRecordChanged(Record record) {
    if (this.m_telemetryDisabled || this.submitAbortSent) {
      return;
    }
    OrderEntryTelemetryData telemetryEvent = buildTelemetryEvent(record, OrderEntryTelemetryEvent.ORDER_SUBMIT_ABORT);
    if (telemetryEvent == null) {
      return;
    }
    this.submitAbortSent = true;
    OrderEntryTelemetryManager.INSTANCE.sendOrderTelemetry(telemetryEvent);
  }

  /**
   * Returns null, and so sends nothing, until the cross-marketing check has run, while the record
   * lacks a contract id or has an unknown security type, or while no trade-side data exists;
   * otherwise it copies the trade-side fields and adds the event type, origin and record
   * identifiers.
   */
  public final OrderEntryTelemetryData buildTelemetryEvent(Record record, OrderEntryTelemetryEvent type) {
    String contractId = record.getContractId();
    SecurityType securityType = record.getSecurityType();
    OrderEntryTelemetryData telemetryEvent;
    if (!this.crossMarketingChecked || StringUtils.isEmpty(contractId) || securityType == SecurityType.UNKNOWN) {
      return null;
    }

    OrderEntryTelemetryData tradeSideData = OrderEntryTelemetryManager.INSTANCE.getTradeSideData();
    if (tradeSideData == null) {
      return null;
    }

    telemetryEvent = new OrderEntryTelemetryData();

    telemetryEvent.setEvent(type);
    telemetryEvent.setSecurityType(securityType);
    telemetryEvent.setSide(tradeSideData.getSide());
    telemetryEvent.setOrderType(tradeSideData.getOrderType());
    telemetryEvent.setQuantity(tradeSideData.getQuantity());
    telemetryEvent.setPrice(tradeSideData.getPrice());
    telemetryEvent.setTimeInForce(tradeSideData.getTimeInForce());
    telemetryEvent.setOutsideRth(tradeSideData.getOutsideRth());
    telemetryEvent.setOrigin(this.crossMarketingOrigin);
    telemetryEvent.setCode(record.getCode());
    telemetryEvent.setContractId(contractId);

    telemetryEvent.setSessionId(tradeSideData.getSessionId());
    telemetryEvent.setEntryPoint(tradeSideData.getEntryPoint());
    return telemetryEvent;
  }

  /**
   * Needs m_fullListener set. Cancelling the timer and clearing lastSnapshotTime under the lock
   * means the next timed record update after a restart arms a fresh timer.
   */
  public void onStop(Activity a) {
    m_fullListener.release(null);
    if (m_compactListener != null) {
      m_compactListener.release(null);
    }
    synchronized (snapshotLock) {
      if (snapshotTimer != null) {
        snapshotTimer.cancel();
      }
      lastSnapshotTime = null;
    }
    super.onActivityPaused(a);
  }

  /**
   * The disclaimer is requested only for that app type and only while the screen has an activity;
   * the result is stored and shown on the platform's posted thread.
   */
  public void showPartnerDisclaimer() {
    if (AppType.hsbc()) {
      Activity activity = m_orderScreen.getActivity();
      if (activity != null) {
        ResultCallback callback = new ResultCallback() {
          @Override
          public void onFailure(String err) {
            Logger.err("Northgate Order Disclaimer request fail: " + err);
          }

          @Override
          public void onSuccess(Object result) {
            postDisclaimer((ServiceResponse) result);
          }

          private void postDisclaimer(final ServiceResponse result) {
            BaseTwsPlatform.post(new Runnable() {
              @Override
              public void run() {
                storeDisclaimer(result);
              }
            });
          }

          private void storeDisclaimer(ServiceResponse result) {
            if (Logger.isInfoEnabled()) {
              Logger.info("Received Northgate Disclaimer: " + result.getText());
            }

            m_quoteData = result;
            m_orderScreen.setQuoteListener(result);
          }
        };

        CoreHolder.getInstance().request(activity, "hsbc_disclaimer", null, null, null, callback);
      }
    }
  }

  @Override
  public void onUserTouched(OrderEntryTelemetryManager.TouchedBy touchedBy) {
    if (this.m_telemetryDisabled) {
      return;
    }
    OrderEntryTelemetryManager.INSTANCE.onInputTouched(OrderEntryTelemetryManager.InputId.Size, touchedBy);
  }

  @Override
  public void onTouchedByChanged(OrderEntryTelemetryManager.TouchedBy touchedBy) {
    if (this.m_telemetryDisabled) {
      return;
    }
    OrderEntryTelemetryManager.INSTANCE.onInputTouched(OrderEntryTelemetryManager.InputId.Limit, touchedBy);
  }

  /**
   * The request message is filled before the in-flight check; a call made while a preview is
   * pending returns without sending. Every path that sends ends in handlePreviewResponse, which
   * clears the flag.
   */
  public void requestOrderPreview(OrderRequest request) {
    OrderPreviewResult requestMessage = new OrderPreviewResult();
    request.fillPreview(requestMessage);
    if (!this.previewInFlight.compareAndSet(false, true)) {
      return;
    }
    String requestHandlerId = ControlRegistry.getInstance().sendMessage(requestMessage, new PreviewCallbackWrapper(new PreviewCallback() {
      @Override
      public void onResult(OrderPreviewResult.ImpactResponse result) {
        List messages = result.getMessages();
        // Messages that come with a successful preview are passed on with the preview id so the
        // view can ask the user about them.
        if (!messages.isEmpty()) {
          m_orderView.requestCqeForMessagesWithFallback(messages, result.getPreviewId(), true);
        }
        if (ControlRegistry.isInteractiveLogin()) {
          Logger.log("requestOrderPreviewForOCAValidation data:" + result, true);
        }
        handlePreviewResponse(result);
      }

      @Override
      public void disabled(String errorId) {
        onError(errorId, null);
        handlePreviewResponse(null);
      }

      @Override
      public void onError(String message, OrderSubmitError messageSubtype) {
        m_orderView.requestCqe(message, messageSubtype);
        Logger.err(String.format("requestOrderPreviewForOCAValidation failed due '%s'", message));
        handlePreviewResponse(null);
      }
    }));
    // An empty handler id means nothing was sent: an empty impact response is reported so the
    // screen is not left waiting, and the flag is cleared.
    if (StringUtils.isEmpty(requestHandlerId)) {
      onPreviewResult(new OrderPreviewResult.ImpactResponse());
      Logger.log("requestOrderPreviewForOCAValidation failed to send, probably not connected yet.", true);
      handlePreviewResponse(null);
    }
  }

  public boolean isPreviewInFlight() {
    return this.previewInFlight.get();
  }

  /** The cost report that the download manager fetched could not be had: the user is told. */
  public void onDownloadFailed() {
    m_orderView.showMessage(ResourceStrings.getString(StringIds2.cost_report_failed));
  }

  /** The cost report arrived; the download manager's receiver opens it. */
  public void onDownloadSucceeded() {
    Logger.log("OrderSubscriptionLogic: cost report downloaded", true);
  }

  public void onPageChanged(final ActivityCallbacks loader) {
    runWithSnapshot(new Runnable() {
      @Override
      public void run() {
        forwardPageUpdate(loader);
      }
    });
  }

  /**
   * A different order id marks rules for refresh. While this ticket has no order id yet, a
   * distinct parent id is subscribed instead, so a child order's status comes through its parent.
   */
  public void subscribeStatus(Long orderId, Long parentId, boolean isChainRequestEnabled) {
    if (!StringUtils.equalsObject(getOrderId(), orderId)) {
      this.pendingRefresh = true;
    }
    if (getOrderId() == null && parentId != null && !StringUtils.equalsObject(parentId, orderId)) {
      Logger.log("Status Subscription is starting with Parent ID=" + parentId + " instead of Order ID=" + orderId, true);
      orderId = parentId;
    }
    startRecurring(orderId, isChainRequestEnabled);
  }

  @Override
  public void onDismissed() {
    if (!this.m_telemetryDisabled && !this.progressSent) {
      this.progressSent = true;
      OrderEntryTelemetryManager.INSTANCE.sendOrderProgressTelemetry(System.currentTimeMillis());
    }
  }

  @Override
  public void onFocusChanged(boolean hasFocus) {
    if (this.m_telemetryDisabled) {
      return;
    }
    OrderEntryTelemetryManager.INSTANCE.sendFocusTelemetry(hasFocus);
  }

  @Override
  public void onMessage(String message) {
    OrderEntryTelemetryManager.INSTANCE.logMessage(message);
  }

  /**
   * Status polling starts with chain requests enabled, the editor gets the ids and status, and
   * rules are refreshed if refreshIfAllowed's conditions hold.
   */
  public void onOrderStatusUpdate(Long orderId, Long permId, String guiStatus) {
    startRecurring(orderId, true);
    setEditorParams(orderId, permId, guiStatus);
    refreshIfAllowed(true);
  }

  public boolean supportsStreaming() {
    return true;
  }

  /**
   * Receives snapshot responses requested by subscribeSnapshot and forwards them to the compact
   * listener when one is set.
   */
  public class RecordUpdateListener
      implements RecordListener {
    public boolean pendingSync;

    public RecordUpdateListener() {
    }

    @Override
    public ActionBarConfig getActionConfig() {
      return m_compactListener == null ? ActionBarConfig.EMPTY : m_compactListener.getActionConfig();
    }

    @Override
    public void onRecordUpdated(Record record) {
      // Only timed updates arm the staleness timer; scheduleSnapshotTimer itself skips records
      // that are not newer.
      if (record.getCalculationTime() != null) {
        scheduleSnapshotTimer();
      }
      // One UI refresh per snapshot request: the flag set by markPendingSync is cleared before
      // refreshing.
      if (this.pendingSync) {
        this.pendingSync = false;
        requestRefreshUi();
      }
      if (getCompactListener() != null) {
        getCompactListener().onRecordUpdated(record);
      }
    }

    public void markPendingSync() {
      this.pendingSync = true;
    }
  }

  /**
   * Activation guard whose activation waits until the decision-maker registry has loaded, then
   * dismisses itself through the view and subscribes the order.
   */
  public class ActivationTask extends ActionHelper.ActivationGuard {
    @Override
    public void onActivated() {
      DecisionMakerRegistry.instance.runWhenLoaded(new ActivationRunnable());
    }

    public class ActivationRunnable implements Runnable {
      @Override
      public void run() {
        m_orderView.dismiss(m_orderPreviewView);
        subscribeOrder();
      }
    }

    public ActivationTask(OrderSubscription host) {
      host.super();
    }
  }

  /**
   * Arms a one-shot timer that refreshes the UI when the current snapshot goes stale. A record
   * that is not newer, or a delay of zero or less, leaves any pending timer untouched; otherwise
   * the old timer is cancelled and replaced. Each Timer owns a thread, so the task cancels its own
   * timer after firing.
   */
  public void scheduleSnapshotTimer() {
    Record record = getCurrentRecord();
    synchronized (snapshotLock) {
      // Nothing to schedule unless the record has a newer calculation time
      if (!isNewerThanSnapshot(record)) {
        return;
      }

      Long calculationTime = record.getCalculationTime();
      long allowSyncData = computeSnapshotDelay(calculationTime, record.getInMemoryFlag().get());

      // Only proceed if delay is positive
      if (allowSyncData > 0) {
        // Recorded before scheduling, so an update with the same calculation time does not re-arm
        // the timer.
        lastSnapshotTime = calculationTime;

        if (snapshotTimer != null) {
          snapshotTimer.cancel();
        }

        try {
          final Timer timer = new Timer();
          snapshotTimer = timer;
          snapshotTimer.schedule(new TimerTask() {
            @Override
            public void run() {
              // Clear the pending snapshot state and refresh the UI
              timer.cancel();
              // Clears the shared state under the lock before refreshing; the refresh itself runs
              // outside the lock.
              synchronized (snapshotLock) {
                lastSnapshotTime = null;
                snapshotTimer = null;
              }
              requestRefreshUi();
            }
          }, allowSyncData);
        } catch (Exception e) {
          // If scheduling throws, the state is cleared so the next newer record can try again.
          Logger.err("Failed to schedule snapshot timer: " + e.getMessage(), e);
          if (snapshotTimer != null) {
            snapshotTimer.cancel();
          }

          lastSnapshotTime = null;
          snapshotTimer = null;
        }
      }
    }
  }

  /**
   * Requests a snapshot even if one was already requested
   *
   * @return {@code true} if the request was sent, otherwise {@code false}
   */
  public boolean requestSnapshotRefreshNow() {
    return subscribeSnapshot(true);
  }

  /**
   * Adds the snapshot listener on the underlying record
   */
  public void addSnapshotListener() {
    Record record = getSecondaryRecord();
    if (record != null) {
      record.addListener(orderIdsListener);
    }
  }

  /**
   * Subscribes the record and adds the snapshot listener
   */
  public void refreshSnapshotRecord() {
    Record r = getRecord();
    if (r != null && r.subscribe(m_fullListener, true)) {
      ControlRegistry.getInstance().propagateRecordOnly(r);
    }

    addSnapshotListener();
  }

  /**
   * Requests a snapshot unless one was already requested
   *
   * @return {@code true} if request was sent, otherwise {@code false}
   */
  public boolean requestSnapshotRefresh() {
    return subscribeSnapshot(false);
  }

  /**
   * Unregisters by the current account's id and resets the flag whether or not a listener was
   * actually registered, since registerAccountListenerIfNeeded may set the flag without
   * registering.
   */
  public void removeAccountListener() {
    if (this.accountListenerAdded) {
      Account account = this.currentAccount;
      AccountRelatedDataManager.INSTANCE.removeListener(account != null ? account.getId() : null, this.accountDataListener);
      this.accountListenerAdded = false;
    }
  }

  /**
   * Order of steps: rules first, now or deferred; then the record and snapshot; then the current
   * account from the screen, which applyAccountRelatedData and the listener registration both
   * depend on. A pending session defers the rules request into a task, cancelling any earlier
   * deferred one.
   */
  public final void subscribeOrder() {
    if (getRulesResponse() == null) {
      if (!OrderEntryManager.session().getSessionTracker().isPending()) {
        requestRulesDefault(getRecord(), getOrderSide(), getInitialRulesType());
      } else {
        releaseOrderRulesSubscription();
        m_orderRulesSubscription = new DeferredTask("OrderSubscriptionLogic-OrdRules") {
          public final AtomicBoolean started = new AtomicBoolean();

          @Override
          public void execute() {
            // The started flag makes the deferred request happen once even if execute is called
            // again.
            if (!started.getAndSet(true)) {
              requestRulesDefault(getRecord(), getOrderSide(), getInitialRulesType());
            }
          }
        };
        m_orderRulesSubscription.start();
      }
    }
    refreshSnapshot();

    // Any timer for an order that is not submitted, or not done, is made non-editable.
    if (getRecurringTimer() != null && (!getOrder().isSubmitted() || !OrderStatus.orderDone((String) getOrder().getStatus()))) {
      getRecurringTimer().setEditable(false);
    }

    currentAccount = m_orderScreen.getAccount();
    applyAccountRelatedData(currentAccount);

    registerAccountListenerIfNeeded();

    FeaturesHelper.instance().whenReady(this::notifyDataChanged);

    showPartnerDisclaimer();
    ServiceLocator.getSubscriptionHost().register(m_orderView);
    Logger.log("OrderSubscription  subscribed", true);
  }

  /**
   * Sends the price cap as rules with a FLDS field; isChanged chooses the change-and-save type
   * over the plain change type. A JSON failure is logged and shown as a short toast.
   */
  public void savePriceCapPreset(ParamValuePair priceCap, boolean isChanged) {
    try {
      JSONObject data = new JSONObject();
      data.put("FLDS", PriceCapSavePresetRequest.toFields(priceCap));
      requestRules(getRecord(), getOrderSide(), isChanged ? OrderRulesType.PRICE_CAP_CHANGE_AND_SAVE : OrderRulesType.PRICE_CAP_CHANGE, data, null);
    } catch (JSONException e) {
      Logger.err("Error creating PriceCapSavePresetRequest: " + e.getMessage(), e);
      Toast.makeText(ServiceLocator.getPlatformServices().getContext(), StringIds2.request_error, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Submit happens only after a preset is known: a cached one submits at once, otherwise the
   * preset is fetched first and stored before submit on the startup manager's thread, so the next
   * call submits directly.
   */
  public void requestPriceCapPresetLoad() {
    if (m_priceCapPreset != null) {
      m_orderScreen.onSubmit();
      return;
    }

    try {
      m_presetView.show();

      PriceCapPresetRequest requestMessage = new PriceCapPresetRequest(getRecord().getContract().getConid(), getOrderSide());
      PriceCapPresetCallback callback = new PriceCapPresetCallback(new ResultCallback() {
        @Override
        public void onFailure(String error) {
          m_orderView.dismiss(m_presetView);
        }

        @Override
        public void onResult(Object response) {
          onPresetReceived((PriceCapGetPresetResponse) response);
        }

        public void onPresetReceived(final PriceCapGetPresetResponse response) {
          // A reply that arrives after the user cancelled the progress view is dropped and nothing
          // is submitted.
          if (m_presetView.isCancelled()) {
            return;
          }
          m_orderView.dismiss(m_presetView);
          final Runnable runnable = new Runnable() {
            @Override
            public void run() {
              m_priceCapPreset = response;
              m_orderScreen.onSubmit();
            }
          };

          StartupManager.instance().post(runnable);
        }
      });
      ControlRegistry.getInstance().sendMessage(requestMessage, callback);
    } catch (JSONException e) {
      Logger.err("Error creating PriceCapGetPresetRequest: " + e.getMessage(), e);
      Toast.makeText(ServiceLocator.getPlatformServices().getContext(), StringIds2.request_error, Toast.LENGTH_SHORT).show();
    }
  }

  public void savePriceCap(ParamValuePair priceCap) {
    try {
      PriceCapSavePresetRequest requestMessage = new PriceCapSavePresetRequest(priceCap, getRecord().getContract().getConid(), getOrderSide());
      ControlRegistry.getInstance().sendMessage(requestMessage, new PriceCapSavePresetCommand());
    } catch (JSONException e) {
      Logger.err("Error creating PriceCapSavePresetRequest: " + e.getMessage(), e);
      Toast.makeText(ServiceLocator.getPlatformServices().getContext(), StringIds2.request_error, Toast.LENGTH_SHORT).show();
    }
  }

  public void requestPriceCap() {
    refreshRecordAndUpdate();
    requestSnapshotRefresh();
  }

  public boolean isRefreshPending() {
    return this.refreshPending.get();
  }

  /**
   * Setting the flag, in either direction, also posts a clear of the screen's order to the UI
   * thread.
   */
  public void setRefreshPending(boolean isPending) {
    this.refreshPending.set(isPending);
    releaseAccountState();
  }

  public void flushOrderViewModel() {
    this.m_orderViewModel.start();
  }

  public void flushPreviewRequests() {
    this.m_previewRequester.start();
  }

  /**
   * Sends a cancel for the record's code first; then either starts the activation task, which
   * subscribes once the registry is loaded, or subscribes at once.
   */
  public void applyPreviewOrRefresh() {
    ControlRegistry.getInstance().sendCancelOrder(getRecord().getCode());
    if (ControlRegistry.getInstance().getSessionTracker().isActivationEnabled()
        && m_orderPreviewView != null) {
      m_orderPreviewView.start();
    } else {
      subscribeOrder();
    }
  }

  /** The order preview: the listener of the ticket's record that setOrderPreview set. */
  public RecordCallback getOrderPreview() {
    return this.m_fullListener;
  }

  public RecordCallback getFullListener() {
    return this.m_fullListener;
  }

  public void setFullListener(RecordCallback listener) {
    this.m_fullListener = listener;
  }

  public void registerListener() {
    this.m_orderScreen.setPreviewListener(orderDataHolder);
  }

  public final void releaseOrderRulesSubscription() {
    if (m_orderRulesSubscription != null) {
      m_orderRulesSubscription.cancel();
      m_orderRulesSubscription = null;
    }
  }

  /**
   * Blanks the figures that ordersResponseListener fills, so no values remain from a previous
   * account.
   */
  public final void resetAllocationFields() {
    this.orderDataHolder.setCashValue("");
    this.orderDataHolder.setMarginValue("");
    this.orderDataHolder.setUseMargin(false);
    this.orderDataHolder.setIncludeFlag(null);
    this.orderDataHolder.setAmountText(null);
  }

  public void scheduleUnsubscribe() {
    BaseUIUtil.runOnUi(this::unsubscribeAll);
  }

  /**
   * When no secondary record is set, looks one up by the snapshot record's title text and, if
   * found, installs it on the builder and attaches the ids listener to it.
   */
  public void reconcileRecordSnapshot() {
    Record record = getSecondaryRecord();
    Record snapshotRecord = isMobileOptionRoll() ? getCurrentRecord() : getRecord();
    if (record == null && snapshotRecord != null) {
      String symbol = RecordUtils.getTitleText(snapshotRecord);
      if (StringUtils.isNotEmpty(symbol)) {
        Record underlying = ControlRegistry.getInstance().findRecordByCode(symbol);
        if (underlying != null) {
          builder.setSecondaryRecord(underlying);
          addSnapshotListener();
        }
      }
    }
  }

  public void releaseAccountState() {
    BaseUIUtil.runOnUi(this::releaseSubscriptions);
  }

  public void submitOrder() {
    this.m_orderScreen.submit();
  }

  /**
   * Falls back to the session's default account until an account has been chosen.
   */
  public Account getAccount() {
    return this.currentAccount == null ? OrderEntryManager.session().getDefaultAccount() : this.currentAccount;
  }

  /**
   * Event contracts use the forecast record for the chosen event side when one exists; everything
   * else, or a missing forecast record, gives the plain record.
   */
  public Record getEffectiveRecord() {
    Record context = getRecord();
    if (!OrderUtils.isEventContractEnabled(context)) {
      return context;
    }
    Record forecastRecord = OrderUtils.getForecastRecordForSide(context, getEventSide());
    return forecastRecord != null ? forecastRecord : context;
  }

  /** Rules that arrive as JSON for a request type: a rules response for the current record and side. */
  public void applyRules(OrderRulesType type, JSONObject json) {
    Record record = getRecord();
    dispatchRulesResponse(new OrderRulesResponse(json), type, OrderUtils.getConidEx(record, side), getOrderSide(), record);
  }

  /** The ticket's contract becomes the conid's known record; its rules are asked again unless silent. */
  public void setContract(Long conid, boolean silent) {
    Record record = ControlRegistry.getInstance().findRecord(String.valueOf(conid));
    if (record != null) {
      builder.setRecord(record);
      if (!silent) {
        requestRulesDefault(record, getOrderSide(), OrderRulesType.INITIAL);
      }
    }
  }

  /** The order's contract: its record. */
  public Record getContract() {
    return getRecord();
  }

  /** An order of a one-cancels-another group (the builder's OCA flag). */
  public boolean isOcaOrder() {
    return Logger.toBoolean(builder.getOca(), false);
  }

  /** An order placed under a parent order (its parent's id is known). */
  public boolean isBracketOrder() {
    return parentOrderId != null;
  }

  public void setCloseOnUnsubscribe(boolean isCloseOnUnsubscribe) {
    m_closeOnUnsubscribe = isCloseOnUnsubscribe;
  }

  public void setSaveRequested(boolean isSaveRequested) {
    this.m_closeSaveRequested = isSaveRequested;
  }

  public void setOrderScreen(OrderEntryHost screen) {
    setCallbacks(screen);
    m_orderScreen = screen;
  }

  /**
   * m_reloading is true only while these calls run on this thread; refreshSnapshot reads it during
   * applyPreviewOrRefresh to skip the roll snapshot request, and unsubscribeAll reads it to skip
   * sendSnapshotFor if it runs before the flag is reset.
   */
  public void reloadOrderRules() {
    m_reloading = true;
    scheduleUnsubscribe();
    applyPreviewOrRefresh();
    m_reloading = false;
  }

  /**
   * Undoes subscribeOrder: records, account listener, status timer and any deferred rules request.
   * The close flag reads as (close on unsubscribe and save requested) or forced; e.g. close on
   * unsubscribe without a save request is false unless forced. Both close flags are reset
   * afterwards, then the account command is cleared with a null callback and the order removed by
   * record code.
   */
  public final void unsubscribeAll() {
    m_orderScreen.notifyChanged();
    getRecord().unsubscribe(m_fullListener, m_closeOnUnsubscribe && m_closeSaveRequested || m_forceClose, true);
    Record r = getSecondaryRecord();
    if (r != null) {
      r.unsubscribe(m_fullListener, m_closeOnUnsubscribe && m_closeSaveRequested || m_forceClose, true);
    }
    removeAccountListener();
    m_closeOnUnsubscribe = false;
    m_forceClose = false;
    if (getRecurringTimer() != null) {
      getRecurringTimer().detach();
    }
    releaseOrderRulesSubscription();
    if (isMobileOptionRoll() && !m_reloading) {
      ControlRegistry.getInstance().sendSnapshotFor(getRecord().getCode());
    }
    ControlRegistry.getInstance().sendAccountCommand(null, m_orderScreen.getAccount(), null);
    ControlRegistry.getInstance().sendRemoveOrder(getRecord().getCode());
    Logger.log("OrderSubscription  unsubscribed", true);
  }
}
