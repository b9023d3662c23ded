/*
 * Keeps the full-screen chart's state outside the activity, registered with SubscriptionManager
 * under a ChartSubscriptionKey so FullScreenChartActivity can find it again. It owns a
 * ChartSubscription presenter that subscribes to chart data on resume, unsubscribes on pause and
 * follows activity attach and detach. It also owns the ChartCallbacks made in createChartScreen,
 * which may take over chart state, orders table and saved state from the contract details screen
 * the chart came from. TvOffConfirmation asks before leaving the web chart and calls the attached
 * activity to relaunch or to re-check its switch.
 */
package atws.chart;

import app.attrs.SubscriptionManager;

import app.contractdetails.chart.ChartSectionSubscription;

import app.orders.table.OrdersModel;

import records.RecordCallback;

import android.app.Activity;
import android.os.Bundle;

import atws.activity.contractdetails2.ContractDetailsSubscription;
import atws.activity.contractdetails4.ContractDetailsActivity4;
import atws.activity.contractdetails4.section.chart.ContractDetails4ChartSectionFragment;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.activity.base.ScreenCallbacks;
import atws.shared.chart.ChartController;
import atws.shared.chart.ChartState;
import atws.shared.chart.ChartSubscription;
import atws.shared.chart.ChartView;
import atws.shared.ui.table.TableHost;
import atws.shared.ui.table.TableModel;

import control.Record;

import resources.ResourceStrings;

import utils.Logger;

public class FullScreenChartSubscription extends BaseActivityScreen implements ChartController {
    /**
     * Assigned by createChartScreen; getChartActivity returns null before that.
     */
    public ChartCallbacks m_chartActivity;
    public final ChartSubscription m_chartPresenter;
    public final TvOffConfirmation m_tvOffConfirmation = new TvOffConfirmation();
    /**
     * Copied from the key and used to pick the mode in createChartCallbacks.
     */
    public final boolean m_tradingView;

    /**
     * Extends the base key with the values that decide which chart is shared: the contract index,
     * the chart mode and the contract data string.
     */
    public static final class ChartSubscriptionKey extends BaseSubscription.SubscriptionKey {
        /**
         * Joined to the contract details chart section's class name to find that section's
         * subscription.
         */
        public final String m_contractData;
        /**
         * -1 when the chart was not opened from a contract details screen.
         */
        public final int m_contractIndex;
        public final boolean m_tradingView;

        public ChartSubscriptionKey(BaseSubscription.SubscriptionKey subscriptionKey, int contractIndex, boolean tradingView, String contractData) {
            super(subscriptionKey);
            this.m_contractIndex = contractIndex;
            this.m_tradingView = tradingView;
            this.m_contractData = contractData;
        }

        public static String getContractData(ChartSubscriptionKey key) {
            return key.m_contractData;
        }

        public static int getContractIndex(ChartSubscriptionKey key) {
            return key.m_contractIndex;
        }

        public static boolean isTradingView(ChartSubscriptionKey key) {
            return key.m_tradingView;
        }
    }

    /**
     * Confirmation shown when the user turns the web chart off; each outcome reaches the activity
     * only if one is attached.
     */
    public final class TvOffConfirmation extends ActionHelper.ConfirmAction {
        public TvOffConfirmation() {
            super(2132084719, 2132083903, Integer.MAX_VALUE);
        }

        public void showTvOffMessage() {
            // Shows the confirmation message; the outcome arrives in one of the three callbacks
            // below.
            showMessage(ResourceStrings.get(2132086189));
        }

        @Override
        public void onCancelled() {
            // Cancelling keeps the web chart, so the switch goes back on; the stored setting is
            // unchanged, so the activity does not relaunch.
            Logger.info("ConfirmTvOff cancelled");
            FullScreenChartActivity fullScreenChartActivity = (FullScreenChartActivity) FullScreenChartSubscription.this.getActivity();
            if (fullScreenChartActivity != null) {
                fullScreenChartActivity.checkSwitchOn();
            }
        }

        @Override
        public void onDiscarded() {
            Logger.info("ConfirmTvOff discarded");
            FullScreenChartActivity fullScreenChartActivity = (FullScreenChartActivity) FullScreenChartSubscription.this.getActivity();
            if (fullScreenChartActivity != null) {
                fullScreenChartActivity.checkSwitchOn();
            }
        }

        @Override
        public void onConfirmed() {
            Logger.info("ConfirmTvOff confirmed");
            FullScreenChartActivity fullScreenChartActivity = (FullScreenChartActivity) FullScreenChartSubscription.this.getActivity();
            if (fullScreenChartActivity != null) {
                // Stores the native mode and relaunches the activity.
                fullScreenChartActivity.restartWithoutTradingView();
            }
        }
    }

    public FullScreenChartSubscription(Record record, ChartSubscriptionKey chartSubscriptionKey) {
        super(chartSubscriptionKey);
        // The mode is fixed for the life of this subscription; a mode change makes a new activity
        // and key.
        this.m_tradingView = ChartSubscriptionKey.isTradingView(chartSubscriptionKey);
        this.m_chartPresenter = new ChartSubscription(this, record);
        // Registered at once so that lookups by key from a new activity instance find this
        // subscription.
        SubscriptionManager.addSubscription(this);
    }

    @Override
    public void onResume() {
        // The subscription is registered again, then the base resume runs, then chart data is
        // subscribed; onPause undoes this, unsubscribing before the base pause.
        SubscriptionManager.addSubscription(this);
        super.onResume();
        this.m_chartPresenter.subscribe();
    }

    @Override
    public void onPause() {
        this.m_chartPresenter.unsubscribe();
        super.onPause();
    }

    @Override
    public void onActivityAttached(Activity activity) {
        attachActivity((FullScreenChartActivity) activity);
    }

    public void attachActivity(FullScreenChartActivity fullScreenChartActivity) {
        // The presenter gets the activity before the base attach runs.
        this.m_chartPresenter.attachActivity(fullScreenChartActivity);
        super.onActivityAttached(fullScreenChartActivity);
    }

    @Override
    public BaseActivityScreen getBaseActivityScreen() {
        return this;
    }

    @Override
    public void onActivityDetached(Activity activity) {
        detachActivity((FullScreenChartActivity) activity);
    }

    public void detachActivity(FullScreenChartActivity fullScreenChartActivity) {
        super.onActivityDetached(fullScreenChartActivity);
        // The base detach runs first, then the presenter updates its subscription for the leaving
        // activity.
        this.m_chartPresenter.updateSubscription(fullScreenChartActivity);
        OrdersModel tableModel = this.m_chartActivity.getTableModel();
        if (tableModel != null) {
            // The shared orders table is pointed at a host built from getActivity() as it stands
            // after the base detach.
            tableModel.setTableHost(new TableHost.ActivityHost(getActivity()));
        }
    }

    public void showTvOffConfirmation() {
        this.m_tvOffConfirmation.showTvOffMessage();
    }

    /** The screen state the chart's dialogs work with: this subscription. */
    @Override
    public BaseActivityScreen getFragmentActivity() {
        return this;
    }

    @Override
    public ChartCallbacks getChartActivity() {
        return this.m_chartActivity;
    }

    @Override
    public RecordCallback getChartSubscription() {
        return this.m_chartPresenter.getSubscriber();
    }

    @Override
    public void setChartSubscription(RecordCallback recordCallback) {
        this.m_chartPresenter.setSubscriber(recordCallback);
    }

    @Override
    public ScreenCallbacks createChartCallbacks() {
        // Built in the mode recorded from the key at construction.
        return new ChartCallbacks(this, true, this.m_tradingView ? ChartView.Mode.tradingView : ChartView.Mode.chartTrader);
    }

    @Override
    public ScreenCallbacks createChartScreen(BaseSubscription.SubscriptionKey subscriptionKey) {
        OrdersModel ordersModel;
        Bundle savedState;
        ChartState visibleChart = null;
        ChartSubscriptionKey chartSubscriptionKey = (ChartSubscriptionKey) subscriptionKey;
        int contractIndex = ChartSubscriptionKey.getContractIndex(chartSubscriptionKey);
        // A chart opened from contract details starts from that screen's chart callbacks.
        if (contractIndex != -1) {
            // Take over the chart state of the contract details screen the chart was opened from
            ChartCallbacks contractChartCallbacks = ContractDetailsSubscription.findByRequestId(contractIndex);
            if (contractChartCallbacks == null) {
                // If no callbacks match the index, the chart section subscription of the contract
                // details screen is looked up by a key made from the section class name, "_" and
                // the contract data, nested in a key for the contract details activity with the
                // same index.
                ChartSectionSubscription chartSectionSubscription = (ChartSectionSubscription) SubscriptionManager.getSubscription(new BaseSubscription.SubscriptionKey(ContractDetails4ChartSectionFragment.class.getName() + "_" + ChartSubscriptionKey.getContractData(chartSubscriptionKey), new BaseSubscription.SubscriptionKey(ContractDetailsActivity4.class.getName(), contractIndex), contractIndex));
                if (chartSectionSubscription != null) {
                    contractChartCallbacks = chartSectionSubscription.getChartActivity();
                }
            }
            if (contractChartCallbacks != null) {
                // Chart state is shared only in chart trader mode; in trading view mode a new
                // state is made below.
                if (!ChartSubscriptionKey.isTradingView(chartSubscriptionKey)) {
                    visibleChart = contractChartCallbacks.getChartState();
                }
                // The orders table and saved state are taken in both modes.
                ordersModel = contractChartCallbacks.getTableModel();
                savedState = contractChartCallbacks.saveState();
            } else {
                ordersModel = null;
                savedState = null;
            }
        } else {
            ordersModel = null;
            savedState = null;
        }
        if (visibleChart == null) {
            // Used when the chart came from no contract details screen, when none was found, or
            // when in trading view mode; for example an index of -1 always ends here.
            visibleChart = new ChartState(ChartSubscriptionKey.isTradingView(chartSubscriptionKey) ? ChartView.Mode.tradingView : ChartView.Mode.chartTrader, true);
        }
        ChartCallbacks chartCallbacks = new ChartCallbacks(this, true, visibleChart);
        // Stored before the table model and saved state are applied, so getChartActivity returns
        // these callbacks from now on.
        this.m_chartActivity = chartCallbacks;
        if (ordersModel != null) {
            chartCallbacks.setTableModel(ordersModel);
        }
        if (savedState != null) {
            // Saved state from the contract details chart is restored into the new callbacks.
            chartCallbacks.restoreState(savedState);
        }
        return chartCallbacks;
    }
}
