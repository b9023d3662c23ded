/*
 * Hosts a full-screen chart for one contract, showing either the native chart built by
 * FullScreenChartLogic or, when FullScreenChartLogic.isChartAvailable() is true, a
 * TradingViewChartWebAppFragment in its place. onBeforeCreate reads the contract from the launch
 * intent, and onCreateContent builds the chart logic and the mode switch. getSubscription finds or
 * creates the FullScreenChartSubscription that holds the chart state across activity instances.
 * Changing mode stores the choice in PersistentSettings and relaunches the activity with the same
 * intent. Order edits triggered from the chart go through the subscription registry, and new
 * orders finish this screen when the editor reports back.
 */
package atws.chart;

import app.attrs.SubscriptionManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import atws.activity.base.BaseActivity;
import atws.activity.contractdetails.ActivityNavigator;
import atws.activity.contractdetails.ContractDetailsHost;
import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.melneno.restapiwebapp.tradingview.TradingViewChartWebAppFragment;
import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.orders.BaseOrderEditFragment;
import atws.shared.chart.ChartActivityHost;
import atws.shared.chart.ChartController;
import atws.shared.chart.ChartEventListener;
import atws.shared.chart.BaseChartLogic;
import atws.shared.chart.ChooserHolder;
import atws.shared.chart.ChartState;
import atws.shared.chart.FullScreenChartLogic;
import atws.shared.persistent.PersistentSettings;
import atws.shared.telemetry.TradingViewTelemetryHolder;
import atws.shared.ui.tooltip.TextTooltip;
import atws.shared.ui.tooltip.Tooltip;
import atws.shared.ui.tooltip.TooltipType;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ThemeUtil;

import control.Features;
import control.OrderSide;
import control.OrderTypes;
import control.Record;

import contractdetails.ContractDetailsData;

import header.HeaderController;

import java.util.Collections;
import java.util.List;

import listeners.OrdersRefreshListener;

import orders.OrderInfo;

import resources.ResourceStrings;

import utils.Logger;

public class FullScreenChartActivity extends BaseActivity implements ChartActivityHost, OrdersRefreshListener {
    /**
     * Set in onCreateContent, so callers that may run before it test for null.
     */
    public FullScreenChartLogic m_chartLogic;
    public FullScreenChartSubscription m_subscription;
    public ContractDetailsModel m_contractDetails;
    /**
     * Stays null until onAttachFragment sees a web chart fragment for a known contract; while null
     * the activity behaves as the native chart.
     */
    public TradingViewChartWebAppFragment m_tradingViewFragment;

    @Override
    public ChartEventListener getChartEventListener() {
        // Chart events go to the web fragment's model once it is attached, and otherwise to the
        // native chart logic.
        return this.m_tradingViewFragment == null ? this.m_chartLogic.getEventListener() : this.m_tradingViewFragment.getChartModel();
    }

    /**
     * Static accessor used by the anonymous chart logic in onCreateContent to reach the contract
     * model.
     */
    public static ContractDetailsModel getContractDetails(FullScreenChartActivity activity) {
        return activity.m_contractDetails;
    }

    public static Intent createIntent(Activity activity, boolean priceSelect, ContractDetailsHost contractDetailsHost, ContractDetailsModel contractDetailsModel) throws PackageManager.NameNotFoundException {
        // The component is resolved against the package context named by BaseUIUtil.packageName,
        // which is why this can throw NameNotFoundException.
        Intent intent = new Intent(activity.createPackageContext(BaseUIUtil.packageName, 0), FullScreenChartActivity.class);
        if (priceSelect) {
            // The flag is added only when true; getSubscription treats a missing flag as false and
            // then turns on price selection in the new chart state.
            intent.putExtra("atws.chart.price_select", true);
        }
        ActivityNavigator.putContractExtras(intent, contractDetailsHost, contractDetailsModel.getData());
        // Contracts whose security type OrderTypes does not support are opened with the
        // transparent flag.
        if (!OrderTypes.isSupported(contractDetailsModel.getRecord().getSecType())) {
            intent.putExtra("atws.activity.transparent", true);
        }
        return intent;
    }

    public static void disableTradingViewPreference() {
        PersistentSettings.instance.setShowFullScreenTvChartTooltip(false);
    }

    /**
     * Turning the switch on relaunches only if the setting is still off, so checkSwitchOn
     * re-checking the switch after a cancelled confirmation does not relaunch. Turning it off
     * never switches at once; it asks first, and the confirmation either relaunches or re-checks
     * the switch.
     */
    public final void onChartSwitchChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            if (!PersistentSettings.instance.isTradingViewChart()) {
                restartWithTradingView(true);
            }
        } else {
            getSubscription().showTvOffConfirmation();
        }
    }

    public static void launchChart(Activity activity, Record record) {
        // Only contract data is passed and no contract index, so getSubscription uses -1 and the
        // chart starts from a fresh state.
        Intent intent = new Intent(activity, FullScreenChartActivity.class);
        intent.putExtra("atws.contractdetails.data", ContractDetailsData.fromRecord(record));
        activity.startActivity(intent);
    }

    @Override
    public ActivityResultHandler createRoRwSwitch() {
        return new ActivityResultHandler(this) {
            @Override
            public String getLogicName() {
                return "FullScreenChartActivity.RoRwSwitchLogic";
            }

            @Override
            public boolean handleIntent(Activity activity, Intent intent) {
                super.handleIntent(activity, intent);
                // The order editor opened for a new order closes the chart behind it
                if (intent.getBooleanExtra("finish_activity", false)) {
                    FullScreenChartActivity.this.finish();
                }
                // Reports the intent as handled in every case.
                return true;
            }
        };
    }

    @Override
    public void onBeforeControllerDestroy() {
        BaseChartLogic chartLogic = this.m_chartLogic;
        if (chartLogic != null) {
            // The chart logic is torn down before the base controller is destroyed.
            chartLogic.destroy();
        }
        super.onBeforeControllerDestroy();
    }

    @Override
    public void onCreateContent(Bundle bundle) {
        enableCustomTitle();
        setContentView(2131624417);
        // Overrides chart view creation so the web chart can take the native chart's place.
        FullScreenChartLogic chartLogic = new FullScreenChartLogic() {
            @Override
            public ChooserHolder createChartView(ViewGroup viewGroup) {
                boolean chartAvailable = FullScreenChartLogic.isChartAvailable();
                TradingViewTelemetryHolder.reportTradingView(chartAvailable);
                if (chartAvailable) {
                    // TradingView fragment replaces the native chart view
                    TradingViewChartWebAppFragment.addChartFragment(FullScreenChartActivity.this.getSupportFragmentManager(), FullScreenChartActivity.getContractDetails(FullScreenChartActivity.this), (ViewGroup) viewGroup.getParent());
                    View viewById = viewGroup.findViewById(2131429275);
                    if (viewById != null) {
                        viewById.setVisibility(View.GONE);
                    }
                    FullScreenChartActivity fullScreenChartActivity = FullScreenChartActivity.this;
                    // The header view is shown only when the header is enabled for this screen.
                    fullScreenChartActivity.requireViewById(2131429634).setVisibility(fullScreenChartActivity.isHeaderEnabled() ? View.VISIBLE : View.GONE);
                    // No chooser holder is returned when the web chart is used.
                    return null;
                }
                return super.createChartView(viewGroup);
            }
        };
        // Assigned before initialize so that code reached during initialization sees the logic
        // rather than null.
        this.m_chartLogic = chartLogic;
        // The switch is set up after initialization because it looks up views in the content view
        // set above.
        chartLogic.initialize(this, getWindow().getDecorView());
        setupTradingViewSwitch();
    }

    @Override
    public void onBeforeCreate(Bundle bundle) {
        // When creation is refused m_contractDetails stays null, which onAttachFragment guards
        // against.
        if (!isAllowedToCreate(true)) {
            return;
        }
        this.m_contractDetails = new ContractDetailsModel(getIntent());
    }

    @Override
    public boolean isTitleBarEnabled() {
        // The title bar is kept only for the native chart.
        return this.m_tradingViewFragment == null;
    }

    @Override
    public String getScreenName() {
        return "TradingView Chart";
    }

    @Override
    public boolean isNavigationVisible() {
        return isHeaderEnabled();
    }

    @Override
    public void onCancel() {
    }

    /**
     * Stores the chosen mode, starts a new instance from the same intent and closes this one, so
     * the new chart is built from scratch in the new mode.
     */
    public final void restartWithTradingView(boolean tradingView) {
        PersistentSettings.instance.setTradingViewChart(tradingView);
        startActivity(getIntent());
        finish();
    }

    @Override
    public FullScreenChartSubscription getSubscription() {
        // The subscription is looked up once and cached for the life of this activity instance.
        if (this.m_subscription == null) {
            Intent intent = getIntent();
            boolean chartAvailable = FullScreenChartLogic.isChartAvailable();
            // An index of -1 means the chart was not opened from a contract details screen;
            // createChartScreen then builds a fresh chart state.
            int contractIndex = intent.getIntExtra("atws.contractdetails.index", -1);
            ContractDetailsData contractDetailsData = intent.getParcelableExtra("atws.contractdetails.data");
            BaseSubscription.SubscriptionKey subscriptionStatus = getSubscriptionStatus();
            // Chart availability at this moment fixes whether the subscription's chart runs in
            // trading view or chart trader mode.
            FullScreenChartSubscription.ChartSubscriptionKey chartSubscriptionKey = new FullScreenChartSubscription.ChartSubscriptionKey(subscriptionStatus, contractIndex, chartAvailable, contractDetailsData != null ? contractDetailsData.getKey() : "");
            // A subscription already registered under an equal key is reused, keeping its chart
            // state.
            FullScreenChartSubscription fullScreenChartSubscription = (FullScreenChartSubscription) getSubscription(chartSubscriptionKey);
            if (fullScreenChartSubscription != null) {
                this.m_subscription = fullScreenChartSubscription;
            } else {
                // Before onCreateContent has created the chart logic, the record is rebuilt from
                // the launch intent.
                Record record = this.m_chartLogic == null ? new ContractDetailsModel(getIntent()).getRecord() : this.m_chartLogic.getRecord();
                this.m_subscription = new FullScreenChartSubscription(record, chartSubscriptionKey);
                if (intent.getBooleanExtra("atws.chart.price_select", false)) {
                    // Price selection is applied only to a newly created subscription, not to a
                    // reused one.
                    this.m_subscription.getChartActivity().getChartState().setPriceSelect(true);
                }
            }
        }
        return this.m_subscription;
    }

    @Override
    public BaseSubscription.SubscriptionKey getSubscriptionStatus() {
        return SubscriptionManager.fullScreenChartKey;
    }

    @Override
    public boolean isChartActive() {
        // isChartFullScreen always returns true here, so this depends only on whether a dark theme
        // is in use.
        return isChartFullScreen() && ThemeUtil.isDarkTheme(this);
    }

    @Override
    public ChartController getChartController() {
        return getSubscription();
    }

    @Override
    public HeaderController createHeaderController() {
        return new HeaderController(this) {
            @Override
            public List getHeaderViews() {
                View headerView = FullScreenChartActivity.this.findViewById(2131429634);
                // Yields an empty list when the header view is absent from the layout.
                return headerView != null ? Collections.singletonList(headerView) : Collections.emptyList();
            }
        };
    }

    @Override
    public void onBeforeDestroy() {
    }

    @Override
    public void openOrderEditor(Double price, OrderInfo orderInfo, OrderSide orderSide) {
        if (ChartState.isLogEnabled()) {
            Logger.log(" openOrderEditActivity: changedPrice=" + price + "; record=" + orderInfo + "; newOrderSide=" + orderSide);
        }
        Bundle bundle = new Bundle();
        // An existing order is reopened at the chosen price; otherwise a new order is built for
        // this contract with the given side, or OrderSide.DEFAULT when the side is null.
        Intent intent = orderInfo != null ? BaseOrderEditFragment.buildIntentFromOrder(this, orderInfo, Boolean.TRUE, price) : BaseOrderEditFragment.buildOrderIntent(this, Boolean.TRUE, price, ContractDetailsData.fromIntent(getIntent()), orderSide != null ? orderSide.code() : OrderSide.DEFAULT.code(), null, "ChrtTr", null);
        if (orderInfo == null) {
            // Marks a new order so that the handler from createRoRwSwitch closes this chart when
            // the editor returns the flag.
            bundle.putBoolean("finish_activity", true);
        }
        getSubscriptionRegistry().launch(intent, null, bundle);
    }

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();
        // The shared chart state resumes before the native chart is refreshed.
        getSubscription().getChartActivity().getChartState().onResume();
        if (this.m_chartLogic != null) {
            this.m_chartLogic.refreshChart();
        }
    }

    @Override
    public boolean isChartFullScreen() {
        return true;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    public void checkSwitchOn() {
        ((SwitchCompat) findViewById(2131432041)).setChecked(true);
    }

    public void restartWithoutTradingView() {
        // Called from the subscription when turning the web chart off is confirmed.
        restartWithTradingView(false);
    }

    public final void setupTradingViewSwitch() {
        SwitchCompat switchCompat = (SwitchCompat) findViewById(2131432041);
        // When the feature is off the switch is hidden and gets no listener or tooltip.
        boolean switchEnabled = Features.isTradingViewSwitchEnabled();
        BaseUIUtil.setVisibleOrGone(switchCompat, switchEnabled);
        if (switchEnabled) {
            // The checked state is set before the listener is attached, so syncing it with the
            // stored setting does not trigger a relaunch.
            switchCompat.setChecked(PersistentSettings.instance.isTradingViewChart());
            switchCompat.setOnCheckedChangeListener((compoundButton, checked) -> onChartSwitchChanged(compoundButton, checked));
            if (PersistentSettings.instance.isShowFullScreenTvChartTooltip()) {
                // The tooltip is posted one second later on the decor view, after layout, and only
                // while the preference still asks for it.
                getWindow().getDecorView().postDelayed(() -> showTradingViewTooltip(switchCompat), 1000L);
            }
        }
    }

    public final void showTradingViewTooltip(SwitchCompat switchCompat) {
        // The delayed post can run after the activity is gone; nothing is shown then.
        if (isDestroyed()) {
            return;
        }
        Tooltip textTooltip = new TextTooltip(this, ResourceStrings.get(2132085056), ResourceStrings.get(2132086179), 8388661, TextTooltip.HighlightMode.RECTANGULAR, TooltipType.DUMMY, true);
        // Choosing not to show it again clears the preference, so later launches skip posting the
        // tooltip.
        textTooltip.setDontShowAgainCallback(() -> disableTradingViewPreference());
        showTooltip(textTooltip, switchCompat);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only a web chart fragment is taken, and only when a contract record is known.
        if (this.m_contractDetails == null || this.m_contractDetails.getRecord() == null || !(fragment instanceof TradingViewChartWebAppFragment)) {
            return;
        }
        TradingViewChartWebAppFragment tradingViewChartWebAppFragment = (TradingViewChartWebAppFragment) fragment;
        // The fragment reports to the subscription's chart callbacks; storing it switches
        // getChartEventListener and isTitleBarEnabled to web chart behavior.
        tradingViewChartWebAppFragment.setChartListener(getSubscription().getChartActivity());
        this.m_tradingViewFragment = tradingViewChartWebAppFragment;
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog;
        // The chart logic gets the first chance to build the dialog; if there is no logic or it
        // returns null, the base activity builds it.
        return (this.m_chartLogic == null || (dialog = this.m_chartLogic.createDialog(id, bundle)) == null) ? super.onCreateDialog(id, bundle) : dialog;
    }

    @Override
    public void onPause() {
        if (this.m_chartLogic != null) {
            // Chart state is applied before the base pause runs.
            this.m_chartLogic.applyChartState();
        }
        super.onPause();
        if (isFinishing() && this.m_tradingViewFragment != null) {
            // When the activity is finishing, for example on a mode relaunch, the web chart is
            // reloaded.
            this.m_tradingViewFragment.reloadChart();
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        FullScreenChartLogic.prepareDialog(id, dialog);
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onRefresh() {
        // Handles an orders refresh by resetting the subscription registry.
        getSubscriptionRegistry().reset(null);
    }

    @Override
    public void onRecordChanged(Record record) {
        if (this.m_chartLogic != null) {
            // The record change is ignored until the chart logic exists.
            this.m_chartLogic.onRecordChanged(record);
        }
    }

    @Override
    public void refreshOrders() {
        BaseActivity.ensureHelper();
    }

    @Override
    public void onPriceChanged(OrderInfo orderInfo, Double price) {
        Logger.log(" openOrderEditActivity: newPrice=" + price + "; order=" + orderInfo);
        // Reopens an existing order at its new price; no finish flag is set, so the chart stays
        // open.
        getSubscriptionRegistry().launch(BaseOrderEditFragment.buildIntentFromOrder(this, orderInfo, Boolean.TRUE, price), null, new Bundle());
    }
}
