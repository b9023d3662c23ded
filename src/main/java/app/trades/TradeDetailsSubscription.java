/*
 * Loads and keeps the data for one trade details screen, and pushes it to the attached
 * TradeDetailsActivity2 on that activity's UI thread. A single trade is requested by execution id
 * and conid key with a chosen column set. Once loaded, its order, if it has an order id, is
 * subscribed so order events drive a pending indicator. An aggregated trade, given through
 * setAggTradeData, is filled from the agg-trade-data service instead. A market Record, when set,
 * forwards its updates through this RecordListener. Attaching an activity replays the cached data,
 * and detaching clears the trade and aggregate data.
 */
package app.trades;

import account.Account;

import android.app.Activity;
import android.widget.Toast;

import app.attrs.SubscriptionManager;
import columns.ActionBarConfig;
import columns.ColumnIds;
import app.contract.ConidExchange;
import app.contract.ContractDetailsOpener;
import core.CoreHolder;
import service.ServiceResponse;
import tradedata.TradeData;
import app.tradedetails.TradeDetailsCallback;
import common.StringUtils;

import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.trades.TradeDetailsActivity2;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.util.TradeColumnSets;

import control.ControlRegistry;
import control.Record;
import control.RecordListener;

import java.util.HashMap;
import java.util.Map;

import orders.OrderListener;
import orders.OrderSubscription;

import utils.FeaturesHelper;
import utils.Logger;
import utils.ResultCallback;

import ws.services.AggTradeDataService;
import ws.services.ServiceRegistry;

public class TradeDetailsSubscription extends ActionHelper implements RecordListener {

  /**
   * Set by setTradeDetails when the trade details request returns; cleared on detach.
   */
  public TradeData tradeDetails;
  /**
   * Last successful response of requestCqeData, which is also passed to the activity's liquidation
   * dialog.
   */
  public ServiceResponse cqeData;
  /**
   * Order subscription for the single trade's order. subscribeTrades creates it only while this is
   * null, and stopDataRequest drops it.
   */
  public OrderSubscription tradeSubscription;
  /**
   * When non-null, the screen shows an aggregated trade. startDataRequest then takes the aggregate
   * branch, and subscribeTrades does nothing.
   */
  public AggTradeDataService.AggTrade aggTradeData;
  /**
   * Once set, startDataRequest no longer calls the agg-trade-data service.
   */
  public AggTradeDataService.AggTradeDetails aggTradeDetails;
  /**
   * Market record whose updates are forwarded to the activity. Replace it only through setRecord
   * so the listener moves with it.
   */
  public Record record;
  /**
   * Set by perm id and pending status events, cleared by order updates, and passed along with
   * every order refresh.
   */
  public boolean showPending;
  public final String execId;
  public final String conidKey;
  // column ids requested with the trade details
  public static final ActionBarConfig DEFAULT_COLUMNS = new ActionBarConfig(new Integer[] {
      2, 5, 6, 10, 4, 13, 35, 11, 12, 7,
      20, 21, 22, 28, 5, 31, 23, 38, 14, 1,
      39, 40, 17, 0, 44, 46, 48, 47, 49, 50,
      24, 57, 58, 18, 59, 41, 64, 9, 67,
  });

  /**
   * Listener for the order subscription. Perm id and pending status set showPending, an order
   * update clears it, and all three refresh the order UI. Fill updates are ignored.
   */
  public final OrderListener tradeListener = new OrderListener() {
    @Override
    public void onPermIdReceived(String orderPermId) {
      markPendingAndRefresh();
    }

    @Override
    public void onFillUpdate(Map priceRx, Long size, Long cumQty, String avgFillPrice, String lastFillPrice) {
    }

    @Override
    public void onOrderUpdate() {
      showPending = false;
      refreshUi();
    }

    @Override
    public void onStatusPending() {
      markPendingAndRefresh();
    }
  };
  
  /**
   * Callback for the trade details request that hands loaded data to its owner. Errors are only
   * logged and leave the state as it was.
   */
  public static class TradeDetailsProcessor implements TradeDetailsCallback {
    public TradeDetailsSubscription owner;

    public TradeDetailsProcessor(TradeDetailsSubscription owner) {
      this.owner = owner;
    }

    @Override
    public void onLoaded(TradeData tradeDetails) {
      owner.setTradeDetails(tradeDetails);
    }

    @Override
    public void onError(String msg) {
      Logger.logError("TradeDetailsProcessor fail: " + msg);
    }
  }

  public TradeDetailsSubscription(String execId, String conidKey, BaseSubscription.SubscriptionKey key) {
    super(key);
    this.execId = execId;
    this.conidKey = conidKey;
    // Registers itself with SubscriptionManager as soon as it is built.
    SubscriptionManager.addSubscription(this);
  }

  @Override
  public void startDataRequest() {
    // Takes one of three branches. Without aggregate data, it requests the single trade's details.
    // With aggregate data but no details yet, it asks the agg-trade-data service. With both
    // cached, it just calls subscribeTrades.
    if (aggTradeData == null) {
      ControlRegistry registry = ControlRegistry.getInstance();
      ActionBarConfig columns = new ActionBarConfig(DEFAULT_COLUMNS);
      if (ControlRegistry.getInstance().getSettings().showsExtraTradeColumn()) {
        // Column 34 is added only when the settings ask for the extra trade column.
        columns.add(34);
      }
      if (FeaturesHelper.instance().extendedColumnsEnabled()) {
        columns.addAll(TradeColumnSets.EXTENDED);
        columns.add(ColumnIds.TRADE_EXTRA);
      }
      registry.requestTradeDetails(this.execId, this.conidKey, columns, new TradeDetailsProcessor(this));
    } else if (aggTradeDetails == null){
      //agg-trade-data request
      AggTradeDataService aggTradeDataService = (AggTradeDataService) ServiceRegistry.get("agg-trade-data");
      aggTradeDataService.requestAggTradeDetails(aggTradeData.getAggTradeId(), AggTradeDataService.AggTradeDetailsFields.allFields(), new AggTradeDataService.AggTradeDetailsCallback() {
        // On failure the screen is still refreshed with the aggregate summary alone.
        // aggTradeDetails stays null, so the next start asks again.
        @Override
        public void onError(String aggTradeId, String errorMsg) {
          // update UI with aggTradeData
          applyAggDetailsOnUi();
        }

        @Override
        public void onLoaded(String aggTradeId, AggTradeDataService.AggTradeDetails tradeDetails) {
          // The details are stored before the UI update because applyAggDetailsOnUi reads them
          // from this field.
          aggTradeDetails = tradeDetails;
          applyAggDetailsOnUi();
          subscribeTrades();
        }
      });
    } else {
      subscribeTrades();
    }
    // Also attaches the record listener when a record was set before the start.
    SubscriptionManager.addSubscription(this);
    registerRecordListener();
  }

  @Override
  public void stopDataRequest() {
    unregisterRecordListener();
    // Clearing the reference lets subscribeTrades create a fresh subscription on the next start.
    if (tradeSubscription != null) {
      tradeSubscription.unsubscribe();
      tradeSubscription = null;
    }
  }

  @Override
  public void attachActivity(Activity activity) {
    // Any activity other than TradeDetailsActivity2 fails this cast.
    attachTradesActivity((TradeDetailsActivity2) activity);
  }

  @Override
  public void onRecordUpdate(Record updatedRecord) {
    // Updates that arrive while no activity is attached are dropped; attachTradesActivity replays
    // the current record later.
    TradeDetailsActivity2 activity = (TradeDetailsActivity2) getActivity();
    if (activity != null) {
      activity.onRecordUpdated(updatedRecord);
    }
  }

  @Override
  public ActionBarConfig getFields() {
    // These fields start from ContractDetailsModel's defaults, not from DEFAULT_COLUMNS, which is
    // used only for the trade details request.
    ActionBarConfig columns = new ActionBarConfig(ContractDetailsModel.DEFAULT_COLUMNS);
    if (FeaturesHelper.instance().extendedColumnsEnabled()) {
      columns.addAll(TradeColumnSets.EXTENDED);
      columns.add(ColumnIds.TRADE_EXTRA);
      columns.add(ColumnIds.QUOTE_EXTRA);
      columns.add(ColumnIds.MARKET_EXTRA);
      columns.add(ColumnIds.PRICE_EXTRA);
      columns.add(ColumnIds.SIZE_EXTRA);
      columns.add(ColumnIds.STATUS_EXTRA);
      columns.add(ColumnIds.CONTRACT_EXTRA);
      columns.add(ColumnIds.DESCRIPTION_EXTRA);
      columns.add(ColumnIds.PRICE_EXTRA);
      columns.add(ColumnIds.SIZE_EXTRA);
    }
    return columns;
  }

  @Override
  public void detachActivity(Activity activity) {
    clearCachedData((TradeDetailsActivity2) activity);
  }

  /**
   * Detaches through the base class and forgets the trade and aggregate data, so a later start
   * requests the single trade again by execId. The record, aggTradeDetails and the order
   * subscription are kept.
   */
  public void clearCachedData(TradeDetailsActivity2 activity) {
    super.detachActivity(activity);
    tradeDetails = null;
    aggTradeData = null;
  }

  public ServiceResponse getCqeData() {
    return cqeData;
  }

  /**
   * Parameters for the explain-liquidation request: the account id and this screen's execution id.
   */
  public final Map buildExplainParams(Account account) {
    Map res = new HashMap();
    res.put("account_id", account.getAccountId());
    res.put("exec_id", execId);
    return res;
  }

  public boolean hasLiquidationData() {
    // The && operators bind before the ||, so each side is a full condition. A conid is needed
    // from either the trade or the aggregate, plus a record whose last price is neither empty nor
    // "-". For example, a trade with a conid and a last price of "-" gives false.
    return (tradeDetails != null && tradeDetails.getConid() != null && record != null &&
        StringUtils.isNotEmpty(record.getLastPrice()) && !"-".equals(record.getLastPrice()) ||
        aggTradeData != null && aggTradeData.getConid() != null && record != null &&
        StringUtils.isNotEmpty(record.getLastPrice()) && !"-".equals(record.getLastPrice()));
  }

  public boolean isShowPending() {
    return showPending;
  }

  /**
   * Requests the Recurring Investment Id for the aggregated trade or, if there is none, for the trade
   * and shows it once it is received.
   */
  public void requestRecurringInvestmentId() {
    final TradeDetailsActivity2 activity = (TradeDetailsActivity2) getActivity();
    if (activity != null) {
      ResultCallback resultCallback = new ResultCallback<Integer>() {
        @Override
        public void onSuccess(Integer resultId) {
          if (resultId != null) {
            activity.runOnUiThread(() -> {
              // The data is checked again on the UI thread because a detach in between clears both
              // fields.
              if (aggTradeData != null || tradeDetails != null) {
                RecurringInvestmentManager.showRecurringInvestment(activity, resultId, aggTradeData != null ? aggTradeData.getName() : tradeDetails.getName());
              }
            });
          }
        }

        @Override
        public void onFail(String error) {
          logger().err("Recurring Investment ID request failed: " + error);
        }
      };

      // request the Recurring Investment ID
      RecurringInvestmentManager.getInstance().requestRecurringInvestmentId(activity, aggTradeData != null ? aggTradeData.getAggTradeId() : tradeDetails.getTradeId(), resultCallback);
    }
  }

  public final void applyTradeSubscriptionOnUi(OrderSubscription tSubscription, boolean showPendingIndication) {
    TradeDetailsActivity2 activity = (TradeDetailsActivity2) getActivity();
    // Does nothing without an activity or a subscription; otherwise the update is posted to the
    // activity's UI thread.
    if (activity != null && tSubscription != null) {
      activity.runOnUiThread(() -> showTradeSubscription(activity, tSubscription, showPendingIndication));
    }
  }

  public final void applyTradeDetailsOnUi() {
    // The field is captured now, so the posted update shows the data as of this call even if a
    // detach clears the field before the update runs.
    final TradeData td = tradeDetails;
    TradeDetailsActivity2 activity = (TradeDetailsActivity2) getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> showTradeDetails(activity, td));
    }
  }

  public void applyAggDetailsOnUi() {
    // Both aggregate fields are captured before posting, for the same reason as in
    // applyTradeDetailsOnUi.
    final AggTradeDataService.AggTrade at = aggTradeData;
    final AggTradeDataService.AggTradeDetails atd = aggTradeDetails;
    TradeDetailsActivity2 activity = (TradeDetailsActivity2) getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> showAggTradeData(activity, at, atd));
    }
  }

  public final void refreshUi() {
    applyTradeSubscriptionOnUi(tradeSubscription, showPending);
  }

  public void setTradeDetails(TradeData tradeDetails) {
    // Must be stored before subscribeTrades, which reads the order id from this field.
    this.tradeDetails = tradeDetails;
    applyTradeDetailsOnUi();
    subscribeTrades();
  }
  
  public void openExplainLiquidation() {
    TradeDetailsActivity2 activity = (TradeDetailsActivity2) getActivity();
    String conid = null;
    String exchange = null;
    String secType = null;
    // Trade data wins over aggregate data when both are present.
    if (tradeDetails != null) {
      conid = tradeDetails.getConid();
      exchange = tradeDetails.getExchange();
      secType = tradeDetails.getSecType();
    } else if (aggTradeData != null) {
      conid = aggTradeData.getConid();
      exchange = aggTradeData.getExchange();
      secType = aggTradeData.getSecType().toString();
    }

    if (activity != null) {
      // A short toast replaces the navigation when there is no conid or no usable last price yet.
      if (!hasLiquidationData()) {
        Toast.makeText(activity, 2132084665, Toast.LENGTH_SHORT).show();
      } else {
        ConidExchange conidExchange = new ConidExchange(conid);
        // Only the "OVERNIGHT" exchange is carried into the key; any other exchange opens the
        // contract by conid alone.
        ConidExchange realExchange = "OVERNIGHT".equals(exchange) ? new ConidExchange(conidExchange.getConid(), exchange) : conidExchange;

        new ContractDetailsOpener().open(new DialogOptions(), activity, realExchange.getKey(), secType);
        // The details screen closes once the contract details are opened.
        activity.finish();
      }
    }
  }

  public OrderSubscription getTradeSubscription() {
    return tradeSubscription;
  }

  public void attachTradesActivity(TradeDetailsActivity2 activity) {
    // Replays cached state into the new activity. Trade details take precedence over aggregate
    // data, then the record is replayed, then the order subscription when the registry allows
    // order updates.
    if (tradeDetails != null) {
      applyTradeDetailsOnUi();
    } else if (aggTradeData != null) {
      applyAggDetailsOnUi();
    }
    if (record != null) {
      activity.onRecordUpdated(record);
    }
    if (ControlRegistry.getInstance().allowsOrderUpdates()) {
      if (tradeSubscription != null) {
        activity.onOrderUpdated(tradeSubscription, showPending);
      }
    }
  }

  public final void markPendingAndRefresh() {
    showPending = true;
    refreshUi();
  }

  public Record getRecord() {
    return record;
  }

  public void setRecord(Record record) {
    // An equal record is ignored. Otherwise the listener is removed from the old record before the
    // field changes and added to the new one afterwards.
    if (this.record == null || !this.record.equals(record)) {
      unregisterRecordListener();
      this.record = record;
      registerRecordListener();
    }
  }

  public void requestCqeData(final Activity context) {
    final Account account = ControlRegistry.getInstance().getAccount();
    // The request needs both an account and single-trade details; otherwise it only reports an
    // error.
    if (account != null && tradeDetails != null) {
      CoreHolder.getInstance().requestCqe(context, "explain_liquidation_trades", buildExplainParams(account), null, tradeDetails.getExplainContext(), new ResultCallback<ServiceResponse>() {
        @Override
        public void onSuccess(final ServiceResponse sr) {
          // The response is kept for getCqeData before the dialog is updated on the UI thread.
          cqeData = sr;
          final TradeDetailsActivity2 activity = (TradeDetailsActivity2) TradeDetailsSubscription.this.getActivity();
          if (activity != null) {
            activity.runOnUiThread(() -> activity.updateLiquidationDialog(cqeData));
          }
        }

        @Override
        public void onFail(String errorMsg) {
          Logger.logError("CQE request fail: " + errorMsg);
          final TradeDetailsActivity2 activity = (TradeDetailsActivity2) TradeDetailsSubscription.this.getActivity();
          if (activity != null) {
            activity.runOnUiThread(() -> activity.dismissLiquidationDialog());
          }
        }
      });
    } else {
      Logger.reportError("Cqe param account is null", true);
    }
  }

  public final void registerRecordListener() {
    if (this.record != null) {
      this.record.addListener(this);
    }
  }

  public final void subscribeTrades() {
    // only a single trade with an order id gets an order subscription
    if (tradeSubscription == null && aggTradeData == null) {
      Long orderId = null;
      if (tradeDetails != null && StringUtils.isNotEmpty(tradeDetails.getOrderId())) {
        // The order id text becomes a Long; for example, "12345" gives 12345L. Without an id, no
        // subscription is made.
        orderId = Long.valueOf(tradeDetails.getOrderId());
      }
      if (orderId != null) {
        final OrderSubscription t = ControlRegistry.getInstance().getOrderSubscription(orderId);
        // The UI gets the subscription before subscribe attaches tradeListener to it.
        applyTradeSubscriptionOnUi(t, showPending);
        t.subscribe(tradeListener, false, 30000);
        // Stored last; once non-null, later calls return without subscribing again.
        tradeSubscription = t;
      }
    }
  }

  public final void unregisterRecordListener() {
    if (this.record != null) {
      this.record.removeListener(this);
    }
  }

  /**
   * Static helpers run inside the posted runnables; each forwards captured values to the matching
   * update method of the activity.
   */
  private static void showTradeSubscription(final TradeDetailsActivity2 activity, final OrderSubscription t, boolean showPending) {
    activity.onOrderUpdated(t, showPending);
  }

  private static void showTradeDetails(final TradeDetailsActivity2 activity, final TradeData td) {
    activity.onTradeUpdated(td);
  }

  private static void showAggTradeData(final TradeDetailsActivity2 activity, final AggTradeDataService.AggTrade at, final AggTradeDataService.AggTradeDetails atd) {
    activity.onAggTradeUpdated(at, atd);
  }

  public void setAggTradeData(AggTradeDataService.AggTrade aggTradeData) {
    // Only the first aggregate is accepted until a detach clears it. If a subscription is already
    // running, it is resubscribed, because the running request was chosen while aggTradeData was
    // null.
    if (this.aggTradeData == null) {
      this.aggTradeData = aggTradeData;
      if (isSubscribed()) {
        resubscribe();
      }
    }
  }
}
