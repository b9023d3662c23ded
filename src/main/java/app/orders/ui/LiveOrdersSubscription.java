/*
 * Drives a live orders table for a page. The constructor builds a LiveOrdersTableModel over the
 * default columns; onSubscribe starts it and applies the current account as the filter,
 * onUnsubscribe stops it, and onDetach releases it. Cancel listeners post failures and result
 * messages to a shared message queue, and a forced cancel that returns no message fires the
 * refresh trigger instead. The model's manager adds a summary row, a clarification row and live
 * rows in populate, and strips them again in removeExtraRows before the next pass.
 */
package app.orders.ui;

import app.contract.ConidExchange;
import app.contract.ContractDetailsOpener;
import app.contract.SecurityType;
import app.lorrevik.OrderListUtils;
import app.orders.table.OrderItemRow;
import app.orders.table.OrderRow;
import app.orders.table.OrderSummaryRow;
import app.orders.table.OrdersModel;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import atws.activity.base.ActivityCallbacks;
import atws.activity.liveorders.OrdersFragment;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.PersistentSettings;

import clarification.ClarificationManager;

import columns.ColumnIds;

import app.contract.Contract;

import control.ControlRegistry;

import crypto.ContractClarificationOrigin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import orders.LiveOrderStatusFilterFlagType;
import orders.OrderColumnIds;
import orders.OrderInfo;
import orders.OrderListener;
import orders.OrdersRequest;

import rows.TableRow;

import keys.KeyBase;
import tablemodel.ManagerConstants;
import managers.ManagerHolder;

import common.StringUtils;

import utils.ListDiffUtils;
import utils.Logger;

public class LiveOrdersSubscription extends OrdersSubscriptionBase {
  /**
   * Fifteen column ids shown by default. Arrays.asList makes this list fixed-size, so it has to be
   * copied before anything is added.
   */
  public static final List<Integer> DEFAULT_COLUMNS;

  static {
    DEFAULT_COLUMNS = Arrays.asList(ColumnIds.ORDER_ID, ColumnIds.SYMBOL, ColumnIds.SIDE, ColumnIds.SIZE,
        ColumnIds.LIMIT_PRICE, ColumnIds.STOP_PRICE, ColumnIds.STATUS, ColumnIds.CONTRACT_ID, ColumnIds.EXCHANGE,
        ColumnIds.FILLED_SIZE, ColumnIds.TIME_IN_FORCE, ColumnIds.ACCOUNT, ColumnIds.CURRENCY, ColumnIds.LAST_PRICE,
        ColumnIds.ORDER_TIME);
  }

  public static final List<Integer> STATUS_COLUMNS;

  static {
    // Order column ids that LiveOrdersTableModel.getColumns appends to the base columns, whatever
    // the default set is.
    STATUS_COLUMNS = Arrays.asList(OrderColumnIds.MODE, OrderColumnIds.ERROR_CODE, OrderColumnIds.ERROR_MSG,
        OrderColumnIds.TIF, OrderColumnIds.QTY, OrderColumnIds.CONID);
  }

  @NonNull
  public final OrdersModel tableModel;
  public final ActionHelper.MessageQueue messageQueue = new ActionHelper.MessageQueue();
  public final OrderListener cancelProcessor = new CancelOrderProcessor();
  public final OrderListener forcedCancelProcessor = new CancelOrderProcessor(true);
  public final ActionHelper.RefreshTrigger refreshTrigger = new ActionHelper.RefreshTrigger();
  public Intent intent = null;

  public LiveOrdersSubscription(ConidExchange contract, BaseSubscription.SubscriptionKey subscriptionKey) {
    super(subscriptionKey);
    // The model is given the columns read from settings at construction time.
    tableModel = new LiveOrdersTableModel(contract, getDefaultColumns(), ManagerConstants.DEFAULT_INDEX);
  }

  public static ActionHelper.RefreshTrigger getTradeRefresh(LiveOrdersSubscription subscription) {
    return subscription.refreshTrigger;
  }

  public static ActionHelper.MessageQueue getErrorCallback(LiveOrdersSubscription subscription) {
    return subscription.messageQueue;
  }

  public static List<Integer> getStatusFilters() {
    return STATUS_COLUMNS;
  }

  /** The ids of the default columns, as text (the ids the table's layout gives its columns). */
  public static List<String> defaultColumns() {
    List<String> ids = new ArrayList<>();
    for (Integer column : getDefaultColumns()) {
      ids.add(String.valueOf(column));
    }
    return ids;
  }

  public static List<Integer> getDefaultColumns() {
    // Copies the fixed-size defaults, then adds days to expiry and company name when their
    // settings are on. With both settings on, the list has 17 ids, and those two come after the
    // fifteen defaults in that order.
    List<Integer> columns = new ArrayList<>(DEFAULT_COLUMNS);
    if (PersistentSettings.instance.isFutureRoll()) {
      columns.add(ColumnIds.DAYS_TO_EXPIRY);
    }
    if (PersistentSettings.instance.isCompanyNameShown()) {
      columns.add(ColumnIds.COMPANY_NAME);
    }
    return columns;
  }

  @Override
  public void onSubscribe() {
    super.onSubscribe();
    tableModel.start();
    // Runs after the model starts. setAccount goes through applyFilter, which sets the account as
    // the filter only when it differs from the current one.
    setAccount(ControlRegistry.getInstance().getCurrentAccount());
  }

  @Override
  public void onUnsubscribe() {
    super.onUnsubscribe();
    tableModel.stop();
  }

  @Override
  public void onShowFragment(ActivityCallbacks fragment) {
    ((OrdersFragment) fragment).refreshView();
  }

  @Override
  public void onHideFragment(ActivityCallbacks fragment) {
    ((OrdersFragment) fragment).clearView();
  }

  public boolean isLiveUpdateEnabled() {
    return false;
  }

  public void changeConid(ConidExchange newConid) {
    getLogger().debug(".changeConidEx new ConidEx = " + newConid);
    // The model takes the new contract first, so the refresh that follows draws rows for it.
    tableModel.setConid(newConid);
    updateView();
  }

  /** The orders model's rows are drawn again (the contract filter changed). */
  public void updateView() {
    tableModel.refresh();
  }

  public Intent getIntent() {
    return intent;
  }

  public void setIntent(Intent intent) {
    this.intent = intent;
  }

  public OrdersModel getTableModel() {
    return tableModel;
  }

  public OrdersModel getOrdersModel() {
    return tableModel;
  }

  @Override
  public void onDetach(ActivityCallbacks fragment) {
    tableModel.release();
    super.onDetach(fragment);
  }

  public void showOrderDialog(OrderInfo order) {
    FragmentActivity activity = (FragmentActivity) getActivity();
    // The order carries no ISIN or fund ticket id (its account code is neither), so its own
    // contract details and security type are used; a non-empty id would open a FUND contract.
    String isinOrTicketId = null;
    boolean byIsin = StringUtils.isNotEmpty(isinOrTicketId);
    ConidExchange contractDetails = byIsin ? new ConidExchange(isinOrTicketId) : order.getContractDetails();
    // The dialog opens only when an activity exists, is not finishing, and there are contract
    // details to show.
    if (activity != null && !activity.isFinishing() && !ConidExchange.isEmpty(contractDetails)) {
      String secType = byIsin ? SecurityType.FUND.getCode() : order.getSecType();
      new ContractDetailsOpener().open(new ActionHelper.DialogOptions(), activity,
          new Contract.ContractDetailsLaunchBuilder(contractDetails).withSecType(secType), null, false, false);
    }
  }

  public OrderListener getForcedCancelProcessor() {
    return forcedCancelProcessor;
  }

  public OrderListener getCancelProcessor() {
    return cancelProcessor;
  }

  @Override
  public boolean applyFilter(KeyBase filter, boolean force) {
    getLogger().debug("setFilter " + filter);
    // force is not used here. The filter is set, and true returned, only when the new key differs
    // by StringUtils.areEqual, so applying the same account twice returns false.
    if (!StringUtils.areEqual(getFilter(), filter)) {
      setFilter(filter);
      return true;
    }
    return false;
  }

  public final class CancelOrderProcessor implements OrderListener {
    public final boolean forced;

    public CancelOrderProcessor() {
      this(false);
    }

    public CancelOrderProcessor(boolean forced) {
      this.forced = forced;
    }

    @Override
    public void onError(String s) {
      getLogger().warn(".CancelOrderProcessor.fail Order cancel failed: " + s);
      LiveOrdersSubscription.getErrorCallback(LiveOrdersSubscription.this).post(s);
    }

    @Override
    public void onResult(OrdersRequest updatedOrder) {
      String successMessage = updatedOrder.getSecondRef();
      if (getLogger().isDebugEnabled()) {
        getLogger().info(".CancelOrderProcessor.requestCancelOrder OK: " + successMessage + ", failureList=" + updatedOrder.getPendingRef());
      }
      // A non-empty second ref is posted as a message. Otherwise only a forced cancel fires the
      // refresh trigger, and a plain cancel does nothing more.
      if (StringUtils.isNotEmpty(successMessage)) {
        LiveOrdersSubscription.getErrorCallback(LiveOrdersSubscription.this).post(successMessage);
      } else if (forced) {
        LiveOrdersSubscription.getTradeRefresh(LiveOrdersSubscription.this).fire();
      }
    }
  }

  public class LiveOrdersTableModel extends OrdersModel {
    public LiveOrdersTableModel(ConidExchange conid, List orderColumnIds, int sortColumn) {
      super(conid, orderColumnIds, sortColumn);
    }

    @Override
    public String getTableName() {
      return "LiveOrdersTableModel";
    }

    @Override
    public List<Integer> getColumns() {
      // Copies the base column list, then appends the six status columns, so a base list of 15 ids
      // yields 21.
      List<Integer> columnIds = new ArrayList<>(super.getColumns());
      columnIds.addAll(getStatusFilters());
      return columnIds;
    }

    @Override
    public void showError(String errorMsg) {
      LiveOrdersSubscription.getErrorCallback(LiveOrdersSubscription.this).post(errorMsg);
    }

    @Override
    public ManagerHolder createManager(ConidExchange conid, List columnIds, int sortColumn) {
      // The manager receives both the extended list from getColumns and the ids passed in, the
      // model's current sort column and order, and the live order status filter read from shared
      // preferences. The boolean after that filter is true only when a contract is given.
      return new ManagerHolder(this, this, conid, getColumns(), columnIds, sortColumn, getSortColumn(), getSortOrder(),
          false, LiveOrderStatusFilterFlagType.getBySharedPref(), conid != null, null) {
        // One summary row, reused across populate passes and taken out again by removeExtraRows.
        public final OrderSummaryRow summaryRow = new OrderSummaryRow();
        public final List liveRows = new ArrayList<>();
        // The last clarification row that populate appended; updateRow looks it up in the model's
        // row list.
        public OrderItemRow clarificationRow;

        // Non-summary rows that have a crypto exchange
        public static boolean isEligibleRow(TableRow row) {
          OrderRow orderRow = (OrderRow) row;
          if (orderRow.isSummary()) return false;
          String cryptoExchange = orderRow.getOrderInfo().getCryptoExchange();
          return StringUtils.isNotEmpty(cryptoExchange);
        }

        public final void updateRow(boolean was) {
          // Does nothing when the clarification row is not in the model's row list (index -1).
          // true inserts a row at that index, and false removes the row there.
          int index = LiveOrdersTableModel.this.getRowList().indexOf(clarificationRow);
          if (index != -1) {
            if (was) {
              LiveOrdersTableModel.this.insertRowAt(index);
            } else {
              LiveOrdersTableModel.this.removeRowAt(index);
            }
          }
        }

        @Override
        public void populate(List list, boolean sorted) {
          // Live rows are copied only when live updates are enabled and either none are held yet
          // or this pass is sorted. The copies are then appended to the list.
          if (LiveOrdersSubscription.this.isLiveUpdateEnabled() && (liveRows.isEmpty() || sorted)) {
            liveRows.addAll(OrderListUtils.copyItems(list));
            list.addAll(liveRows);
          }
          // The summary row is added only for an owner-approved session with a non-empty list, so
          // an empty table gets no summary.
          if (ControlRegistry.getInstance().getSessionTracker().isOwnerApproved() && !list.isEmpty()) {
            list.add(summaryRow);
          }

          // Only non-summary rows with a crypto exchange count. The first such row's exchange
          // alone decides whether a clarification row is needed.
          List rows = ListDiffUtils.filter(list, row -> isEligibleRow((TableRow) row));
          if (Logger.hasItems(rows)) {
            String exchange = ((OrderRow) rows.get(0)).getOrderInfo().getCryptoExchange();
            if (ClarificationManager.getInstance().isRequired(exchange, ContractClarificationOrigin.POSITION_LIST)) {
              // Each pass that needs a clarification row makes a new one and stores it, so
              // removeExtraRows and updateRow can find it.
              list.add(clarificationRow = new OrderItemRow(exchange, this::updateRow));
            }
          }
          super.populate(list, sorted);
        }

        @Override
        public void removeExtraRows(List list) {
          // Removes everything populate added (the clarification row, the summary and the live
          // copies) so the next populate does not append them twice. liveRows is emptied so the
          // next enabled pass copies afresh.
          if (clarificationRow != null) {
            list.remove(clarificationRow);
          }
          list.remove(summaryRow);
          list.removeAll(liveRows);
          liveRows.clear();
          super.removeExtraRows(list);
        }

        @Override
        public boolean isFilterable() {
          return false;
        }
      };
    }
  }
}
