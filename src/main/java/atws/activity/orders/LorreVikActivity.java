/*
 * Activity for the LorreVik screen of one order side. onCreateContent reads the order id, side and
 * partition id from the intent, sets the layout and builds a LorreVikController2 presenter on the
 * window's decor view; lifecycle saving, restoring and destroying, refreshes, record changes and
 * chart events are passed on to that presenter. The LorreVikSubscription is obtained lazily in
 * getSubscription, reusing the one registered under the fixed key or creating one from the id,
 * side, partition and the presenter's chart model, so the presenter must exist first. Dialogs and
 * refreshHelper read that subscription through the field.
 */
package atws.activity.orders;

import atws.app.R;
import app.attrs.SubscriptionManager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.lorrevik.LorreVikController2;
import app.lorrevik.LorreVikDialog;
import app.lorrevik.LorreVikSubscription;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.chart.ChartEventListener;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ThemeOption;
import atws.shared.util.ThemeType;

import control.FeatureFlags;
import control.OrderSide;
import control.Record;

import lombok.SneakyThrows;

import oca.OcaView;

import atws.shared.activity.configmenu.ConfigMenuListener;

import utils.Logger;
import utils.PrivacyModeSnackbar;

public class LorreVikActivity extends BaseActivity implements ChartCallbacks.ActivityListener, OcaView, ConfigMenuListener {

    public LorreVikController2 presenter;
    public String partitionId;
    public long orderId;
    public char orderSide;
    public LorreVikSubscription lorreVikController;

    @SneakyThrows
    public static Intent createIntent(Context a_context, char orderSide) {
        Intent intent = new Intent(a_context.createPackageContext(BaseUIUtil.appPackageName, 0), LorreVikActivity.class);
        intent.putExtra("atws.act.contractdetails.orderSide", orderSide);
        return intent;
    }

    @Override
    public void onCreateContent(Bundle a_savedInstanceState) {
        setContainerType(ContainerType.COORDINATOR_LAYOUT);
        Intent intent = getIntent();
        // Missing extras default to order id 0 and side '?'.
        orderId = intent.getLongExtra("atws.act.order.orderId", 0);
        orderSide = intent.getCharExtra("atws.act.contractdetails.orderSide", '?');
        // A missing or unknown side is only logged; the screen is still built with it.
        if (orderSide == '?') {
            Logger.error("LorreVikActivity error: no SIDE passed");
        } else if (orderSide != OrderSide.BUY.code() && orderSide != OrderSide.SELL.code()) {
            Logger.error("invalid ORDER_SIDE=" + orderSide);
        }
        partitionId = intent.getStringExtra("atws.pportfolio.partition.id");
        setContentView(R.layout.exit_strategy_layout);

        TwsToolbar twsToolbar = getPrimaryToolbar();
        // The toolbar's navigation button behaves like the back button.
        twsToolbar.getNavigationView().setOnClickListener(this::onNavigationClick);
        twsToolbar.setNavigationVisible(true);

        presenter = new LorreVikController2();
        presenter.initialize(this, getWindow().getDecorView(), orderId, partitionId);

        new PrivacyModeSnackbar().showInActivity(this, findViewById(R.id.main_content));
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    @Override
    public void onRestoreState(Bundle a_savedInstanceState) {
        super.onRestoreState(a_savedInstanceState);
        presenter.restoreState(a_savedInstanceState);
    }

    @Override
    public void onSaveCustomState(Bundle savedInstanceState) {
        super.onSaveCustomState(savedInstanceState);
        presenter.saveState(savedInstanceState);
    }

    @Override
    public void onBeforeControllerDestroy() {
        // The presenter is destroyed before the base class tears down the controller.
        presenter.destroy();
        super.onBeforeControllerDestroy();
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.exit_strategy_panel;
    }

    public void onRefresh() {
        presenter.refresh();
    }

    public boolean handlesBackNavigation() {
        return true;
    }

    public void closeActivity() {
        finish();
    }

    public void pauseUpdates() {
        presenter.loadParentOrder();
    }

    public void resumeUpdates() {
        presenter.scheduleChartRefresh();
    }

    public void onOcaUpdate() {
    }

    public void refreshHelper() {
        // Uses the field directly, so getSubscription must have run first or the field is still
        // null.
        lorreVikController.submitOrder();
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle arg1) {
        Dialog dialog;
        // The first id builds a new LorreVikDialog that onPrepareDialog binds; the next two come
        // from the subscription; any other id goes to the base class, and a null result there is
        // only logged.
        if (id == 175) {
            dialog = new LorreVikDialog(this);
        } else if (id == 13) {
            dialog = lorreVikController.getMessageDialog();
        } else if (id == 16) {
            dialog = lorreVikController.getWarningDialog();
        } else {
            dialog = super.onCreateDialog(id, arg1);
            if (dialog == null) {
                Logger.error("unsupported id=" + id + " in LorreVikActivity.onCreateDialog");
            }
        }
        return dialog;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle arg) {
        // The dialog is bound again, with the current arguments, each time it is prepared.
        if (id == 175) {
            ((LorreVikDialog) dialog).bindView(this, arg);
        }
        super.onPrepareDialog (id, dialog, arg);
    }

    @Override
    public LorreVikSubscription getSubscription() {
        // The subscription is looked up or created once and then cached in lorreVikController.
        if (lorreVikController == null) {
            final LorreVikSubscription controller1 = (LorreVikSubscription) getSubscription(getSubscriptionStatus());
            lorreVikController = (controller1 != null) ? controller1 : new LorreVikSubscription(orderId, orderSide, presenter.getChartModel(), partitionId);
        }
        return lorreVikController;
    }

    public void updateOnUiThread() {
        runOnUiThread(this::updateLorreVik);
    }

    public final void updateLorreVik() {
        presenter.updateButtons();
    }

    @Override
    public void onRecordChanged(final Record a_record) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRecord(a_record);
            }
        });
    }

    public final void updateRecord(Record a_rec) {
        // The runnable posted by onRecordChanged can run after the activity is destroyed, so the
        // presenter is not called then.
        if (!isDestroyed()) {
            presenter.onRecordChanged(a_rec);
        }
    }

    @Override
    public void onRecordUpdate(Record record) {
        // Both record callbacks call the OcaView default methods explicitly.
        OcaView.super.onRecordUpdate(record);
    }

    @Override
    public void onRecordUpdated(Record record) {
        OcaView.super.onRecordUpdated(record);
    }

    @Override
    public boolean supportsChart() {
        return true;
    }

    @Override
    public int getThemeRes() {
        // The best theme is picked from four options, a light and a dark one with and without the
        // alternate flag.
        return ThemeOption.selectBestTheme(this,
                new ThemeOption(R.style.AppTheme1, ThemeType.LIGHT, false, false),
                new ThemeOption(R.style.AppTheme2Night, ThemeType.DARK, false, false),
                new ThemeOption(R.style.AppTheme1Alt, ThemeType.LIGHT, true, false),
                new ThemeOption(R.style.AppTheme2NightAlt, ThemeType.DARK, true, false));
    }

    @Override
    public boolean supportsSearch() {
        return false;
    }

    @Override
    public boolean isFeatureEnabled() {
        return FeatureFlags.isEnabled();
    }

    @Override
    public ChartEventListener getChartListener() {
        return presenter.getEventListener();
    }

    @Override
    public BaseSubscription.SubscriptionKey getSubscriptionStatus() {
        return SubscriptionManager.lorreVikKey;
    }

}
