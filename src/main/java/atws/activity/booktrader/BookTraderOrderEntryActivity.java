/*
 * Provides book trader order entry. onCreateContent builds an OrderSizeSettingsView as the
 * presenter from the intent, colours the toolbar and tab strip by order side, and binds the
 * presenter to getSubscription(). getSubscription lazily reuses a retained BookTraderSubscription
 * or builds one from the presenter's contract, side, record and order rules. The presenter then
 * receives record updates, actions, dialog requests and, after permission is granted while the
 * subscription is paused, a preview request. A persistent-storage flag read through isLandscape
 * sets the presenter's preview state on each resume and backs the consolidated-exchange option in
 * the config menu. In landscape on screens that are not large, the footer and bottom margin follow
 * window insets.
 */
package atws.activity.booktrader;

import common.StringUtils;

import app.contract.Contract;
import app.contract.SecurityType;

import bookview.CellContext;
import bookview.RecordListener;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.Insets;

import atws.activity.base.BaseActivity;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.transactionhistory.TransactionHistoryMode;
import atws.shared.transactionhistory.TransactionHistoryPageType;
import atws.shared.transactionhistory.TransactionHistoryIntentBuilder;
import atws.shared.ui.TwsCollapsingLayout;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.DeviceUtils;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.InsetsUtils;

import com.google.android.material.tabs.TabLayout;

import control.Record;
import control.ControlRegistry;

import resources.ResourceStrings;

import contractdetails.ContractDetailsData;

import java.util.ArrayList;
import java.util.List;

import utils.PrivacyModeSnackbar;

import app.order.ui.BookTraderPanel;
import app.order.ui.BookTraderSubscription;
import app.order.ui.OrderEntryActivity;
import app.order.ui.OrderSizeSettingsView;

/**
 * Order entry UI for Book Trader.
 */
public class BookTraderOrderEntryActivity extends OrderEntryActivity implements CellContext, RecordListener.Listener, ConfigMenuListener {

    public int accentColor;
    public BookTraderPanel presenter;
    /**
     * Saved under "changed_by_user" in onSaveCustomState and read back in onRestoreState, so it
     * survives activity recreation. setChangedByUser writes it.
     */
    public boolean changedByUser = false;
    public TwsCollapsingLayout collapsingLayout2;
    /**
     * Created lazily and cached by getSubscription. Code here reads this field directly only in
     * onPermissionResult, where it is null-checked.
     */
    public BookTraderSubscription subscription;
    public View footerView;

    private void openOrdersAndClose() {
        openTransactionHistory();
        dismissConfigDialog();
    }

    private void toggleShowConsolidated() {
        // When no storage is available, the toggle does nothing.
        PersistentState state = UserPersistentStorage.getStorageApi();
        if (state != null) {
            // setBold receives the inverse of the current isLandscape value, and the presenter is
            // then given isLandscape as read afterwards.
            state.setBold(!state.isLandscape());
            presenter.setPreviewState(state.isLandscape());
        }
    }

    @Override
    public void refreshPricePanel() {
        presenter.refreshPriceView();
    }

    private void onNavigationClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        setContentView(2131624040);
        new PrivacyModeSnackbar().showInActivity(this, findViewById(2131428543));
        // The presenter must be created first: getOrderSide on the next line and getSubscription
        // in bind both read from it.
        presenter = new OrderSizeSettingsView(this, getIntent());
        // Only side 'B' counts as buy; any other character picks the second attribute of each pair
        // below.
        boolean buyOrder = getOrderSide() == 'B';

        int toolbarColorId = buyOrder ? 2130968937 : 2130969026;
        int contentColorId = buyOrder ? 2130968938 : 2130969027;
        int buttonColorId = buyOrder ? 2130968939 : 2130969028;
        int toolbarTextColorId = buyOrder ? 2130968963 : 2130968984;
        int tabIndicatorTextColorId = buyOrder ? 2130968964 : 2130968985;

        int toolbarColor = BaseUIUtil.getColorAttr(this, toolbarColorId);
        int contentColor = BaseUIUtil.getColorAttr(this, contentColorId);
        int toolbarTextColor = BaseUIUtil.getColorAttr(this, toolbarTextColorId);
        int tabIndicatorTextColor = BaseUIUtil.getColorAttr(this, tabIndicatorTextColorId);
        accentColor = BaseUIUtil.getColorAttr(this, buttonColorId);
        // This is the first getSubscription call, so the subscription is created or reused here,
        // after the presenter exists.
        presenter.bind(getSubscription());
        int titleResourceId = buyOrder ? 2132083085 : 2132085789;

        TwsToolbar toolbar = getPrimaryToolbar();

        // The toolbar is null-checked here and again before wiring navigation, so a layout without
        // it does not crash.
        if (toolbar != null) {
            toolbar.setTitleText(ResourceStrings.getString(titleResourceId));
            toolbar.setTitleColor(toolbarTextColor);
            toolbar.setIconTintColors(toolbarTextColor);
            toolbar.setBackgroundColor(toolbarColor);
        }

        TabLayout tabLayout = findViewById(2131431617);
        tabLayout.setBackgroundColor(contentColor);
        tabLayout.setSelectedTabIndicatorColor(tabIndicatorTextColor);

        if (toolbar != null) {
            View navigationView = toolbar.getNavigationView();
            if (navigationView != null) {
                navigationView.setOnClickListener(this::onNavigationClicked);
            }
        }
        // requireViewById throws if the view is missing. applyWindowInsets dereferences both
        // fields without a check.
        collapsingLayout2 = requireViewById(2131430827);
        footerView = requireViewById(2131432199);
    }

    @Override
    public void onBeforeControllerDestroy() {
        super.onBeforeControllerDestroy();
        // The presenter is released only if it was created; release runs after the base teardown.
        if (presenter != null) {
            presenter.release();
        }
    }

    public static void applyInsetPadding(View view, Insets windowInsets, Insets imeInsets) {
        // The bottom margin is the window bottom inset minus the IME bottom inset. For example, 48
        // and 0 give 48, while 48 and 300 give -252.
        InsetsUtils.setBottomMargin(view, windowInsets.bottom - imeInsets.bottom);
    }

    @Override
    public void applyWindowInsets(View view, Insets imeInsets, Insets windowInsets, boolean isKeyboardVisible) {
        super.applyWindowInsets(view, imeInsets, windowInsets, isKeyboardVisible);
        // Insets are applied only when shouldApplyInsets is true, after the base class has handled
        // them.
        if (shouldApplyInsets()) {
            // Insets.max takes the larger value on each side. For example, a window bottom of 48
            // and an IME bottom of 300 give the footer a bottom padding of 300.
            Insets maxInsets = Insets.max(imeInsets, windowInsets);
            footerView.setPadding(footerView.getPaddingLeft(), footerView.getPaddingTop(), footerView.getPaddingRight(),
                    maxInsets.bottom);
            // The header collapses without animation, so the landscape layout keeps its space for
            // content.
            collapsingLayout2.setExpanded(false, false);
            // Posting defers the margin change to a later pass of the view's UI message queue.
            view.post(() -> applyInsetPadding(view, windowInsets, imeInsets));
        }
    }

    public final boolean shouldApplyInsets() {
        // This is true only in landscape on a screen that BaseUIUtil does not treat as large.
        return !DeviceUtils.isPortrait(this) && !BaseUIUtil.isLargeScreen(this);
    }

    @Override
    public boolean isTradingPage() {
        return true;
    }

    @Override
    public void onRestoreState(Bundle state) {
        super.onRestoreState(state);
        // The flag defaults to false when the bundle lacks the key.
        changedByUser = state.getBoolean("changed_by_user", false);
    }

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();
        // Preview state is re-read on each resume, so a change made elsewhere takes effect here. A
        // missing storage API only logs a warning.
        PersistentState state = UserPersistentStorage.getStorageApi();
        if (state != null) {
            presenter.setPreviewState(state.isLandscape());
        } else {
            getLogger().warning("UserPersistentStorage instance is null.");
        }
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public void onSaveCustomState(Bundle outState) {
        // Presenter settings are saved before the flag is written and before the base saves its
        // state.
        presenter.saveSettings();
        outState.putBoolean("changed_by_user", changedByUser);
        super.onSaveCustomState(outState);
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            // The preview is asked again only when permission was granted and the subscription
            // still waits for it (paused). runOnUiThread runs it at once when already on the UI
            // thread and posts it otherwise.
            if (subscription != null && subscription.isPaused()) {
                runOnUiThread(this::refreshOrderStatus);
            }
        }
    }

    private List<PageConfigContext> getPagesList() {
        List<PageConfigContext> pages = new ArrayList<>();
        if (presenter != null) {
            String symbol = Contract.getSymbol(presenter.getRecord());
            // The transactions entry is added only when the record yields a non-empty symbol.
            if (!StringUtils.isEmpty(symbol)) {
                pages.add(new PageConfigContext(ResourceStrings.format(2132085979, symbol),
                        PageConfigContext.PageConfigType.ACTION, this::openOrdersAndClose,
                        null,
                        "SymbolTransactions",
                        Integer.valueOf(2131232426)));
            }
        }
        pages.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));
        // This is true only when the record has neither an order id nor a perm id.
        boolean recordFieldsEmpty = StringUtils.isEmpty(presenter.getRecord().getOrderId()) && StringUtils.isEmpty(presenter.getRecord().getPermId());
        // The Confirm box is checked when the record carries either id or preview mode is on. For
        // example, an order id "123" checks it whatever the mode.
        boolean confirmOrder = !recordFieldsEmpty || presenter.isPreviewMode();
        pages.add(new PageConfigContext(ResourceStrings.getString(2132085251),
                PageConfigContext.PageConfigType.CHECK_BOX,
                presenter::toggleMode,
                Boolean.valueOf(confirmOrder),
                recordFieldsEmpty,
                "Confirm"));

        PersistentState state = UserPersistentStorage.getStorageApi();
        // The consolidated-exchange option appears only when the server supports it, the order is
        // not a combo, and storage exists. Its checked state is isLandscape().
        if (ControlRegistry.getInstance().getServerFeatures().supportsConsolidatedExchange() && !presenter.isComboOrder() && state != null) {
            pages.add(new PageConfigContext(ResourceStrings.getString(2132083646), PageConfigContext.PageConfigType.CHECK_BOX_DISMISS, this::toggleShowConsolidated, Boolean.valueOf(state.isLandscape()), "ShowConsolidaedExchange"));
        }
        pages.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));
        return pages;
    }

    @Override
    public void performAction(int actionId) {
        presenter.onAction(actionId);
    }

    public char getOrderSide() {
        return presenter.getOrderSide();
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public TextView getTitleTextView() {
        TwsToolbar toolbar = getPrimaryToolbar();
        // Returns the title only when a toolbar exists and its title view is a TextView; otherwise
        // returns null.
        return toolbar != null && toolbar.getTitleView() instanceof TextView ? (TextView) toolbar.getTitleView() : null;
    }

    @Override
    public BookTraderSubscription getSubscription() {
        // The first call builds or fetches the subscription and caches it; later calls return the
        // same object.
        if (subscription == null) {
            BookTraderSubscription retained = (BookTraderSubscription) getSubscription2();
            subscription = retained != null ? retained : new BookTraderSubscription(getSubscriptionKey(), SecurityType.fromCode(presenter.getSecType()),
                    presenter.getConidExchange(), presenter.getToolId(), presenter.getOrderSide(), presenter.isComboOrder(), presenter.getRecord(), presenter.getOrderRules());
        }
        return subscription;
    }

    /**
     * Opens transaction history (orders) for current symbol.
     */
    public void openTransactionHistory() {
        // The history opens the ORDERS page in order-management mode, without a header and flagged
        // as coming from order entry. Its contract details, conid-exchange and symbol are copied
        // from this activity's intent.
        Intent intent = new TransactionHistoryIntentBuilder(TransactionHistoryPageType.ORDERS)
                .mode(TransactionHistoryMode.ORDER_MANAGEMENT)
                .contractDetails((ContractDetailsData) getIntent().getParcelableExtra("atws.contractdetails.data"))
                .conidExchange(getIntent().getStringExtra("atws.activity.conidExchange"))
                .symbol(getIntent().getStringExtra("atws.activity.symbol"))
                .showHeader(false)
                .fromOrderEntry(true)
                .build(this);
        startActivity(intent);
    }

    public final void refreshOrderStatus() {
        // Asks the presenter for a new order preview. onPermissionResult uses this after
        // permission is granted.
        presenter.requestPreview();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // The presenter builds the dialog first; the base class is the fallback when it returns
        // null.
        Dialog dialog = presenter.createDialog(id);
        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    public void refreshPresenter() {
        // This only saves the presenter's settings; it does not reset or rebuild the view.
        presenter.saveSettings();
    }

    @Override
    public void setChangedByUser(boolean changedByUser) {
        this.changedByUser = changedByUser;
    }

    @Override
    public void onRecordUpdated(Record record) {
        // Record changes are forwarded unchanged to the presenter.
        presenter.onRecordChanged(record);
    }

    @Override
    public String loggerName() {
        return "BookTraderOrderEntryActivity";
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }

    @Override
    public List<PageConfigContext> getPages() {
        return getPagesList();
    }
}
