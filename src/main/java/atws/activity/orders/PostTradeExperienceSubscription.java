/*
 * Backs the post-trade screen for one order: it feeds a live orders table with that order and its
 * child orders, turns order maps into per-order summaries and notes, and publishes them as
 * PostTradeState LiveData. recordFilter keeps the current order plus any order whose parent is
 * that order, and for OCA groups an OrderListManager delivers order maps to updateSummaries. Two
 * record listeners pass underlying-record and related-record updates to the current
 * PostTradeExperienceFragment on the UI thread. subscribeOnStart and unsubscribeOnStop attach and
 * remove listeners, the table model and the order list in mirrored order, while detailsState
 * carries an auto-refresh EmptyState signal.
 */
package atws.activity.orders;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import atws.activity.base.ActivityCallbacks;
import atws.activity.orders.posttrade.OrderSummary;
import atws.activity.orders.posttrade.OrderSummaryData;
import atws.activity.orders.posttrade.PostTradeState;
import atws.shared.activity.alerts.AlertHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.activity.orders.AbstractOrderActivity;
import atws.shared.activity.orders.OrderEntryCallbacks;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.chart.ChartUtils;
import atws.shared.persistent.PersistentSettings;
import atws.shared.util.BaseUIUtil;

import app.lorrevik.PostTradeChartSubscription;

import columns.ActionBarConfig;
import columns.ColumnIds;

import common.StringUtils;

import contractdetails.ContractDetailsData;

import control.FeatureFlags;
import control.FieldFilter;
import control.Record;
import control.RecordListener;
import control.ControlRegistry;

import fields.FieldDefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kotlin.Pair;

import managers.ManagerHolder;

import fix.message.FixMessage;

import orders.list.OrderListManager;
import orders.list.OrderStore;
import orders.list.OrderListRequestParams;

import orders.Order;
import orders.OrderRulesResponse;
import orders.OrdersStatusFilter;

import app.orders.table.OrdersModel;

import resources.ResourceStrings;

import app.contract.SecurityType;

import utils.ContractPredicate;

public class PostTradeExperienceSubscription extends AbstractOrderActivity
        implements OrderListManager.OrderListListener {

    /**
     * The current fragment seen as order-entry callbacks. It is set in attachRecord and cleared on
     * stop and on detach, so every use checks for null.
     */
    public OrderEntryCallbacks experience;
    public Record underlyingRecord;
    public final SecurityType secType;
    public final String ocaGroupId;
    public final String account;
    public final MutableLiveData state;
    public final AtomicBoolean pendingRefresh;
    public boolean autoRefresh;
    public Runnable refreshTask;
    public final OrderListManager orderListManager;
    public final OrdersModel tableModel;

    /**
     * A LinkedHashMap keeps summaries in insertion order, and updateSummaries relies on that when
     * it replaces a single entry in place.
     */
    public final Map summaryById = new LinkedHashMap();
    public final Map notesById = new LinkedHashMap();

    public final RecordListener primaryListener;
    public final RecordListener secondaryListener;

    public final ContractPredicate recordFilter = new ContractPredicate() {

        // Maps a child order id string to its parent id string, and is filled only for parents
        // that equal the current order.
        public Map cache = new Hashtable();

        public boolean matches(FixMessage message) {
            final Long id = (Long) FieldDefs.ORDER_ID.get(message);
            // The current order itself always passes.
            if (StringUtils.equal(id, PostTradeExperienceSubscription.getCurrentId(PostTradeExperienceSubscription.this))) {
                return true;
            }

            final String recordIdForFilter = Long.toString(getCurrentIdForFilter(PostTradeExperienceSubscription.this));
            String parentIdStr = Objects.toString(FieldDefs.PARENT_ORDER_ID.get(message), null);
            final String idStr = id != null ? Long.toString(id) : null;
            // remember the parent of an order, later messages may not carry it
            if (parentIdStr == null) {
                parentIdStr = (String) cache.get(idStr);
            } else {
                // Only parents equal to the current order are cached, so the cache holds no
                // unrelated orders.
                if (StringUtils.areEqual(parentIdStr, recordIdForFilter)) {
                    cache.put(idStr, parentIdStr);
                }
            }
            // Example with current order 7: a message for order 42 with parent 7 stores 42 -> 7; a
            // later message for 42 without a parent field finds 7 in the cache and still matches.
            return StringUtils.areEqual(parentIdStr, recordIdForFilter);
        }

        @Override
        public boolean accept(Object message) {
            return matches((FixMessage) message);
        }
    };

    public AlertHelper alertHelper;
    public MutableLiveData detailsState;
    public boolean stopped;

    public void observeState(LifecycleOwner lifecycleOwner, Observer<PostTradeState> observer) {
        state.observe(lifecycleOwner, observer);
    }

    @Override
    public String getTag() {
        return "PostTradeExperienceSubscription";
    }

    /**
     * Column set that createOrderInfo reports.
     */
    public static final ActionBarConfig ORDER_COLUMNS = new ActionBarConfig(new Integer[]{
            ColumnIds.SYMBOL,
            ColumnIds.LAST,
            ColumnIds.SIDE,
            ColumnIds.QUANTITY,
            ColumnIds.FILLED,
            ColumnIds.POSITION,
            ColumnIds.STATUS,
            ColumnIds.PRICE,
            ColumnIds.ORDER_ID,
            ColumnIds.PARENT_ID,
            ColumnIds.UNREALIZED_PNL,
            ColumnIds.AVG_FILL_PRICE,
            ColumnIds.AUX_PRICE,
            ColumnIds.ORDER_TYPE,
            ColumnIds.TIME_IN_FORCE,
            ColumnIds.LAST_FILL,
            ColumnIds.LIMIT_PRICE,
            ColumnIds.TRAIL_STOP_PRICE,
            ColumnIds.ACCOUNT_NAME});
    /**
     * Initial columns of the live orders table model.
     */
    public static final ActionBarConfig DEFAULT_COLUMNS = new ActionBarConfig(new Integer[]{
            ColumnIds.SYMBOL,
            ColumnIds.LAST,
            ColumnIds.QUANTITY,
            ColumnIds.FILLED,
            ColumnIds.POSITION,
            ColumnIds.STATUS,
            ColumnIds.PRICE,
            ColumnIds.AUX_PRICE});
    /**
     * Fields that the underlying-record listener subscribes to; USED_MARGIN is added to that
     * listener's config when the feature flag is on.
     */
    public static final ActionBarConfig SUMMARY_COLUMNS = new ActionBarConfig(new Integer[]{
            ColumnIds.SYMBOL,
            ColumnIds.LAST,
            ColumnIds.POSITION,
            ColumnIds.CHANGE});
    /**
     * Related records subscribe only to the position column.
     */
    public static final ActionBarConfig MINIMAL_COLUMNS = new ActionBarConfig(new Integer[]{
            ColumnIds.POSITION
    });

    public static ActionBarConfig getSummaryColumns() {
        return SUMMARY_COLUMNS;
    }

    public static ActionBarConfig getMinimalColumns() {
        return MINIMAL_COLUMNS;
    }

    @Override
    public ActionBarConfig createOrderInfo() {
        return ORDER_COLUMNS;
    }

    public PostTradeExperienceSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Bundle extras) {
        super(subscriptionKey, extras);
        stopped = false;
        // Runs notifyRecordChanged, and setAutoRefresh schedules it after a delay.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                notifyRecordChanged();
            }
        };
        orderListManager = new OrderListManager("post_trade", this);

        primaryListener = new RecordListener() {
            @Override
            public ActionBarConfig getSubscribedFields() {
                ActionBarConfig columns = new ActionBarConfig(getSummaryColumns());
                if (FeatureFlags.isNewFeatureEnabled()) {
                    columns.add(ColumnIds.USED_MARGIN);
                }
                return columns;
            }

            public final void applyUpdate(Record record, FieldFilter fieldFilter) {
                final ActivityCallbacks fragment = currentFragment();
                // The update is dropped unless the current fragment is a
                // PostTradeExperienceFragment that still has a host activity.
                if (fragment instanceof PostTradeExperienceFragment &&
                        fragment.getHostActivity() != null) {
                    ((PostTradeExperienceFragment) fragment).onUnderlyingRecordUpdate(record, fieldFilter);
                }
            }

            @Override
            public void onRecordUpdate(final Record record, final FieldFilter fieldFilter) {
                // The fragment is only ever touched from inside runOnUi.
                runOnUi(new Runnable() {
                    public void run() {
                        applyUpdate(record, fieldFilter);
                    }
                });
            }
        };

        secondaryListener = new RecordListener() {
            @Override
            public ActionBarConfig getSubscribedFields() {
                return PostTradeExperienceSubscription.getMinimalColumns();
            }

            private void applyUpdate(Record record, FieldFilter fieldFilter) {
                final ActivityCallbacks fragment = currentFragment();
                // Uses the same guard as the underlying listener but forwards to onRecordUpdate
                // rather than onUnderlyingRecordUpdate.
                if (fragment instanceof PostTradeExperienceFragment &&
                        fragment.getHostActivity() != null) {
                    ((PostTradeExperienceFragment) fragment).onRecordUpdate(record, fieldFilter);
                }
            }

            @Override
            public void onRecordUpdate(final Record record, final FieldFilter fieldFilter) {
                runOnUi(new Runnable() {
                    public void run() {
                        applyUpdate(record, fieldFilter);
                    }
                });
            }
        };

        pendingRefresh = new AtomicBoolean(false);
        tableModel = new OrdersModel(getConidExchange(), new ArrayList(DEFAULT_COLUMNS.toList())) {
            @Override
            public String getModelName() {
                return "PostTradeExperienceSubscription.ContractLiveOrdersTableModel";
            }

            @Override
            public String getTitle() {
                return ResourceStrings.getString(2132085111);
            }

            @Override
            public List getOrderTypes() {
                List orderTypes = new ArrayList(super.getOrderTypes());
                orderTypes.addAll(OrdersModel.EXTRA_ORDER_TYPES);
                return orderTypes;
            }

            @Override
            public String getDefaultFilter() {
                return "pt";
            }
        };

        // The table shows every status, completed orders included, and only the messages that
        // recordFilter accepts.
        ManagerHolder holder = (ManagerHolder) tableModel.getManager();
        holder.setRecordFilter(recordFilter);
        holder.setStatusFilter(OrdersStatusFilter.ALL);
        holder.setShowCompleted(true);

        // Contract details extras are mandatory, and construction fails with
        // IllegalArgumentException without them.
        ContractDetailsData contractDetailsData = (ContractDetailsData) extras.getParcelable("atws.contractdetails.data");
        if (contractDetailsData == null) {
            throw new IllegalArgumentException("CONTRACT_DETAILS_EXTRAS is mandatory but was not found");
        }
        // When the details carry an empty sec type, the underlying sec type extra is used instead.
        String type = contractDetailsData.getSecType();
        if (StringUtils.isEmpty(type)) {
            type = extras.getString("atws.activity.underlying.secType");
        }
        secType = SecurityType.fromCode(type);

        ocaGroupId = extras.getString("atws.act.order.oca_group_id");
        account = extras.getString("atws.act.order.account");
        // An OCA group id in the extras fixes hasOcaGroup for the life of this object, because
        // every later state copies that flag from the previous one.
        state = new MutableLiveData(new PostTradeState(ocaGroupId != null, Collections.emptyList(), Collections.emptyList()));
        detailsState = new MutableLiveData(null);
        Objects.requireNonNull((PostTradeState) state.getValue());
        // Auto refresh starts on only for non-OCA screens whose saved preference is on;
        // setAutoRefresh writes the preference back under the same non-OCA condition.
        autoRefresh = !((PostTradeState) state.getValue()).hasOcaGroup() && PersistentSettings.instance.isPostTradeShowMoreDetails();

        Record record = getRecord();
        // A chart loader is set here only for non-combo, chart-supported records outside an OCA
        // group. The table model is attached and started only when getChartSubscription returns
        // non-null.
        if (!record.isCombo() && ChartUtils.isChartSupported(record)) {
            if (!Objects.requireNonNull((PostTradeState) state.getValue()).hasOcaGroup()) {
                PostTradeChartSubscription subscription = new PostTradeChartSubscription(this);
                subscription.putRecord(getConidExchange(), record);
                setContentLoader(subscription);
            }
        }

        ChartCallbacks callbacks = getChartSubscription();
        if (callbacks != null) {
            callbacks.setTableModel(tableModel);
        }
        // Subscribes the underlying record right away. subscribeOnStart adds the primary listener
        // again and propagates only if that add returns true.
        loadUnderlying(record);
    }

    private void notifyRecordChanged() {
        // EmptyState is posted only while this screen's auto refresh is on, the details are null
        // and the screen is not stopped.
        // After markStopped this no longer fires.
        if (autoRefresh && detailsState.getValue() == null && !stopped) {
            detailsState.setValue(new EmptyState());
        }
    }

    @Override
    public void onError(String s) {
        if (experience != null) experience.showError(s);
    }

    /**
     * recordFilter compares messages against this value; both id helpers read the same orderId.
     */
    public static long getCurrentId(PostTradeExperienceSubscription subscription) {
        return subscription.orderId;
    }

    public static long getCurrentIdForFilter(PostTradeExperienceSubscription subscription) {
        return subscription.orderId;
    }

    public final void updateSummaries(Long orderId, Map orders) {
        // preserve the order of summaries / they change only when a new order is added
        if (orderId == null || orders.size() != summaryById.size()) {
            summaryById.clear();
            notesById.clear();
            orders.entrySet().stream()
                    .sorted((o1, o2) -> compareByEntryTime((Map.Entry) o1, (Map.Entry) o2))
                    .forEach(entry -> putSummary((Map.Entry) entry));
        } else {
            // The partial path needs the order to be present in both the incoming map and
            // summaryById, and a missing one throws NullPointerException.
            final OrderStore order = (OrderStore) orders.get(orderId);
            Objects.requireNonNull(order);
            final OrderSummary oldSummary = (OrderSummary) summaryById.get(orderId);
            Objects.requireNonNull(oldSummary);
            List summary = new ArrayList();
            for (OrderSummaryData orderSummaryData : OrderSummaryData.values()) {
                final String value = orderSummaryData.getValueFromOrderRecord(order);
                if (StringUtils.isNotEmpty(value)) {
                    summary.add(new Pair(orderSummaryData.getLabel(), value));
                }
            }
            final String t = order.getNote();
            // The old summary id is kept. Putting an existing key into the LinkedHashMap leaves
            // its position unchanged, so the displayed order stays stable.
            summaryById.put(orderId, new OrderSummary(oldSummary.getId(), t == null ? "" : t,
                    BaseUIUtil.appendSuffix(order.getDescription(), Boolean.TRUE.equals(order.isHighlighted())),
                    summary));
            if (order.getNote() != null) {
                notesById.put(orderId, order.getNote());
            }
        }

        Objects.requireNonNull((PostTradeState) state.getValue());
        // Each time it publishes fresh list copies and keeps hasOcaGroup from the previous state.
        // MutableLiveData.setValue must be called on the main thread.
        state.setValue(
                new PostTradeState(
                        ((PostTradeState) state.getValue()).hasOcaGroup(),
                        new ArrayList(summaryById.values()),
                        new ArrayList(notesById.values())
                )
        );
    }

    public final void putSummary(Map.Entry entry) {
        final Long key = (Long) entry.getKey();
        final long id = key;
        final OrderStore order = (OrderStore) entry.getValue();
        List summary = new ArrayList();
        for (OrderSummaryData orderSummaryData : OrderSummaryData.getEntries()) {
            final String value = orderSummaryData.getValueFromOrderRecord(order);
            if (StringUtils.isNotEmpty(value)) {
                summary.add(new Pair(orderSummaryData.getLabel(), value));
            }
        }
        final String t = order.getNote();
        // The summary id is the order id as a string. A null note becomes an empty string in the
        // summary and adds no entry to notesById.
        summaryById.put(key, new OrderSummary(String.valueOf(id), t == null ? "" : t,
                BaseUIUtil.appendSuffix(order.getDescription(), Boolean.TRUE.equals(order.isHighlighted())),
                summary));
        if (order.getNote() != null) {
            notesById.put(key, order.getNote());
        }
    }

    /**
     * Runs showMessage on the UI thread.
     */
    public void P1(String s) {
        final PostTradeExperienceSubscription self = this;
        runOnUi(new Runnable() {
            public void run() {
                self.showMessage(s);
            }
        });
    }

    public final void showMessage(String message) {
        final ActivityCallbacks fragment = currentFragment();
        if (fragment instanceof PostTradeExperienceFragment && fragment.getHostActivity() != null) {
            // showLoading is called before the message is shown, and only when the fragment guard
            // passes.
            showLoading();
            ((PostTradeExperienceFragment) fragment).showStatusMessage(message);
        }
    }

    public final boolean attachSummaryListener(final Record record) {
        // The boolean result decides which records attachAllSummaries propagates.
        return record.addListener(secondaryListener, true);
    }

    @Override
    public void subscribeOnStart() {
        // Start order is the base subscription, then the position and underlying listeners, then
        // the table model when a chart screen exists, then the OCA order list. unsubscribeOnStop
        // undoes these steps.
        super.subscribeOnStart();
        attachAllSummaries();
        // The registry propagates the underlying record only when addListener returns true.
        if (underlyingRecord != null && underlyingRecord.addListener(primaryListener, true)) {
            ControlRegistry.getInstance().propagateRecordOnly(underlyingRecord);
        }
        if (getChartSubscription() != null) {
            startTableModel();
        }
        if (Objects.requireNonNull((PostTradeState) state.getValue()).hasOcaGroup()) {
            Objects.requireNonNull(ocaGroupId);
            orderListManager.subscribe(OrderListRequestParams.createSubscribeParams(ocaGroupId, account));
        }
    }

    public final boolean detachSummaryListener(final Record record) {
        return record.removeListener(secondaryListener, true);
    }

    @Override
    public void unsubscribeOnStop() {
        // Cleared before teardown, so onError and onRulesReceived skip the fragment from then on.
        experience = null;

        if (getChartSubscription() != null) {
            stopTableModel();
        }
        detachAllSummaries();
        detachUnderlyingRecord();
        super.unsubscribeOnStop();
        // The order list is unsubscribed only for OCA screens, which matches the condition in
        // subscribeOnStart.
        if (Objects.requireNonNull((PostTradeState) state.getValue()).hasOcaGroup()) {
            orderListManager.unsubscribe();
        }
    }

    public SecurityType getSecType() {
        return secType;
    }

    public void refreshAlerts() {
        // The AlertHelper is created on the first call and reused afterwards.
        AlertHelper helper = alertHelper;
        if (helper == null) {
            helper = new AlertHelper(this);
            alertHelper = helper;
        }
        helper.refresh();
    }

    @Override
    public void detachSubscriptions(ActivityCallbacks activityCallbacks) {
        experience = null;
        super.detachSubscriptions(activityCallbacks);
    }

    public void setAutoRefresh(boolean autoRefresh) {
        if (!getState().hasOcaGroup()) {
            PersistentSettings.instance.setPostTradeShowMoreDetails(autoRefresh);
        }
        this.autoRefresh = autoRefresh;
        // The pending refreshTask is cancelled before it is reposted. Calls less than 600 ms apart
        // therefore lead to one notifyRecordChanged run, 600 ms after the last call.
        BaseTwsPlatform.cancel(refreshTask);
        BaseTwsPlatform.postDelayed(refreshTask, 600L);
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    @Override
    public void attachRecord(ActivityCallbacks activityCallbacks) {
        super.attachRecord(activityCallbacks);
        // The current fragment must implement OrderEntryCallbacks or this cast throws; it also
        // becomes the cancel timer's listener.
        experience = (OrderEntryCallbacks) currentFragment();
        getCancelTimer().setListener(experience);
    }

    public final void attachAllSummaries() {
        List positions = getRecord().getRelatedRecords();
        if (!positions.isEmpty()) {
            // Only records whose addListener call returned true are collected and propagated, and
            // nothing happens when there are no related records.
            List subscribeSummaries = (List) positions.stream()
                    .filter(record -> attachSummaryListener((Record) record))
                    .collect(Collectors.toList());

            if (!subscribeSummaries.isEmpty()) {
                ControlRegistry.getInstance().propagateRecords(subscribeSummaries);
            }
        }
    }

    public final void startTableModel() {
        if (!tableModel.isRunning()) {
            tableModel.start();
        }
    }

    public void loadUnderlying(final Record record) {
        String code = record.getUnderlyingCode();
        // Runs once: an underlying record that is already loaded, or an empty underlying code,
        // skips the lookup.
        if (underlyingRecord == null && StringUtils.isNotEmpty(code)) {
            underlyingRecord = ControlRegistry.getInstance().findRecordByCode(code);
            if (underlyingRecord.addListener(primaryListener, true)) {
                ControlRegistry.getInstance().propagateRecordOnly(underlyingRecord);
            }
        }
    }

    @Override
    public void onOrdersUpdated(Map orders, Long orderId, List actions) {
        final PostTradeExperienceSubscription self = this;
        // updateSummaries is handed to BaseTwsPlatform.post instead of running on the calling
        // thread, because it sets LiveData values.
        BaseTwsPlatform.post(new Runnable() {
            public void run() {
                self.updateSummaries(orderId, orders);
            }
        });
    }

    @Override
    public Order createOrderRequest() {
        // The cancel timer builds the order from the current order rules.
        return getCancelTimer().createOrder(getOrderRules());
    }

    @Override
    public void onRulesReceived(OrderRulesResponse response) {
        // When rules arrive, the attached fragment, if there is one, is only told that its data
        // changed.
        if (experience != null) {
            experience.onDataChanged();
        }
    }

    public void observeDetails(LifecycleOwner lifecycleOwner, Observer<EmptyState> observer) {
        detailsState.observe(lifecycleOwner, observer);
    }

    public AtomicBoolean getPendingRefresh() {
        return pendingRefresh;
    }

    public Record getUnderlyingRecord() {
        return underlyingRecord;
    }

    public PostTradeChartSubscription getChartSubscription() {
        return (PostTradeChartSubscription) getContentLoader();
    }

    public final void detachAllSummaries() {
        List positions = getRecord().getRelatedRecords();
        if (!positions.isEmpty()) {
            // Mirrors attachAllSummaries: only records whose removeListener call returned true are
            // propagated.
            List unsubscribeSummaries = (List) positions.stream()
                    .filter(record -> detachSummaryListener((Record) record))
                    .collect(Collectors.toList());

            if (!unsubscribeSummaries.isEmpty()) {
                final ControlRegistry tc = ControlRegistry.getInstance();
                tc.propagateRecords(unsubscribeSummaries);
            }
        }
    }

    public final void stopTableModel() {
        if (tableModel.isRunning()) {
            tableModel.stop();
        }
    }

    @Override
    public PostTradeChartSubscription createDefaultScreen() {
        return null;
    }

    public final void detachUnderlyingRecord() {
        final Record underlying = this.underlyingRecord;
        if (underlying != null) {
            if (underlying.removeListener(primaryListener, true)) {
                ControlRegistry.getInstance().propagateRecordOnly(underlying);
            }
        }
    }

    /**
     * Marker value that notifyRecordChanged posts into detailsState; it carries no data.
     */
    public static class EmptyState {
    }

    public PostTradeState getState() {
        PostTradeState value = (PostTradeState) state.getValue();
        // Throws NullPointerException if state holds no value. The constructor sets a value and
        // updateSummaries only replaces it.
        Objects.requireNonNull(value);
        return value;
    }

    public void markStopped() {
        // detailsState is reset to null before the stopped flag is set, so observers see the
        // cleared value.
        detailsState.setValue(null);
        stopped = true;
    }

    // the current order goes first, the others follow in ascending order
    public final int compareByEntryTime(Map.Entry o1, Map.Entry o2) {
        final long time1 = ((OrderStore) o1.getValue()).orderId();
        final long time2 = ((OrderStore) o2.getValue()).orderId();
        // Example with orderId 7 and entries 9, 5 and 7: comparing 5 with 7 returns 1, and
        // comparing 5 with 9 returns -1, so the sorted result is 7, 5, 9.
        if (time1 == orderId || time2 != orderId && time1 < time2) {
            return -1;
        }
        if (time2 == orderId || time2 < time1) {
            return 1;
        }
        return 0;
    }
}
