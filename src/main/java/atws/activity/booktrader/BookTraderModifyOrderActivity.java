/*
 * Modifies a book trader order. onCreateContent creates a ModifyOrderPresenter from the intent,
 * reuses a PreviewOrderEntry from getSubscription2 or builds one from the presenter's order data,
 * colours the toolbar by order side, and then gives the subscription to the presenter. Saving
 * state, actions and dialog creation are delegated to the presenter. The subscription key is
 * always SubscriptionManager.bookTraderKey.
 */
package atws.activity.booktrader;

import app.attrs.SubscriptionManager;

import bookview.ModifyOrderPresenter;
import bookview.ModifyOrderView;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.BaseUIUtil;

import utils.PrivacyModeSnackbar;

import app.order.ui.OrderEntryActivity;
import app.order.ui.PreviewOrderEntry;

/**
 * Modify order UI for Book Trader.
 */
public class BookTraderModifyOrderActivity extends OrderEntryActivity implements ModifyOrderView, ConfigMenuListener {

    /**
     * Set in onCreateContent from the side-dependent attribute and returned by getAccentColor.
     */
    public int accentColor;
    public ModifyOrderPresenter presenter;
    public PreviewOrderEntry subscription;

    private void onNavigationClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        setContentView(2131624038);
        new PrivacyModeSnackbar().showInActivity(this, findViewById(2131428543));

        getPrimaryToolbar().getNavigationView().setOnClickListener(this::onNavigationClicked);

        // The presenter must exist before the subscription, because a new PreviewOrderEntry is
        // built from presenter.getOrderData().
        presenter = new ModifyOrderPresenter(this, getWindow().getDecorView(), getIntent());
        subscription = getSubscription2() == null ? new PreviewOrderEntry(getSubscriptionKey(), presenter.getOrderData()) : (PreviewOrderEntry) getSubscription2();
        // Only side 'B' selects the first attribute of each pair; any other side character selects
        // the second.
        boolean buyOrder = presenter.getSide() == 'B';
        int toolbarColorId = buyOrder ? 2130968937 : 2130969026;
        int contentColorId = buyOrder ? 2130968940 : 2130969029;
        int toolbarTextColorId = buyOrder ? 2130968963 : 2130968984;

        int toolbarColor = BaseUIUtil.getColorAttr(this, toolbarColorId);
        BaseUIUtil.getColorAttr(this, contentColorId);
        accentColor = BaseUIUtil.getColorAttr(this, buyOrder ? 2130968939 : 2130969028);
        int toolbarTextColor = BaseUIUtil.getColorAttr(this, toolbarTextColorId);
        TwsToolbar toolbar = getPrimaryToolbar();
        toolbar.setTitleColor(toolbarTextColor);
        toolbar.setIconTintColors(toolbarTextColor);
        toolbar.setBackgroundColor(toolbarColor);
        // The subscription is attached last, after the toolbar has been styled.
        presenter.setSubscription(subscription);
    }

    @Override
    public boolean isTradingPage() {
        return true;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public void onSaveCustomState(Bundle outState) {
        super.onSaveCustomState(outState);
        // The presenter's state is written after the base state, into the same bundle.
        presenter.saveState(outState);
    }

    @Override
    public BaseSubscription getSubscription() {
        return subscription;
    }

    @Override
    public void performAction(int actionId) {
        // actionId is not passed on; every action reaches presenter.onAction().
        presenter.onAction();
    }

    @Override
    public View getContentView() {
        return getWindow().getDecorView();
    }

    @Override
    public BaseSubscription.SubscriptionKey getSubscriptionKey() {
        // Every instance returns the same static key, instead of a key derived per activity.
        return SubscriptionManager.bookTraderKey;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // The presenter gets the first chance to build a dialog; the base class is asked only when
        // it returns null.
        Dialog dialog = presenter.createDialog(id);
        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }
}
