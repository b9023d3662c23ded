/*
 * Hosts the interactive price chart of the contract details screen inside a ChooserHolder, which
 * is created with the view and sized from the space left below the app bar once layout has run.
 * The chart callbacks come from the section's ChartSectionSubscription. Settings are saved into it
 * after creation and restored on the restore hook, which also resubscribes the chart and activates
 * the subscription on a later UI pass. Tapping the chart opens a full-screen chart, and touching a
 * trader line opens order editing at the touched price. A time zone control, a local broadcast and
 * dialog id 40, the chart settings dialog, handle time zone choices.
 */
package atws.activity.contractdetails4.section.chart;

import resources.ResourceStrings;

import app.contractdetails.chart.ChartSectionSubscription;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;

import atws.activity.contractdetails.ContractDetailsHost;
import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails4.ContractDetails4BaseFragment;
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import atws.chart.FullScreenChartActivity;
import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.activity.base.FragmentStateMask;
import atws.shared.activity.orders.BaseOrderEditFragment;
import atws.shared.chart.ChartEventListener;
import atws.shared.chart.ChartSettingsDialog;
import atws.shared.chart.ChartSubscription;
import atws.shared.chart.ChartTraderLine;
import atws.shared.chart.ChartView;
import atws.shared.chart.ChooserHolder;
import atws.shared.chart.TimeSeriesResponse;
import atws.shared.chart.TraderLineTouchHandler;
import atws.shared.persistent.PersistentSettings;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ThemeUtil;

import control.FeatureFlags;
import control.FieldFilter;
import control.OrderSide;
import control.Record;

import java.util.Collections;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;

import orders.OrderInfo;

import chartdata.TimeSeriesKey;

import timezone.TimeZoneControl;

import utils.TextFormatter;
import utils.TwsLocalBroadcastObserver;

/**
 * Contract Details Screen Chart Section
 */

public class ContractDetails4ChartSectionFragment extends ContractDetails4BaseFragment<ChartSectionSubscription> implements ChartCallbacks.Listener, ContractDetailsHost, TimeZoneControl.Listener {

    /**
     * Null until createViewGuarded runs, and null again after destroy or after a record restricts
     * the chart, which is why most methods check it first.
     */
    public ChooserHolder chart;
    /**
     * Parent of the chart view; its measured width is the chart width in updateChartSize.
     */
    public ViewGroup chartContainer;
    /**
     * Non-null only while the settings dialog is shown; it is cleared in onSettingsDismissed.
     */
    public ChartSettingsDialog settingsDialog;
    /**
     * Created in createViewGuarded; the restore, destroy and hint callbacks use it without a null
     * check.
     */
    public TimeZoneControl timeZoneControl;

    @Override
    public void onPostCreate() {
        super.onPostCreate();
        // Saves the chart's current settings into the subscription's bundle, which onRestoreHook
        // later reads back.
        if (chart != null) {
            Bundle chartSettings = getSubscription3().chartSettings();
            chart.saveSettings(chartSettings);
        }
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        ChartCallbacks subscription = getSubscription3();
        if (subscription != null) {
            // The chart feed is resubscribed and unsuspended before the saved settings are
            // applied. With tip tracking on, setShowTips(true) is stored only when storage exists
            // and a tip was actually shown.
            if (chart != null) {
                ChartSubscription chartSubscription = subscription.innerChartSubscription();
                chartSubscription.resubscribe();
                chartSubscription.setSuspended(false);
                Bundle chartSettings = subscription.chartSettings();
                chart.restoreSettings(chartSettings);

                if (FeatureFlags.isTipTrackingEnabled()) {
                    PersistentState state = UserPersistentStorage.getStorageApi();
                    if (state != null && chart.showTipIfNeeded(true)) {
                        state.setShowTips(true);
                    }
                } else {
                    chart.showTipIfNeeded(true);
                }

                // A null restrictChart flag counts as not restricted, because only Boolean.TRUE
                // matches.
                timeZoneControl.refresh(TextFormatter.asBoolean(Boolean.TRUE.equals(((Record) subscription.record()).restrictChart())));
            }
            // Posted to the container so activation and sizing run on a later UI pass after the
            // hook returns; this happens even when the chart is null.
            chartContainer.post(() -> onSubscriptionReady(subscription));
        }
    }

    @Override
    public void onViewCreatedGuarded(View mainView, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(mainView, savedInstanceState);

        // A one-shot listener that removes itself on the first global layout, then requests
        // another layout and resizes after a 1000 ms delay. The delayed call goes through
        // updateChartSizeIfLive because the fragment may no longer be resumed by then.
        chartContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                chartContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (chart == null) {
                    return;
                }
                chartContainer.requestLayout();
                chartContainer.postDelayed(() -> updateChartSizeIfLive(), 1000);
            }
        });

        // The observer follows the view lifecycle, so the time zone broadcast is received only
        // while the view exists.
        getViewLifecycleOwner().getLifecycle().addObserver(new TwsLocalBroadcastObserver(Collections.singletonList("atws.CHART_TIME_ZONE_SET_BY_USER"),
                (Function2<Context, Intent, Unit>) (context, intent) -> onTimeZoneBroadcast(context, intent)));
    }

    private void showFullScreenChart3() {
        FragmentStateMask state = getNavigator();
        getLogger().debug(".showFullScreenChart showFullScreenChart() states: " + state);
        // While the fragment is paused, the request only logs a warning and no activity starts.
        if (!state.isPaused()) {
            if (chart != null) {
                // ChooserHolder cleanup is switched off before the full-screen activity starts;
                // onBeforeDestroy switches it back on unless the fragment is being recreated.
                ChooserHolder.setCleanupEnabled(false);
            }
            try {
                startActivity(FullScreenChartActivity.createIntent(getActivity(), false, this, getSectionLogic().requireContractDetailsData()));
            } catch (PackageManager.NameNotFoundException e) {
                getLogger().error(".showFullScreenChart error: " + e, e);
            }
        } else {
            getLogger().warning(".showFullScreenChart: ContractDetails4ChartSectionFragment is paused");
        }
    }

    @Override
    public String loggerName() {
        return "ContractDetails4ChartSectionFragment";
    }

    @Override
    public ChartSectionSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, ContractDetails4SectionFragLogic logic, ContractDetailsModel mainModel, Object... params) {
        return new ChartSectionSubscription(subscriptionKey, logic, logic.getSectionDescriptor(), mainModel);
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(2131624196, container, false);
        // The time zone control is built on a view of this layout together with four resource
        // strings, and this fragment receives its hint callbacks.
        timeZoneControl = new TimeZoneControl(
                result.findViewById(2131428362),
                this,
                ResourceStrings.getString(2132083649),
                ResourceStrings.getString(2132083650),
                ResourceStrings.getString(2132086176),
                ResourceStrings.getString(2132084915)
        );

        chartContainer = (ViewGroup)result.findViewById(2131428364);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Can't init chart. Activity is null");
        }

        // The chart is bound to the subscription's callbacks and the section record. The anonymous
        // subclass resizes on layout changes and after the first portion of data, and routes
        // trader line touches to order editing.
        chart = new ChooserHolder(activity, chartContainer, false, getSubscription3(), ChartView.Mode.contractDetails4, getSectionLogic().getRecord()) {

            @Override
            public void onChartLayoutChanged() {
                ContractDetails4ChartSectionFragment.this.updateChartSizeIfLive();
            }

            @Override
            public void onDataReceived(TimeSeriesKey timeSeriesKey, TimeSeriesResponse liveChartData) {
                super.onDataReceived(timeSeriesKey, liveChartData);
                // Only the first portion of data triggers a resize; it is posted so that it runs
                // after the chart has handled the data.
                if (liveChartData.isFirstPortion()) {
                    chartContainer.post(() -> ContractDetails4ChartSectionFragment.this.updateChartSizeIfLive());
                }
            }

            @Override
            public void onTraderLineTouched(ChartTraderLine line, MotionEvent motionEvent) {
                final ChartView chartView = getChartView();
                // The handler decides what the touch selects. A selected order opens order editing
                // at that price, and the order side is not used.
                TraderLineTouchHandler.handle(new TraderLineTouchHandler.Callback() {
                    @Override
                    public void onOrderSelected(Double price, OrderInfo orderTraderLinePriceImpl, Long lineOrderId, OrderSide orderSide) {
                        onOrderLineRequested(price, orderTraderLinePriceImpl, lineOrderId);
                    }

                    @Override
                    public Context context() {
                        return ContractDetails4ChartSectionFragment.this.getContext();
                    }
                }, line, motionEvent, chartView);
            }
        };
        chartContainer.addView(chart.createView());
        // Any chart tap leads to showFullScreenChart3.
        chart.setChartClickListener(view -> onChartClicked(view));
        return result;
    }

    private void onChartClicked(View v) {
        showFullScreenChart3();
    }

    public final void onOrderLineRequested(Double clickedPrice, OrderInfo traderLinePriceImpl, Long lineOrderId) {
        if (ChartSubscription.isDebugEnabled()) {
            getLogger().debug(".openOrderEditActivity: lineOrderId=" + lineOrderId + "; price=" + clickedPrice);
        }
        // open order Edit with price
        openOrderEditActivity(traderLinePriceImpl, clickedPrice);
    }

    public void openOrderEditActivity(OrderInfo order, Double primaryExchangePrice) {
        Context context = getContext();
        if (context != null) {
            // The order edit intent is launched through the subscription registry; with no
            // context, the request is only logged and dropped.
            Intent orderEditIntent = BaseOrderEditFragment.buildIntentFromOrder(context, order, Boolean.TRUE, primaryExchangePrice);
            getSubscriptionRegistry().launch(orderEditIntent);
        } else {
            getLogger().warning("openOrderEditActivity ignored - null context");
        }
    }

    /**
     * The height comes from the coordinator layout when all five helper views are found; if any is
     * missing, the chart is square (height equals width). The available space is coordinatorHeight
     * − (appBarMeasuredHeight − mktDataHolderHeight) − bottomSheetHeaderHeight. For example, 2000
     * − (800 − 200) − 100 = 1300 with width 1080. Since 1300 ≥ 1080/4 = 270, the height is 1300
     * with larger charts and 650 without. If the space were 200, the height would be 1080/2 = 540
     * or 1080/4 = 270.
     */
    private void updateChartSize() {
        if (chart == null) return;

        int chartWidth = chartContainer.getWidth();
        getLogger().debug(".updateChartSize width=" + chartWidth);
        int height;
        View coordinatorLayout = BaseUIUtil.findViewUpwards(chartContainer, 2131428600);
        if (coordinatorLayout != null) {
            int coordinatorHeight = coordinatorLayout.getMeasuredHeight();
            View appBar = coordinatorLayout.findViewById(2131427836);
            if (appBar != null) {
                int appBarMeasuredHeight = appBar.getMeasuredHeight();
                int appBarHeight = appBar.getHeight();
                View bottomSheetHeader = coordinatorLayout.findViewById(2131428082);
                if (bottomSheetHeader != null) {
                    int bottomSheetHeaderContainerHeight = bottomSheetHeader.getMeasuredHeight();
                    View bottomSheet = coordinatorLayout.findViewById(2131430827);
                    if (bottomSheet != null) {
                        // pricePanelHeight and appBarHeight appear only in the debug log and do
                        // not affect the size.
                        int pricePanelHeight = bottomSheet.getMeasuredHeight();
                        View mktDataHolder = bottomSheet.findViewById(2131430206);
                        if (mktDataHolder != null) {
                            // A holder that is not VISIBLE counts as 0, so its height is not
                            // returned to the chart.
                            int mktDataHolderHeight = mktDataHolder.getVisibility() == View.VISIBLE ? mktDataHolder.getMeasuredHeight() : 0;
                            height = coordinatorHeight - (appBarMeasuredHeight - mktDataHolderHeight) - bottomSheetHeaderContainerHeight;
                            getLogger().debug(".updateChartSize " +
                                    " availableHeight=" + height +
                                    " : coordinatorHeight=" + coordinatorHeight + " - (appBarMeasuredHeight=" + appBarMeasuredHeight + " - mktDataHolderHeight=" + mktDataHolderHeight + ") - bottomSheetHeaderContainerHeight=" + bottomSheetHeaderContainerHeight +
                                    ";  appBarHeight=" + appBarHeight +
                                    "; pricePanelHeight=" + pricePanelHeight
                            );
                            boolean largeChartPref = PersistentSettings.instance.isLargerCharts();
                            if (height < chartWidth / 4) {
                                int usedDiv = largeChartPref ? 2 : 4;
                                height = chartWidth / usedDiv;
                                getLogger().debug(".updateChartSize " +
                                        "  small availableHeight: largerCharts=" +largeChartPref + "; use 1/|" + usedDiv + " of width: " + height
                                );
                            } else {
                                if (!largeChartPref) {
                                   height = height / 2;
                                }
                                getLogger().debug(".updateChartSize " +
                                        "  largerCharts=" + largeChartPref + " -> height=" + height
                                );
                            }
                        } else {
                            height = chartWidth;
                        }
                    } else {
                        height = chartWidth;
                    }
                } else {
                    height = chartWidth;
                }
            } else {
                height = chartWidth;
            }
        } else {
            height = chartWidth;
        }
        chart.resize(chartWidth, height);
    }

    @Override
    public void onBeforeControllerDestroy() {
        // Runs only when both storage and subscription exist. It dismisses the time zone control
        // and asks the activity for dialog 40 with the flag that makes onDialogResult open the
        // time zone page.
        PersistentState state = UserPersistentStorage.getStorageApi();
        ChartCallbacks subscription = getSubscription3();
        if (state != null && subscription != null) {
            state.setLogEnabled(true);
            TimeZoneControl control = timeZoneControl;
            control.dismiss(TextFormatter.asBoolean(Boolean.TRUE.equals(((Record) subscription.record()).restrictChart())));
            Activity activity = getActivity();
            if (activity != null) {
                Bundle args = new Bundle();
                args.putBoolean("PRE_OPEN_CHART_TIME_ZONE_SETTINGS_PAGE", true);
                activity.showDialog(40, args);
            }
        }
    }

    @Override
    public void onBeforeDestroy() {
        // After the chart is destroyed, ChooserHolder cleanup is re-enabled unless the navigator
        // reports recreation, matching the switch-off in showFullScreenChart3.
        if (chart != null) {
            FragmentStateMask navigator = getNavigator();
            chart.destroy();
            if (!navigator.isRecreating()) {
                ChooserHolder.setCleanupEnabled(true);
            }
            chart = null;
        }
    }

    @Override
    public void onTimeZoneHintClosed() {
        PersistentState state = UserPersistentStorage.getStorageApi();
        ChartCallbacks controller = getSubscription3();
        // Both storage and subscription are required; without either, closing the hint changes
        // nothing.
        if (state != null) {
            if (controller != null) {
                state.setLogEnabled(true);
                timeZoneControl.dismiss(TextFormatter.asBoolean(Boolean.TRUE.equals(((Record) controller.record()).restrictChart())));
            }
        }
    }

    @Override
    public void onTimeZoneHintShown() {
        PersistentState state = UserPersistentStorage.getStorageApi();
        // The current UTC time is stored in milliseconds (epoch seconds × 1000), and only when the
        // state is not yearly.
        if (state != null && !state.isYearly()) {
            state.setCreatedAt(ZonedDateTime.now(ZoneId.of("UTC")).toEpochSecond() * 1000);
        }
    }

    private Unit onTimeZoneBroadcast(Context context, Intent i) {
        // Unit is returned because the observer expects a Kotlin Function2.
        timeZoneControl.refresh(false);
        return Unit.INSTANCE;
    }

    @Override
    public void onTimeZoneHintDismissed() {
        // Dismissing the hint follows the same path as closing it.
        onTimeZoneHintClosed();
    }

    @Override
    public void onRecordLoaded(Record record, FieldFilter ff) {
        // A restrictChart flag that arrives later destroys the chart and nulls the field, so later
        // records and resizes skip the chart; a null flag leaves the chart in place.
        if (chart != null) {
            Boolean restrictChart = record.restrictChart();
            if (restrictChart != null && restrictChart.booleanValue()) {
                getLogger().warning("got delayed restrictChart flag - hiding chart");
                chart.destroy();
                chart = null;
            }
        }
        if (chart != null) {
            chart.updateRecord(record);
        }
    }

    @Override
    public void showProgress(boolean isVisible) {
    }

    /**
     * Creates the section subscription on first use; it is always a ChartSectionSubscription built
     * in createSubscription.
     */
    private ChartCallbacks getSubscription3() {
        // The cast holds because createSubscription only builds ChartSectionSubscription; the
        // chart callbacks are the object it exposes through getChartSubscription.
        ChartSectionSubscription subscription = (ChartSectionSubscription) getOrCreateSubscription2();
        return subscription.getChartSubscription();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open settings dialog redoes its layout after a configuration change such as rotation.
        ChartSettingsDialog dialog = settingsDialog;
        if (dialog != null) {
            dialog.updateLayout();
        }
    }

    @Override
    public ChartEventListener getChartEventListener() {
        // Returns null after the chart is destroyed.
        return chart;
    }

    @Override
    public Dialog createDialog(int dialogId, Bundle bundle, Activity activity) {
        // The settings dialog is built only while a chart exists; otherwise id 40 falls through to
        // the superclass.
        if (dialogId == 40 && chart != null) {
            boolean isDark = ThemeUtil.isDarkTheme(activity);
            ChartSettingsDialog dialog = new ChartSettingsDialog(activity, chart, getSectionLogic().getRecord(), (BaseActivityScreen) getSubscription4(), isDark);
            // On dismiss the field is cleared and the dialog removed, so the next showDialog(40)
            // builds a new one through createDialog.
            dialog.setOnDismissListener(i-> onSettingsDismissed(activity, i));
            settingsDialog = dialog;
            return dialog;
        }
        return super.createDialog(dialogId, bundle, activity);
    }

    private void onSettingsDismissed(Activity activity, DialogInterface i) {
        settingsDialog = null;
        activity.removeDialog(40);
    }

    @Override
    public boolean onDialogResult(int dialogId, Dialog dialog, Bundle bundle) {
        // Id 40 is always consumed here. The pre-open flag is removed after use, so the time zone
        // page opens only once for that bundle.
        if (dialogId == 40) {
            if (dialog instanceof ChartSettingsDialog) {
                ChartSettingsDialog chartDialog = (ChartSettingsDialog)dialog;
                chartDialog.refresh();
                if (bundle != null &&  bundle.getBoolean("PRE_OPEN_CHART_TIME_ZONE_SETTINGS_PAGE", false)) {
                    bundle.remove("PRE_OPEN_CHART_TIME_ZONE_SETTINGS_PAGE");
                    chartDialog.openTimeZonePage();
                }
            }
            return true;
        }
        return super.onDialogResult(dialogId, dialog, bundle);
    }

    private void onSubscriptionReady(ChartCallbacks subscription) {
        subscription.activate();
        ContractDetails4ChartSectionFragment.this.updateChartSizeIfLive();
    }

    //call updateChartSize() if it is safe
    public final void updateChartSizeIfLive() {
        // Resizing needs the fragment to be resumed, added, not destroyed and attached to an
        // activity; otherwise only the state is logged.
        if (isResumed() && isAdded() && !isDestroyed2() && getActivity() != null) {
            updateChartSize();
        } else {
            getLogger().warning(".updateChartSizeIfLive skipped: isResumed=" + isResumed() + "; isAdded=" + isAdded() + "; isDestroyed=" + isDestroyed2() + "; activity=" + getActivity());
        }
    }
}
