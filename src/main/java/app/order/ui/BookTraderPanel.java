/*
 * Builds the book trader order entry screen from an Intent and a subscription. The constructor
 * reads and checks the contract key, base price, tool id, security type and order rules from the
 * Intent, looks up the record and creates the price panel. Later, bind() attaches a
 * BookTraderSubscription and wires the buttons, account chooser, order type adapter, layout
 * listeners and report. Most methods reach the subscription through requireSubscription(), so they
 * must not run before bind(). Record updates arrive through onRecordChanged and are applied on the
 * UI thread, while subclasses supply the spinner layout, controls, selected order type and
 * settings saving.
 */
package app.order.ui;

import common.StringUtils;

import resources.ResourceStrings;

import clarification.ClarificationManager;

import app.navigation.ServiceLocator;

import layout.LayoutListener;

import orderpanel.OrderAdapter;
import orderpanel.OrderTypeItem;
import orderpanel.PanelHost;

import account.AllocationDataHolder;
import account.Account;
import account.LogicRunner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import atws.activity.contractdetails.PricePanelViewModel;
import atws.shared.account.ExpandableAllocationDisplayMode;
import atws.shared.activity.alerts.AlertDialogs;
import atws.shared.activity.orders.OrderSubscriptionLogic;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.ui.component.CenterScrollView;
import atws.shared.ui.component.AccountChoicerHelper;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.PermissionsManager;

import control.Record;
import control.OrderTypes;
import control.PriceRule;
import control.ControlRegistry;
import control.RowPredicate;

import crypto.ContractClarificationOrigin;

import java.util.List;

import orders.OrderRulesResponse;
import orders.OrderTypeToken;
import orders.OrderRules;
import orders.OrderRulesResult;

import utils.Logger;

import columns.ColumnIds;
import columns.ActionBarConfig;

import records.RecordCallback;

import dialogs.ConfigDialogFactory;

import app.contract.Contract;

/**
 * Common order entry logic for the book trader screens.
 */
public abstract class BookTraderPanel {

    /** Subscription bound to this panel. */
    public BookTraderSubscription subscription;
    /**
     * Copied from the order state in bind(); updateVisibility shows the preview view when true and
     * the edit view when false.
     */
    public boolean previewMode;

    /**
     * Watches the window's decor view. Every layout change also reruns updateVisibility, bind()
     * and the account listener pass it the chosen account, and release() stops it.
     */
    public final LayoutListener layoutListener;

    /**
     * Looked up once in the constructor by conidExchange; price editability, combo checks, the
     * edit click and refreshPriceView all read it.
     */
    public final Record record;
    public final String conidExchange;
    public final String basePrice;
    public final String secType;
    public final String toolId;
    /**
     * Read from the Intent with '0' as the fallback; setupButtons uses one colour pair for 'B' and
     * the other pair for every other value.
     */
    public char orderSide;
    /**
     * Only created when the session tracker is enabled, otherwise null, which is why release()
     * checks it before stopping.
     */
    public final LogicRunner logic;
    /**
     * Set in setupButtons before any styleButton call, because styleButton applies these colours
     * to each button.
     */
    public int buttonBgColor;
    public int buttonTextColor;
    /**
     * Copied from the order state in bind(), flipped by toggleMode, and passed by startAction as
     * the second argument of applyQuantity.
     */
    public boolean autoPriceMode;
    /**
     * Rebuilt by setupOrderTypeSpinnerPlaceholder each time bind() runs.
     */
    public OrderAdapter orderAdapter;
    public final PanelHost activityHost;
    /**
     * Found in setupButtons; updateVisibility dereferences these views, so it needs setupButtons
     * to have run first.
     */
    public View editView;
    public View previewView;
    public Button submitButton;
    public final TextView titleView;
    public PricePanel pricePanel;
    /**
     * The last clicked button's action, kept as a field so createDialog can hand it to the locked
     * dialog built for id 94.
     */
    public Runnable pendingAction;

    /**
     * Column template for the order report; updateReport builds a new ActionBarConfig from it for
     * each report and may add a column to that new config.
     */
    public static final ActionBarConfig sharedColumns = new ActionBarConfig(
            ColumnIds.PREVIEW_COLUMN_1,
            ColumnIds.PREVIEW_COLUMN_2,
            ColumnIds.PREVIEW_COLUMN_3,
            ColumnIds.PREVIEW_COLUMN_4,
            ColumnIds.PREVIEW_COLUMN_5,
            ColumnIds.PREVIEW_COLUMN_6,
            ColumnIds.PREVIEW_COLUMN_7,
            ColumnIds.PREVIEW_COLUMN_8,
            ColumnIds.PREVIEW_COLUMN_9,
            ColumnIds.PREVIEW_COLUMN_10,
            ColumnIds.PREVIEW_COLUMN_11,
            ColumnIds.PREVIEW_COLUMN_12,
            ColumnIds.PREVIEW_COLUMN_13,
            ColumnIds.PREVIEW_COLUMN_14,
            ColumnIds.PREVIEW_COLUMN_15,
            ColumnIds.PREVIEW_COLUMN_16,
            ColumnIds.PREVIEW_COLUMN_17,
            ColumnIds.PREVIEW_COLUMN_18,
            ColumnIds.PREVIEW_COLUMN_19,
            ColumnIds.PREVIEW_COLUMN_20,
            ColumnIds.PREVIEW_COLUMN_21,
            ColumnIds.PREVIEW_COLUMN_22,
            ColumnIds.PREVIEW_COLUMN_23,
            ColumnIds.PREVIEW_COLUMN_24);

    /**
     * @param host Host that contains the order entry views.
     */
    public BookTraderPanel(PanelHost host, Intent intent) {
        activityHost = host;

        orderSide = intent.getCharExtra("atws.act.contractdetails.orderSide", '0');
        conidExchange = intent.getStringExtra("atws.activity.conidExchange");
        // Each required extra that is null or empty makes the constructor throw
        // IllegalArgumentException before any view or registry work; only the order side has a
        // fallback.
        if (StringUtils.isEmpty(conidExchange)) {
            throw new IllegalArgumentException("CONID_EXCHANGE is not found in Intent");
        }

        basePrice = intent.getStringExtra("atws.activity.booktrader.basePrice");
        if (StringUtils.isEmpty(basePrice)) {
            throw new IllegalArgumentException("BASE_PRICE is not found in Intent");
        }

        toolId = intent.getStringExtra("atws.activity.booktrader.toolId");
        if (StringUtils.isEmpty(toolId)) {
            throw new IllegalArgumentException("Tool ID is not found in Intent");
        }

        secType = intent.getStringExtra("atws.activity.secType");
        if (StringUtils.isEmpty(secType)) {
            throw new IllegalArgumentException("SEC_TYPE is not found in Intent");
        }

        // The listener sits on the whole window, so any layout change there, not just inside this
        // panel, reruns updateVisibility.
        View layoutView = host.getActivity().getWindow().getDecorView();
        layoutListener = new LayoutListener(layoutView, null) {
            @Override
            public void onLayoutChanged() {
                super.onLayoutChanged();
                updateVisibility();
            }
        };

        // Each run of the runner posts refreshAccounts to the main thread, since that method
        // creates and changes views.
        if (ControlRegistry.getInstance().getSessionTracker().isEnabled()) {
            logic = new LogicRunner("BookTraderOrderEntryLogic") {
                @Override public void execute() {
                    BaseTwsPlatform.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            refreshAccounts();
                        }
                    });
                }
            };
            logic.start();
        } else {
            logic = null;
        }

        record = ControlRegistry.getInstance().findRecordByCode(conidExchange);
        OrderRulesResult orderRules;
        // The typed getParcelableExtra overload exists from API 33; older versions need the
        // untyped call and a cast.
        if (Build.VERSION.SDK_INT >= 33) {
            orderRules = intent.getParcelableExtra("atws.act.order.orderRules", OrderRulesResult.class);
        } else {
            orderRules = (OrderRulesResult) intent.getParcelableExtra("atws.act.order.orderRules");
        }
        if (orderRules == null) {
            throw new IllegalArgumentException("Order rules were not found in intent");
        }

        // The panel keeps its own converted copy of the rules for getOrderRules, while
        // refreshAccounts, updateVisibility and the price helpers read the subscription's rules
        // instead.
        this.orderRules = OrderRulesResponse.fromResult(orderRules);

        titleView = host.getTitleTextView();
        // The price panel is built here so it exists before bind(); createPricePanel only builds a
        // new one when none exists.
        createPricePanel();
    }

    public View findView(int id) {
        return activityHost.findViewById(id);
    }

    /**
     * The Integer tag becomes the action id: buttonClickListener reads it back from the view and
     * ButtonClickRunnable passes it to startOnce.
     */
    public final void styleButton(Button button, String title, Integer tag) {
        button.setText(title);
        button.setTag(tag);
        button.setOnClickListener(buttonClickListener);
        button.setBackgroundColor(buttonBgColor);
        button.setTextColor(buttonTextColor);
    }

    /** Binds the panel to the given subscription. */
    public void bind(BookTraderSubscription subscr) {
        // The subscription must be stored first, because refreshAccounts and every later step in
        // bind() go through requireSubscription().
        subscription = subscr;
        previewMode = subscr.getOrderState().isPreview();
        autoPriceMode = subscr.getOrderState().isAutoPrice();

        refreshAccounts();
        // A null chooser means refreshAccounts did not build one, so the panel fills in the
        // account itself: the current account, or Account.EMPTY when there is none, and only if
        // the subscription has no account yet.
        if (accountChooser == null) {
            Account a = ControlRegistry.getInstance().getCurrentAccount();
            if (subscr.getAccount() == null) {
                if (a == null) {
                    a = Account.EMPTY;
                }
                subscr.setAccount(a);
            }
        }
        // Buttons and the edit/preview views must exist before updateVisibility runs below.
        setupButtons();

        LinearLayout layout = (LinearLayout) findView(2131432186);
        BaseUIUtil.hideKeyboard(activityHost.getActivity(), layout.getWindowToken());

        setupOrderTypeSpinnerPlaceholder();
        installLayoutListener();
        initControls();

        updateVisibility();
        updateRowVisibility();

        layoutListener.setAccount(subscr.getAccount());

        // When the subscription already holds a pending report, false is passed, so updateReport
        // builds the config but leaves that report in place.
        updateReport(subscr.getPendingReport() == null);
    }

    public abstract void updateRowVisibility();

    public void toggleMode() {
        autoPriceMode = !autoPriceMode;
    }

    public abstract OrderTypeItem getSelectedType();

    /**
     * Maps dialog ids to builders: 13 and 16 come from the subscription, 91 is the read-only
     * account notice and 94 is the locked dialog. A 94 request with no pending action falls
     * through to null, as does any unknown id.
     */
    public Dialog createDialog(int id) {
        switch (id) {
            case 13:
                return requireSubscription().createDeleteOrderDialog();
            case 16:
                return requireSubscription().createAltExchangeFailedDialog();
            case 91:
                return AlertDialogs.createReadOnlyAccountDialog(activityHost.getActivity(), id);
            case 94:
                if (pendingAction != null) {
                    return AlertDialogs.createLockedDialog(activityHost.getActivity(), pendingAction, null, true, id);
                }
        }
        return null;
    }

    public final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the subscription's account, or the current account when the subscription has
            // none; a read-only account gets dialog 91 and no action is stored or run.
            Account a = requireSubscription().getAccount() != null ? requireSubscription().getAccount() : ControlRegistry.getInstance().getCurrentAccount();
            if (a != null && a.isReadOnly()) {
                activityHost.getActivity().showDialog(91);
                return;
            }

            // The action is stored before the lock check, so when showDialog(94) leads to
            // createDialog, pendingAction is already set for the locked dialog.
            pendingAction = new ButtonClickRunnable((Integer) v.getTag());
            if (!ServiceLocator.getAppState().isLocked()) {
                pendingAction.run();
            } else {
                activityHost.getActivity().showDialog(94);
            }
        }
    };

    /**
     * For a supported record type, the price type is reset only when the subscription can be
     * submitted. An unsupported type opens the configuration dialog for the record instead.
     */
    public final void onEditClick(View v) {
        if (OrderTypes.isSupported(getRecord().getTypeCode())) {
            if (requireSubscription().isSubmittable()) {
                pricePanel.resetPriceType();
            }
        } else {
            ConfigDialogFactory.show(activityHost.getActivity(), record);
        }
    }

    /**
     * Builds the panel at most once, on the view found by id, with onEditClick on its collapsing
     * button. Each call while the price is editable switches live mode on again.
     */
    public final void createPricePanel() {
        if (pricePanel == null) {
            pricePanel = new PricePanel(activityHost.getActivity(), findView(2131430827), null, isPriceEditable());
            pricePanel.setCollapsingButtonListener(this::onEditClick);
        }

        if (isPriceEditable()) {
            pricePanel.setLiveMode(isPriceEditable());
        }
    }

    public final void setupButtons() {
        // Side 'B' takes the first pair of theme colours; every other side, including the '0'
        // fallback, takes the second pair.
        if (orderSide == 'B') {
            buttonBgColor = BaseUIUtil.getThemeColor(activityHost.getActivity(), 2130968937);
            buttonTextColor = BaseUIUtil.getThemeColor(activityHost.getActivity(), 2130968963);
        } else {
            buttonBgColor = BaseUIUtil.getThemeColor(activityHost.getActivity(), 2130969026);
            buttonTextColor = BaseUIUtil.getThemeColor(activityHost.getActivity(), 2130968984);
        }

        // These five buttons receive action ids 100 to 104 in styleButton; a click turns the id
        // into a ButtonClickRunnable.
        Button bid_50 = (Button)findView(2131428191);
        Button bid_100 = (Button)findView(2131428192);
        Button ask_50 = (Button)findView(2131428195);
        Button ask_100 = (Button)findView(2131428193);
        Button lmt = (Button)findView(2131428194);

        editView = findView(2131431357);
        previewView = findView(2131428517);
        submitButton = (Button)findView(2131428049);
        // The submit button's click goes through onCancelClick, which only calls requestPreview.
        submitButton.setOnClickListener(v -> onCancelClick(v));

        String sideStr = BaseUIUtil.getSideText(orderSide);

        styleButton(bid_50, ResourceStrings.getFormatted(2132084768, sideStr), 100);
        styleButton(bid_100, ResourceStrings.getFormatted(2132085925, sideStr), 101);
        styleButton(ask_50, ResourceStrings.getFormatted(2132086009, sideStr), 102);
        styleButton(ask_100, ResourceStrings.getFormatted(2132083067, sideStr), 103);
        styleButton(lmt, ResourceStrings.getFormatted(2132085925, sideStr), 104);
    }

    public final void onCancelClick(View v) {
        requestPreview();
    }

    /**
     * Pauses the subscription, then asks for storage permissions. When that call returns false, it
     * unpauses and requests the preview with the cost report; when it returns true, it only logs
     * an error.
     */
    public void requestPreview() {
        requireSubscription().setPaused(true);
        if (!PermissionsManager.requestStoragePermissions(activityHost.getActivity())) {
            requireSubscription().setPaused(false);
            requireSubscription().requestOrderPreviewWithEuCostReport(null);
        } else {
            Logger.error("BaseOrderEditFragment.requestOrderPreviewWithIbkrEuCostReport: no external storage permission");
        }
    }

    public String getSecType() {
        return secType;
    }

    public abstract int getSpinnerLayoutId();

    public abstract void initControls();

    /**
     * Central guard for the subscription: it throws IllegalStateException until bind() has stored
     * one.
     */
    public final BookTraderSubscription requireSubscription() {
        if (subscription == null) throw new IllegalStateException("Subscription is null");
        return subscription;
    }

    /**
     * Editability follows the record's type code, so it can change only when the record's type
     * code changes.
     */
    public boolean isPriceEditable() {
        return OrderTypes.isSupported(record.getTypeCode());
    }

    public char getOrderSide() {
        return orderSide;
    }

    /** Called before the quantity is applied. */
    public abstract void saveSettings();

    public void startAction(int qty) {
        // Subclasses save their settings into the order state before the quantity is applied.
        saveSettings();
        requireSubscription().applyQuantity(qty, autoPriceMode);
    }

    public String getToolId() {
        return toolId;
    }

    /** A button's action: the order goes with the size the panel holds. */
    public void onAction(int id) {
        saveSettings();
        // The size comes from the order state, so every button sends the quantity the panel
        // already holds.
        startAction(requireSubscription().getOrderState().getQuantity());
    }

    public boolean isComboOrder() {
        return record.isCombo();
    }

    /** Shows the record's prices in the price panel again. */
    public void refreshPriceView() {
        // The colour code is derived from the record and its symbol, with the same call
        // onRecordChanged uses.
        pricePanel.updateRecord(record, BaseUIUtil.getColorCodeForRecord(record, record.getSymbol(), false));
    }

    /**
     * Exactly one of the edit and preview views is visible, chosen by previewMode. The submit
     * button shows only when the subscription's rules exist and require a preview; missing rules
     * hide it.
     */
    public void updateVisibility() {
        editView.setVisibility(previewMode ? View.GONE:View.VISIBLE);
        previewView.setVisibility(previewMode ? View.VISIBLE:View.GONE);

        boolean needSubmitButton = requireSubscription().getOrderRules().getRules() != null && requireSubscription().getOrderRules().getRules().requiresPreview();
        BaseUIUtil.setVisibleOrGone(submitButton, (needSubmitButton));
    }

    /**
     * Stays null until refreshAccounts finds the chooser enabled; bind() treats null as having no
     * chooser and sets the account directly.
     */
    public AccountChoicerHelper accountChooser = null;
    /**
     * Does nothing when the allocation holder disables the chooser for these accounts. On the
     * first enabled call it builds the chooser, configures it, adds it to the container and syncs
     * the selection; later calls only resync.
     */
    public void refreshAccounts() {
        OrderRulesResponse rules = requireSubscription().getOrderRules();
        List accounts = rules.getAccountList();
        OrderRules defRules = rules.getRules();
        Account defAccount = defRules != null ? defRules.getAccount():null;

        AllocationDataHolder allocator = ControlRegistry.getInstance().getAllocationHolder();
        final ExpandableAllocationDisplayMode mode = ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT;

        if (allocator.isChooserEnabled(mode, accounts)) {
            if (accountChooser == null) {
                accountChooser = AccountChoicerHelper.create(
                        activityHost.getActivity(),
                        2131623965,
                        false, true, BaseUIUtil.getThemeColor(activityHost.getActivity(), 2130970103), true);

                AccountChoicerView spinner = accountChooser.getView();
                if (spinner == null) {
                    // The view's setup below depends on it, so a missing chooser view fails
                    // immediately with IllegalStateException.
                    throw new IllegalStateException("Account chooser view is null");
                }

                spinner.setAccountId(216L);
                spinner.setShowAll(false);
                spinner.setCollapsible(false);
                Account acc = requireSubscription().getAccount();
                // With no account on the subscription, one is chosen from the chooser accounts
                // built for the rules, the current account and the rules' default account (null
                // when the rules are missing).
                if (acc == null) {
                    acc = OrderSubscriptionLogic.chooseAccount(AllocationDataHolder.createChooserAccounts(216L, rules.getAccountList()), ControlRegistry.getInstance().getCurrentAccount(), defAccount, false, false, null);
                }

                spinner.setSelectedAccount(acc);
                spinner.setDisplayMode(mode);

                spinner.setAccounts(accounts);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout container = (LinearLayout)findView(2131432186);
                // The chooser is added to the same container that bind() uses for hiding the
                // keyboard, filling its width.
                container.addView(accountChooser.getContainer(), lp);

                // The listener is attached before the first sync; syncAccountChooser removes it
                // only around the reset to position 0.
                spinner.setOnItemSelectedListener(accountSelectedListener);
                syncAccountChooser();
            } else {

                syncAccountChooser();
            }
        }
    }

    /**
     * Requires an existing chooser. The view first resets to position 0 with the listener removed,
     * so the reset cannot overwrite the subscription's account. It then scans for the first item
     * equal to the account and selects it with the listener in place. For example, items [A, B, C]
     * with account B end at position 1. A null account leaves the selection as it was.
     */
    public final void syncAccountChooser() {
        AccountChoicerView spinner = accountChooser.getView();
        Account account = requireSubscription().getAccount();
        spinner.beginUpdate();
        if (account != null) {
            spinner.setOnItemSelectedListener(null);
            spinner.setSelected(false);
            spinner.setSelection(0, false);
            spinner.setOnItemSelectedListener(accountSelectedListener);

            int count = spinner.getCount();
            for (int i = 0; i < count; i++) {
                if (spinner.getItemAtPosition(i).equals(account)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
        spinner.endUpdate();
    }

    public final AdapterView.OnItemSelectedListener accountSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
            // Items may be Account objects or values whose string is an account name; a name that
            // resolves to no account is ignored. A found account is stored on the subscription,
            // the chooser view and the layout listener.
            AccountChoicerView spinner = accountChooser.getView();
            Object selectedObject = spinner.getItemAtPosition(i);
            Account account;
            if (selectedObject instanceof Account) {
                account = (Account) selectedObject;
            } else {
                account = AllocationDataHolder.getAccountByName(selectedObject.toString());
            }
            if (account != null) {
                requireSubscription().setAccount(account);
                spinner.setSelectedAccount(account);
                layoutListener.setAccount(account);
            }
        }

        @Override
        public void onNothingSelected(AdapterView adapterView) {

        }
    };

    public final void updateReport(boolean updateSubscription) {
        // A new config is built from the shared template each time, so the landscape-only column
        // is added to this report's config alone.
        ActionBarConfig con = new ActionBarConfig(sharedColumns);
        PersistentState storage = UserPersistentStorage.getStorageApi();
        if (storage != null && storage.isLandscape()) {
            con.addColumn(RowPredicate.INSTRUMENT_ONLY);
        }

        // With updateSubscription false, the config is built but never handed to the subscription.
        if (updateSubscription) requireSubscription().setReport(new RecordCallback(activityHost, con));
    }

    public boolean isPreviewMode() {
        return autoPriceMode;
    }

    /**
     * Refresh is disabled around the report swap, so a refresh() call made meanwhile does not
     * reach the engine; it is re-enabled afterwards, whatever its state was before.
     */
    public void setPreviewState(boolean b) {
        pricePanel.setSnapshotEnabled(b);
        requireSubscription().setRefreshEnabled(false);
        updateReport(true);
        requireSubscription().setRefreshEnabled(true);
    }

    public String getConidExchange() {
        return conidExchange;
    }

    public boolean isMarketOrder() {
        return getSelectedType().getValue() == OrderTypeToken.MARKET;
    }

    /**
     * Carries a button's tag. A null tag does nothing; any other value goes to the host's
     * startOnce.
     */
    public final class ButtonClickRunnable implements Runnable {

        public final Integer clickId;

        public ButtonClickRunnable(Integer id) {
            clickId = id;
        }

        @Override
        public void run() {
            Integer id = clickId;
            if (id != null) {
                activityHost.startOnce(id);
            }
        }
    }

    public final void showTitle(CharSequence title, char orderSide) {
        TextView view = titleView;
        if (view != null) {
            // The side text and a space are joined before the title, so a side 'B' title reads as
            // the side text followed by the title.
            view.setText(BaseUIUtil.toDisplayText(TextUtils.concat(BaseUIUtil.getSideText(orderSide) + " ", title)));
        }
    }

    /**
     * Runs only with an activity, and only on a phone or in portrait orientation. After the first
     * layout, if the details view is shorter than its parent, the scroll view grows by the gap,
     * capped at the dimension times ROW_HEIGHT_FACTOR. The listener then removes itself, so it
     * fires once.
     */
    public final void installLayoutListener() {
        final View detailsView = findView(2131427981);
        final View parent = findView(2131432199);
        boolean phone = activityHost.getActivity() != null ? BaseUIUtil.isPhone(activityHost.getActivity()) : false;
        if (activityHost.getActivity() != null && (phone || activityHost.getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT)) {

            detailsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (detailsView.getHeight() < parent.getHeight()) {
                        CenterScrollView scroll = (CenterScrollView) findView(2131430843);
                        ViewGroup.LayoutParams lp = scroll.getLayoutParams();
                        // Example: parent height 800, details 600 and scroll height 300 give a gap
                        // of 200 and a new height of 500, unless the cap is lower.
                        int h = parent.getHeight() - detailsView.getHeight();
                        lp.height = Math.min(lp.height + h, ResourceStrings.getDimension(2131165308) * OrderAdapter.ROW_HEIGHT_FACTOR);
                        scroll.refreshLayout();
                    }

                    detailsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    public void release() {
        layoutListener.stop();

        // The runner is only present when the session tracker was enabled, so it is stopped only
        // if non-null.
        LogicRunner tmp = logic;
        if (tmp != null) tmp.stop();
    }

    /**
     * Builds the order adapter from the subscription's price rule. The base price is turned into a
     * price string, normalized by the rules, and parsed back to a double; both forms go to the
     * adapter with the Intent's raw base price.
     */
    public void setupOrderTypeSpinnerPlaceholder() {
        OrderRulesResponse orderRules = requireSubscription().getOrderRules();
        PriceRule defaultRules = orderRules.getPriceRule();
        String orderPrice = normalizePriceFor(defaultRules);
        double price = defaultRules.parseNormalizedPrice(orderRules.normalizePrice(orderPrice)).doubleValue();
        orderAdapter = new OrderAdapter(activityHost.getActivity(), activityHost.getLayoutInflater(), defaultRules, basePrice, orderPrice,
                price, activityHost.getScale());
    }

    public void setupOrderTypeSpinner(Spinner typeSpinner) {
        OrderTypeItem[] types = new OrderTypeItem[] {new OrderTypeItem(OrderTypeToken.LIMIT), new OrderTypeItem(OrderTypeToken.MARKET)};
        typeSpinner.setAdapter(new ArrayAdapter<>(activityHost.getActivity(), getSpinnerLayoutId(), types));
        // Limit sits at position 0 and market at 1, so only a saved type that maps to MARKET
        // selects position 1 and every other value shows limit.
        int pos = OrderTypeToken.forValue(requireSubscription().getOrderState().getOrderTypeValue()) == OrderTypeToken.MARKET ? 1 : 0;
        typeSpinner.setSelection(pos, false);
    }

    /**
     * The rules from the Intent, set once in the constructor and only returned by getOrderRules.
     */
    public final OrderRulesResponse orderRules;

    public OrderRulesResponse getOrderRules() {
        return orderRules;
    }

    public PriceRule buildOrder() {
        // The subscription's price rule is marked forced in place and returned as is.
        PriceRule priceRule = requireSubscription().getOrderRules().getPriceRule();
        priceRule.setForced(true);
        return priceRule;
    }

    public Record getRecord() {
        return record;
    }

    /**
     * A negative base price on the subscription means none is set yet, so it is parsed from the
     * Intent's text and stored. If the value is still negative, the raw text is returned;
     * otherwise the rule formats it. Example: a stored -1 and text parsing to 12.5 store 12.5 and
     * return the rule's text for 12.5.
     */
    public String normalizePriceFor(PriceRule priceRule) {
        if (requireSubscription().getBasePrice() < 0) {
            requireSubscription().setBasePrice(priceRule.parsePrice(basePrice).doubleValue());
        }
        return requireSubscription().getBasePrice() >= 0 ? priceRule.createPrice(requireSubscription().getBasePrice()).toString():basePrice;
    }

    public void onRecordChanged(Record updatedRecord) {
        // All work is posted to the UI thread, because it touches views and the caller may be on
        // another thread.
        activityHost.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createPricePanel();
                int colorCode = BaseUIUtil.getColorCodeForRecord(updatedRecord, updatedRecord.getSymbol(), false);
                pricePanel.updateRecord(updatedRecord, colorCode);
                // Only supported order types trigger a subscription refresh; the price panel is
                // updated for every record.
                if (OrderTypes.isSupported(updatedRecord.getTypeCode())) {
                    requireSubscription().refresh();
                }
                String description = Contract.getDescription(updatedRecord);
                if (StringUtils.isNotEmpty(description)) {
                    showTitle(BaseUIUtil.createTitle(description, updatedRecord.getSymbol(), 0.5F), orderSide);
                }
                // The clarification request is only sent when the record carries non-empty text,
                // with an empty callback.
                String clarification = updatedRecord.getClarificationText();
                if (StringUtils.isNotEmpty(clarification)) {
                    ClarificationManager.getInstance().requestClarification(clarification, ContractClarificationOrigin.ORDER,
                            new ClarificationManager.Callback() {});
                }
            }
        });
    }

    public void releasePricePanel() {
        // Does nothing when no price panel was built.
        PricePanelViewModel panel = pricePanel;
        if (panel != null) {
            panel.release();
        }
    }

    /**
     * Adds a price-type label to the shared price panel. updateDialogButtonVisibility computes
     * priceVisibility, and the label only takes that value when applyBondReportState runs.
     */
    public static class PricePanel extends PricePanelViewModel {

        public int priceVisibility = View.GONE;
        public final TextView mPriceTypeTV;

        public PricePanel(Activity activity, View rootView, Contract contract, boolean autoAdvance) {
            super(activity, rootView, contract, autoAdvance);
            mPriceTypeTV = (TextView) rootView.findViewById(2131430833);
            BaseUIUtil.setContentDescriptionByMode(mPriceTypeTV, null, "PRICE_TYPE_S");
        }

        @Override
        public void applyBondReportState(boolean show) {
            mPriceTypeTV.setVisibility(priceVisibility);
        }

        @Override
        public void updateDialogButtonVisibility(Record rec) {
            super.updateDialogButtonVisibility(rec);

            // Outside live mode, the label gets the colour code's description and is visible only
            // for special types; in live mode it is hidden.
            if (!live) {
                final int colorCode = BaseUIUtil.getColorCodeForRecord(rec, rec.getSymbol(), false);
                priceVisibility = BaseUIUtil.isSpecialType(colorCode)  ? View.VISIBLE : View.GONE;

                String type = BaseUIUtil.getDescriptionRes(colorCode, false);
                mPriceTypeTV.setText(type);
            } else {
                priceVisibility = View.GONE;
            }
        }

        @Override
        public void setDialogButtonVisible(boolean dialogButtonVisible) {
            super.setDialogButtonVisible(dialogButtonVisible);
            // The label opens the dialog only while the dialog button is visible; otherwise its
            // click listener is removed.
            mPriceTypeTV.setOnClickListener(dialogButtonVisible ? showDialogListener : null);
        }

        public void resetPriceType() {
            // In live mode an immediate refresh is queued; the label text is cleared in both
            // modes.
            if (live) {
                delayedRunner.post(0L, refreshRunnable);
            }
            mPriceTypeTV.setText("");
        }
    }
}
