/*
 * Holds and coordinates the field editors of an order-entry ticket. The constructor builds a set
 * of editors bound to views and registers them with the base holder through add(). Every editor
 * reports edits through one shared listener, changeCallback. While that listener is enabled, each
 * edit reaches handleEditorChange, which refreshes the summary, keeps quantity and amount in step
 * through editorLinker, may toggle overnight hours and redraws the rows. An EditorSheet.Host built
 * by createEditorHost gives the bottom-sheet editor dialog access to the same editors. When rules
 * arrive, applyRules restores any saved state and shows the form; applyOrderState loads an order
 * into the editors, and buildOrderRecordWith and createParcelable read the editors back into a
 * request or a parcel.
 */
package app.orderentry.impact;

import account.Account;

import app.contract.ConidExchange;
import app.contract.SecurityType;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import atws.activity.base.BaseActivity;
import atws.shared.account.AccountSelectionCallback;
import atws.shared.account.ExpandableAllocationDisplayMode;
import atws.shared.account.oe2.Oe2AccountBottomSheetDialogFragment;
import atws.shared.activity.orders.BaseOrderEntryDataHolder;
import atws.shared.activity.orders.CryptoDisplayRule;
import atws.shared.activity.orders.OrderDataParcelable;
import atws.shared.activity.orders.OrderEntryActivity;
import atws.shared.activity.orders.OrderEntryContext;
import atws.shared.activity.orders.OrderEntryHost;
import atws.shared.activity.orders.OrderEntryFieldBase2;
import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.activity.orders.OrderEntryViewModel;
import atws.shared.activity.orders.OrderParamValueHolder;
import atws.shared.activity.orders.OrderRulesHelper;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.activity.orders.oe2.EditorSheet;
import atws.shared.activity.orders.oe2.MarketHours;
import atws.shared.activity.orders.oe2.Oe2EditorBottomSheetDialog;
import atws.shared.activity.orders.oe2.Oe2EditorType;
import atws.shared.activity.orders.oe2.Oe2OrderType;
import atws.shared.app.AppAccountManager;
import atws.shared.ui.component.OrderSliderWidget;
import atws.shared.ui.component.TwsSlider;
import atws.shared.util.BaseUIUtil;

import control.LastPriceInfo;
import control.PriceRule;
import control.OrderEntryTelemetryManager;
import control.OrderSide;
import control.Record;
import control.ControlRegistry;

import orders.OrderDialogUtils;

import editor.EditorRequest;
import editor.EditorValueSource;
import orderbase.OrderDataHolder;
import orderbase.OrderEditorView;
import orderbase.OrderEntryDataHost;

import app.order.editor.AccountField;
import app.order.editor.AbstractPriceField;
import app.order.editor.AdjustedLimitPriceEditor;
import app.order.editor.AmountField;
import app.order.editor.ImpactOrderTypeField;
import app.order.editor.ImpactTimeInForceEditor;
import app.order.editor.LimitPriceField;
import app.order.editor.MarketHoursEditor;
import fields.NoticeParamItem;
import app.order.editor.OrderDisclaimerItem;
import app.order.editor.ImpactOrderParamQty;
import app.order.editor.PairParamItem;
import app.order.editor.QuantityAmountSync;
import app.order.editor.SideParamItem;
import fields.StatusParamItem;
import app.order.editor.StopPriceEditor;
import app.order.editor.SupplementalEditor;
import app.order.editor.TextParamItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import common.ILogger;
import utils.TaggedLogger;

import messages.InvalidDataException;

import orders.Order;
import orders.OrderAvailability;
import orders.OrderDestination;
import orders.OrderParamValue;
import orders.OrderRequest;
import orders.OrderRules;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderTypeToken;
import orders.TimeInForce;

import org.json.JSONObject;

import resources.ResourceStrings;

import common.StringUtils;

import utils.Logger;
import utils.NumberUtils;
import utils.OptionalValue;

/**
 * Besides extending the base holder, it is the OrderEntryDataHost the editors are built with, so
 * they call back here for side, rules, record and mode. The collection filled by add() and emptied
 * by remove() is what validateFields, clearAllEditors, updateEditorVisibility and hasLockedFields
 * iterate.
 */
public class ImpactOrderEntryDataHolder
        extends BaseOrderEntryDataHolder
        implements OrderEntryDataHost {

    @Override
    public boolean canSwitchToAmount() {
        // Throughout this class isDirty() is read as the amount-mode flag, as in
        // refreshQuantityFocus and buildRulesJson. So switching to amount is offered only while
        // the ticket is still in quantity mode and the rules allow a percent quantity for the
        // current account, order type and security type.
        return isQuantityAllowed() && !isDirty();
    }

    /**
     * The single listener instance behind changeCallback is handed to every editor builder that
     * sets a listener. Its enabled flag is turned on and off only through setActive, so edits made
     * before the ticket is activated are dropped rather than processed.
     */
    private final class ManagedOrderChangeCallback
            extends OrderEntryFieldBase2.FlaggedValueListener {
        @Override
        public void onValueChanged(Object source, Object newValue) {
            // While disabled, each change is logged as a warning with its source and value and
            // then discarded; nothing is queued for later.
            if (!isEnabled()) {
                Logger.logWarning(
                        "ImpactOrderEntryDataHolder.ManagedOrderChangeCallback ignored " + source + "|value" + newValue,
                        true
                );
                return;
            }
            // Routes the change to the shared handler, which tells the editors apart by comparing
            // source with each editor field.
            handleEditorChange(source, newValue);
        }
    }


    /**
     * Field initializers such as changeCallback and accountListener run right after super(holder)
     * returns, so they are already non-null when the builders below receive them. Colors load
     * first because the editors read them through the icon and color getters. The limit price
     * editor is created by ensureLimitPriceEditor rather than inline, because the holder may later
     * swap it for a different kind.
     */
    public ImpactOrderEntryDataHolder(ImpactOrderWrapper holder) {
        super(holder);
        // Kept as the concrete wrapper type, so the view-specific calls below (colors, context
        // key, find by id) need no casts.
        orderEntryView = holder;
        Activity ctx = orderEntryView.getActivity();
        cryptoEnabled = orderEntryView.isCryptoEnabled();
        overnightTradingEnabled = orderEntryView.isOvernightTradingEnabled();
        contextKey = orderEntryView.getContextKey();
        loadColors();
        accountEditor = new AccountField(this, new OrderEntryViewBuilder()
                .withView(orderEntryView.findViewById(2131429649))
                .withActivity(ctx)
                .withListener(changeCallback)
                .withLayout(2131427486)
                .withTitle(2131427642)
                .withLabel(2131427463)
        );
        orderTypeEditor = new ImpactOrderTypeField(this, new OrderEntryViewBuilder()
                .withView(orderEntryView.findViewById(2131430507))
                .withActivity(orderEntryView.getActivity())
                .withListener(changeCallback)
                .withLayout(2131427497)
                .withLabel(2131427545)
                .withTitle(2131427500)
        );
        tifEditor = new ImpactTimeInForceEditor(this, new OrderEntryViewBuilder()
                .withView(orderEntryView.findViewById(2131427430))
                .withActivity(orderEntryView.getActivity())
                .withListener(changeCallback)
                .withLayout(2131427503)
                .withLabel(2131427561)
                .withTitle(2131427504)
        );
        marketHoursEditor = new MarketHoursEditor(this, new OrderEntryViewBuilder()
                .withView(orderEntryView.findViewById(2131427418))
                .withActivity(orderEntryView.getActivity())
                .withListener(changeCallback)
                .withLayout(2131427495)
                .withLabel(2131427544)
                .withTitle(2131427496)
        );
        amountEditor = new AmountField(this, new OrderEntryViewBuilder()
                .withView(orderEntryView.findViewById(2131427411))
                .withActivity(orderEntryView.getActivity())
                .withListener(changeCallback)
                .withInput(2131427337)
                .withLabel(2131427539)
                .withHint(2131427339)
                .withError(2131427338)
        );
        // The quantity editor is an anonymous subclass so that every refresh can also show a
        // disclaimer sheet when one is needed.
        quantityEditor = new ImpactOrderParamQty(this, new OrderEntryViewBuilder()
                .withView(orderEntryView.findViewById(2131427424))
                .withActivity(orderEntryView.getActivity())
                .withListener(changeCallback)
                .withInput(2131427458)
                .withLabel(2131427548)
                .withHint(2131427462)
                .withError(2131427461)
        ) {
            @Override
            public void refresh() {
                // The base refresh runs first; the disclaimer check only adds a sheet on top of
                // it.
                super.refresh();

                Activity activity = ImpactOrderEntryDataHolder.this.getEntryHost().getHostActivity();
                // The sheet needs a support fragment manager, so a host that is not a
                // FragmentActivity silently skips the disclaimer.
                if (needsDisclaimer() && activity instanceof FragmentActivity) {
                    FragmentActivity hostActivity = ((FragmentActivity) activity);
                    OrderEditorView maxWidthField = getDelegate();

                    // Only a delegate that is an OrderDisclaimerItem can show the sheet; any other
                    // delegate type leaves refresh unchanged.
                    if (maxWidthField instanceof OrderDisclaimerItem) {
                        OrderDisclaimerItem item = (OrderDisclaimerItem) maxWidthField;
                        item.showDisclaimerSheet(
                                hostActivity.getSupportFragmentManager(),
                                ResourceStrings.getString(2132085342),
                                Html.fromHtml(
                                        ResourceStrings.getString(2132085343),
                                        Html.FROM_HTML_MODE_LEGACY
                                )
                        );
                    }
                }
            }
        };
        // Quantity touches are reported to telemetry as the Size input.
        quantityEditor.setTouchListener(this::reportQuantityTouch);
        // On this first call limitPriceEditor is still null, so a new editor is built. It is not
        // added to the collection here, because ensureLimitPriceEditor only swaps editors when one
        // already exists; the add(limitPriceEditor) further down registers it.
        ensureLimitPriceEditor();
        // syncEditor creates and registers the alternate editor itself when the order type is
        // allowed, so it is not among the explicit add() calls below.
        refreshAlternateEditor();
        stopPriceEditor = new StopPriceEditor(this, new OrderEntryViewBuilder()
                .withView(orderEntryView.findViewById(2131427429))
                .withActivity(orderEntryView.getActivity())
                .withListener(changeCallback)
                .withInput(2131427519)
                .withLabel(2131427560)
                .withHint(2131427522)
                .withError(2131427521)
        );
        contractEditor = new PairParamItem(this, new OrderEntryViewBuilder()
                .withView(orderEntryView.findViewById(2131430535))
                .withActivity(orderEntryView.getActivity())
                .withLabel(2131430753), orderEntryView
        );
        // Follows the same rule as the alternate editor, with isCompact (read-only) deciding
        // whether the auxiliary editor exists.
        refreshAuxiliaryEditor();
        add(accountEditor);
        add(orderTypeEditor);
        add(tifEditor);
        add(marketHoursEditor);
        add(amountEditor);
        add(quantityEditor);
        add(limitPriceEditor);
        add(stopPriceEditor);
        add(contractEditor);
        if (auxiliaryEditor != null) {
            add(auxiliaryEditor);
        }
        // The status, notice and supplemental rows get no listener, so they never report into
        // handleEditorChange.
        add(new StatusParamItem(
                this, new OrderEntryViewBuilder()
                .withView(orderEntryView.findViewById(2131430558))
                .withActivity(ctx)
        ));
        add(new NoticeParamItem(
                this, new OrderEntryViewBuilder()
                .withView(orderEntryView.findViewById(2131430541))
                .withActivity(ctx)
        ));
        add(new SupplementalEditor(this, new OrderEntryViewBuilder()
                .withView(orderEntryView.findViewById(2131430561))
                .withActivity(ctx)
        ));
        // The host is created after every editor exists, although its methods read the editor
        // fields lazily on each call.
        editorHost = createEditorHost();
        if (ctx instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) ctx;
            FragmentManager manager = fragmentActivity.getSupportFragmentManager();
            // This tag is the one refreshEditorDialog and showOrderParameterEditorDialogIfNotShown
            // look up, so all three must stay in step.
            String ORDER_ENTRY_EDITOR_BOTTOM_SHEET_FRAGMENT_TAG = "OrderEntryEditorBottomSheetDialog";
            Fragment existing = manager.findFragmentByTag(ORDER_ENTRY_EDITOR_BOTTOM_SHEET_FRAGMENT_TAG);
            // This holder passes its editorHost only to sheets it creates itself. A sheet already
            // registered under the tag, for example one restored with the activity, is therefore
            // dismissed rather than reused.
            if (existing instanceof Oe2EditorBottomSheetDialog) {
                ((Oe2EditorBottomSheetDialog) existing).dismiss();
            }
            // Points an existing account sheet at this holder's accountListener, so account
            // choices land in this ticket's account editor.
            Oe2AccountBottomSheetDialogFragment.Opener.updateHolder(manager, accountListener);
        }
        // Built last because it needs the quantity, amount and order-type editors.
        // handleEditorChange, applyOrderState and resyncEditors all drive it.
        editorLinker = new QuantityAmountSync(quantityEditor, amountEditor, orderTypeEditor, this);
    }

    /**
     * Runs when quantity focus or quantity mode changes. The overridden setControllerEnabled also
     * refreshes both quantity editors and may show the amount notice, so both editors are marked
     * loaded only after that.
     */
    private void refreshQuantityFocus(final boolean isFocus) {
        setControllerEnabled(isFocus);
        // Reads the mode after setControllerEnabled, so it reflects the state that call may have
        // changed.
        final boolean amountMode = isDirty();
        quantityEditor.setAmountMode(amountMode);
        quantityEditor.setLoaded(true);
        amountEditor.setLoaded(true);
        // Assumes the quantity delegate's edit text is an EditText; the cast throws otherwise.
        final EditText editable = (EditText) quantityEditor.getDelegate().getEditText();
        // Selecting all text only when the field holds focus lets a focused user overwrite the
        // value in one go, without moving focus elsewhere.
        if (editable.hasFocus()) {
            editable.selectAll();
        }
    }

    public final AccountField accountEditor;
    public final ImpactOrderTypeField orderTypeEditor;
    public final ImpactTimeInForceEditor tifEditor;
    public final MarketHoursEditor marketHoursEditor;
    public final AmountField amountEditor;
    public final ImpactOrderParamQty quantityEditor;
    /**
     * Null whenever the order type is not allowed; refreshAlternateEditor creates or drops it.
     */
    public SideParamItem alternateEditor;
    /**
     * Not final, because ensureLimitPriceEditor replaces it with an AdjustedLimitPriceEditor once
     * the order type is allowed.
     */
    public LimitPriceField limitPriceEditor;
    public final StopPriceEditor stopPriceEditor;
    public final PairParamItem contractEditor;
    public final QuantityAmountSync editorLinker;
    /**
     * Exists only while the ticket is compact (read-only); refreshAuxiliaryEditor keeps it in
     * step.
     */
    public TextParamItem auxiliaryEditor;
    public final EditorSheet.Host editorHost;
    /**
     * Set by applyOrderState whenever the applied order is an ActiveOrder; hasMenu and
     * getActiveOrder read it.
     */
    public Order.ActiveOrder activeOrder;

    public final ImpactOrderWrapper orderEntryView;
    public final ILogger logger = new TaggedLogger("ImpactOrderEntryDataHolder");
    /**
     * Set by refreshSummary to whether the last summary text was non-empty; refreshEditors skips
     * recomputing the summary while it is true.
     */
    public final AtomicBoolean orderInvalid = new AtomicBoolean(false);
    public final OrderEntryFieldBase2.ValueChangeListener changeCallback = new ManagedOrderChangeCallback();
    /**
     * Volatile because it is written by refreshSummary and publishSummary and read through the
     * editor host's getOrderSummaryText.
     */
    public volatile String orderSummary;
    /**
     * The four colors are filled by loadColors; accent equals highlight and hint equals error
     * after it runs.
     */
    public int accentColor;
    public int hintColor;
    public int highlightColor;
    public int errorColor;
    public final boolean cryptoEnabled;
    public final boolean overnightTradingEnabled;
    public final String contextKey;

    /**
     * True only when the ticket is not confirmed and the field id is listed in the editors list; a
     * null list gives false. refreshDisplay negates it, so a field listed among the order items is
     * disabled until confirmation. For example, with items [quantity id] and confirmed false the
     * quantity field is disabled.
     */
    public final boolean isQuantityEditable2(List editors, Integer field, boolean confirmed) {
        return !confirmed && editors != null && editors.contains(field);
    }

    /**
     * Delegates the whole decision to OrderUtils with the current rules, account, order type and
     * security type; a change in any of them can change the answer.
     */
    private boolean isQuantityAllowed() {
        return OrderUtils.isPercentQuantityAllowed(
                getRulesResponse(),
                getAccount(),
                getOrderTypeItem(),
                getSecurityType()
        );
    }

    @Override
    public String getContextKey() {
        return contextKey;
    }

    public void setQuantity(double p_quantity) {
        // Writes to whichever editor getActiveQuantityEditor picks, so in crypto amount mode the
        // number lands in the amount editor.
        getActiveQuantityEditor().setHolder(new OrderParamValueHolder(p_quantity));
    }

    /**
     * Shared with the account sheet through updateHolder and showAccountSheet, so a choice made in
     * either sheet arrives here.
     */
    public final AccountSelectionCallback accountListener = new AccountSelectionCallback() {
        @Override
        public void onClear() {
        }

        @Override
        public void onAccountSelected(Account account) {
            // The editor always takes the selection, even a null or placeholder account.
            accountEditor.setValue(new OrderParamValueHolder(account));
            // Only a real, non-placeholder account is pushed to the view, so a placeholder never
            // replaces the view's account.
            if (account != null && !Account.isPlaceholder(account)) {
                orderEntryView.setAccount(account);
            }
        }

        @Override
        public List getAccountList() {
            // The sheet's choices are the account ids in the current rules response.
            return OrderUtils.getAccountIds(getRulesResponse());
        }
    };

    @Override
    public void openEditorSheet(final Oe2EditorType type) {
        // Requires the activity to be a FragmentActivity; the cast throws otherwise.
        FragmentActivity activity = (FragmentActivity) orderEntryView.getActivity();
        Oe2EditorBottomSheetDialog.setSpinnerSelection(activity, type);
    }

    public void setTifValue(OrderDestination tif) {
        // Then clears the host's preview errors, so errors computed for the previous TIF are no
        // longer shown.
        tifEditor.setValue(new OrderParamValueHolder(tif));
        getEntryHost().clearPreviewErrors();
    }

    @Override
    public Record getRecord() {
        return orderEntryView.getRecord();
    }

    @Override
    public OrderRules getOrderRules() {
        return getRulesValues();
    }

    @Override
    public char getSide() {
        return getSideCode();
    }

    @Override
    public SecurityType getSecurityType() {
        return getAccountData();
    }

    @Override
    public boolean isModifying() {
        return isModifyMode();
    }

    /** A placed order's status shows its side and contract as rows of their own. */
    @Override
    public boolean isCompact() {
        // Since isReadOnly means the ticket is confirmed, the compact layout applies only after
        // confirmation.
        return isReadOnly();
    }

    /** A hidden field's editor is left out of the editor sheet. */
    @Override
    public void setFieldVisible(boolean visible, Oe2EditorType type) {
        setEditorEnabled(visible, type);
    }

    @Override
    public boolean isAccountLocked() {
        return isModifyMode();
    }

    @Override
    public boolean isLimitPriceMandatory() {
        // A stop-limit order needs a limit price as well as a stop price, so both order types
        // count.
        return isLimitOrder() || isStopLimitOrder();
    }

    @Override
    public boolean isLimitPriceShown() {
        // False before the limit editor exists as well as while it is hidden.
        return limitPriceEditor != null && limitPriceEditor.isVisible();
    }

    @Override
    public Record getCurrentRecord() {
        return orderEntryView.getContractRecord();
    }

    @Override
    public boolean isOvernightTradingEnabled() {
        return overnightTradingEnabled;
    }

    @Override
    public boolean isCryptoEnabled() {
        return cryptoEnabled;
    }

    @Override
    public boolean hasLimitPrice() {
        // Reads the order-type editor directly. Only the LIMIT token counts, so a stop-limit order
        // gives false here; hasStopPrice covers it.
        OrderParamValueHolder holder = (OrderParamValueHolder) orderTypeEditor.getCurrentValue();
        OrderAvailability availability = holder != null ? (OrderAvailability) holder.getValue() : null;
        return availability != null && StringUtils.isEqual(availability.getToken(), OrderTypeToken.LIMIT);
    }

    @Override
    public boolean hasStopPrice() {
        OrderParamValueHolder holder = (OrderParamValueHolder) orderTypeEditor.getCurrentValue();
        OrderAvailability availability = holder != null ? (OrderAvailability) holder.getValue() : null;
        // True only for STOP_LIMIT, so createParcelable stores a stop price only for that order
        // type.
        return availability != null && StringUtils.isEqual(availability.getToken(), OrderTypeToken.STOP_LIMIT);
    }

    @Override
    public boolean isLimitOrder() {
        final OrderAvailability orderItem = getOrderTypeItem();
        return orderItem != null && StringUtils.isEqual(orderItem.getToken(), OrderTypeToken.LIMIT);
    }

    /**
     * The slider text is one of four strings: the modify string when isDataRequired is true, the
     * crypto string for a crypto record with crypto enabled, and otherwise a buy or a sell string.
     * Outside modify mode the completed and accessibility texts use one fixed string; in modify
     * mode both repeat the slider text. For example, a sell of a stock in a new order shows the
     * sell text and the shared completed text.
     */
    public void configureSlider(final TwsSlider slider) {
        // Only 'B' counts as buy; any other side code takes the sell text.
        final boolean buy = 'B' == getEntryHost().getSideCode();
        final boolean modifyMode = isDataRequired();
        final Record record = getCurrentRecord();
        int sliderText;
        if (modifyMode) {
            sliderText = 2132085430;
        } else if (cryptoEnabled && record != null && OrderUtils.isCryptoRecord(record)) {
            sliderText = 2132085874;
        } else {
            if (buy) {
                sliderText = 2132085866;
            } else {
                sliderText = 2132085870;
            }
        }
        final String text = ResourceStrings.getString(sliderText);
        slider.setSliderText(text);
        int s2 = (!modifyMode) ? 2132085958 : sliderText;
        final String text2 = ResourceStrings.getString(s2);
        slider.setCompletedText(text2);
        slider.setAccessibilityText(text2);
        applySliderStyle(slider);
    }

    /**
     * Acts only when the requested state differs from the host's current one (the XOR). For
     * example, with overnight off and enable true it proceeds, and with overnight on and enable
     * true it does nothing. It asks through dialog 0xC8 when validateFields passes and that dialog
     * is not suppressed; otherwise it sets overnight directly.
     */
    public void requestOvernightToggle(boolean enable, OrderDestination rollback) {
        if (isOvernightEnabled() ^ enable) {
            if (validateFields(false, false, true, true) && !OrderDialogUtils.isSuppressed(0xC8)) {
                final Bundle args = new Bundle();
                args.putBoolean("atws.act.order.overnight_trading_enable_or_disable", enable);
                if (rollback != null) {
                    // The rollback TIF lets the dialog restore the earlier time in force if the
                    // user declines; it is only sent when the caller gave one.
                    args.putSerializable("atws.act.order.overnight_trading.rollback.tif", rollback);
                }
                getEntryHost().getActivity().showDialog(0xC8, args);
            } else {
                getEntryHost().setOvernight(enable);
            }
        }
    }

    @Override
    public void refreshEditorDialog() {
        // Requires a BaseActivity; clears the editor of a sheet found under the shared tag, and
        // does nothing when none is shown.
        Fragment maxWidthBottomSheetDialog = ((BaseActivity) orderEntryView.getActivity()).getSupportFragmentManager()
                .findFragmentByTag("OrderEntryEditorBottomSheetDialog");
        if (maxWidthBottomSheetDialog instanceof Oe2EditorBottomSheetDialog) {
            ((Oe2EditorBottomSheetDialog) maxWidthBottomSheetDialog).clearEditor();
        }
    }

    @Override
    public CryptoDisplayRule getCryptoDisplayRule() {
        final OrderAvailability orderItem;
        // Null for non-crypto contracts and when no order type is chosen; otherwise the rule is
        // looked up by order-type token and side code.
        return SecurityType.isCrypto(getSecurityType()) ? (orderItem = getOrderTypeItem()) == null ? null : CryptoDisplayRule.getByOrderTypeAndSide(orderItem.getToken(), getSideCode()) : null;
    }

    public final void refreshAuxiliaryEditor() {
        // Uses the common add/update/remove helper. The result must be assigned back, because
        // syncEditor returns null when it removes the editor.
        auxiliaryEditor = (TextParamItem) this.syncEditor(
                auxiliaryEditor,
                this::isCompact,
                this::createAuxiliaryEditor,
                (Consumer<TextParamItem>) this::initAuxiliaryEditor
        );
    }

    public final void refreshAlternateEditor() {
        alternateEditor = (SideParamItem) this.syncEditor(
                alternateEditor,
                () -> isOrderTypeAllowed(),
                () -> createAlternateEditor(),
                (Consumer<SideParamItem>) this::initAlternateEditor
        );
    }

    /**
     * Only crypto contracts follow a display rule. When the rule's amount mode differs from the
     * current mode (isDirty), the controller is switched, which also refreshes both quantity
     * editors.
     */
    public void refreshCryptoRule() {
        if (SecurityType.isCrypto(getSecurityType())) {
            CryptoDisplayRule rule = getCryptoDisplayRule();
            if (rule != null && isDirty() != rule.isAmountMode()) {
                setControllerEnabled(rule.isAmountMode());
            }
        }
    }

    @Override
    public OrderRequest buildOrderRecord(String accountMask) {
        OrderRequest request = null;
        try {
            // Builds a non-normalized request without the contract id in the order. Any exception,
            // including a failed cast on an editor value, is swallowed, so callers such as
            // refreshSummary must accept a null request.
            request = buildOrderRecordWith(accountMask, null, null, Boolean.FALSE, null, false, false);
        } catch (Exception ignored) {
        }
        return request;
    }

    public OrderRequest buildOrderRecordSimple(
            String accountText,
            Long whatIfTill,
            String comboTifInfo,
            Boolean accountHint,
            String childTifInfo
    ) throws InvalidDataException {
        // The strict variant: normalized, with the contract id in the order, and
        // InvalidDataException reaches the caller.
        return buildOrderRecordWith(accountText, whatIfTill, comboTifInfo, accountHint, childTifInfo, true, true);
    }

    public OrderRequest buildOrderRecordWith(
            String accountText,
            Long whatIfTill,
            String comboTifInfo,
            Boolean accountHint,
            String childTifInfo,
            boolean normalized,
            boolean contractIdInOrder
    ) throws InvalidDataException {
        // Each editor must hold a value holder here; a missing one throws from the cast chain,
        // which only buildOrderRecord swallows.
        OrderAvailability orderType = (OrderAvailability) ((OrderParamValueHolder) orderTypeEditor.getCurrentValue()).getValue();
        OrderDestination tif = (OrderDestination) ((OrderParamValueHolder) tifEditor.getCurrentValue()).getValue();
        Account account = accountEditor != null ? (Account) ((OrderParamValueHolder) accountEditor.getCurrentValue()).getValue() : null;
        LastPriceInfo lastPriceInfo = (LastPriceInfo) ((OrderParamValueHolder) limitPriceEditor.getCurrentValue()).getValue();
        LastPriceInfo stopLastPriceInfo = (LastPriceInfo) ((OrderParamValueHolder) stopPriceEditor.getCurrentValue()).getValue();
        // The overnight flag needs all three: an overnight-eligible order type, a visible
        // market-hours editor and an overnight selection. A hidden market-hours editor sends
        // regular hours even if overnight was once picked.
        boolean r3 = orderType.isOvernightEligible() && marketHoursEditor.isVisible() && marketHoursEditor.isOvernightSelected();
        OrderRequest request =
                OrderHelper.INSTANCE
                        .buildOrder(accountText, whatIfTill, comboTifInfo, accountHint, childTifInfo,
                                normalized, contractIdInOrder,
                                orderType,
                                tif,
                                account,
                                lastPriceInfo,
                                stopLastPriceInfo,
                                r3,
                                getSideCode(),
                                getDefaultValue(),
                                isDirty());
        // The origin is taken from the host on every build, not stored in this holder.
        request.setOrderOrigin(getEntryHost().getOrderOrigin());
        return request;
    }

    @Override
    public boolean isOvernightEnabled() {
        return getEntryHost().isOvernightEnabled();
    }

    /**
     * Builds a new limit editor when none exists yet, or when the order type is allowed and the
     * current one is not an AdjustedLimitPriceEditor. An adjusted editor is kept even after the
     * order type stops being allowed. Each rebuild first resets the host's form.
     */
    public final void ensureLimitPriceEditor() {
        OrderEntryActivity screen = getEntryHost();
        boolean validLimit = isOrderTypeAllowed();
        if (limitPriceEditor == null
                || (validLimit && !(limitPriceEditor instanceof AdjustedLimitPriceEditor))
        ) {
            screen.resetForm();
            OrderEntryViewBuilder builder = new OrderEntryViewBuilder();
            configureEditorBuilder(builder);
            LimitPriceField newEditor;
            if (validLimit) {
                // The adjusted editor needs an entry context built from the screen and this
                // holder.
                OrderEntryContext entryContext = OrderEntryContext.create(screen, this);
                newEditor = new AdjustedLimitPriceEditor(this, builder, entryContext);
            } else {
                newEditor = new LimitPriceField(this, builder);
            }
            // Limit editor touches are reported to telemetry as the Limit input.
            newEditor.setTouchListener(this::reportEditorTouch);
            // A swap replaces the old editor in the collection; on the first build nothing is
            // registered here, because the constructor adds it.
            if (limitPriceEditor != null) {
                remove(limitPriceEditor);
                add(newEditor);
            }
            limitPriceEditor = newEditor;
        }
    }

    @Override
    public boolean isAlgoAvailable() {
        final OrderAvailability orderItem = getOrderTypeItem();
        // True when no order type is chosen yet, and otherwise only for market orders.
        return orderItem == null || OrderTypeToken.MARKET.equals(orderItem.getToken());
    }

    @Override
    public boolean isStopLimitOrder() {
        final OrderAvailability orderItem = getOrderTypeItem();
        return orderItem != null && StringUtils.isEqual(orderItem.getToken(), OrderTypeToken.STOP_LIMIT);
    }

    @Override
    public void refreshDisplay() {
        // Enables or disables each editor. Quantity, amount and limit stay enabled only when rows
        // are recreated and their id is not listed among the order items. TIF stays enabled unless
        // rows are kept and its selection is invalid. Market hours follow recreation or simple
        // mode. Order type and stop follow recreation alone. updateEditorVisibility can then
        // disable more.
        List items = getOrderItems();
        boolean confirmed = getEntryHost().isConfirmed();
        boolean recreate = shouldRecreateRows();
        quantityEditor.setFieldEnabled(recreate && !isQuantityEditable2(items, quantityEditor.getFieldId(), confirmed));
        amountEditor.setFieldEnabled(recreate && !isQuantityEditable2(items, amountEditor.getFieldId(), confirmed));
        tifEditor.setFieldEnabled(recreate || !tifEditor.isSelectionInvalid());
        marketHoursEditor.setFieldEnabled(recreate || isSimpleMode());
        orderTypeEditor.setFieldEnabled(recreate);
        limitPriceEditor.setFieldEnabled(recreate && !isQuantityEditable2(items, limitPriceEditor.getFieldId(), confirmed));
        stopPriceEditor.setFieldEnabled(recreate);
        updateEditorVisibility();
    }

    @Override
    public JSONObject buildRulesJson(final OrderRulesType rulesType, boolean isOpenOrder) {
        final OrderAvailability orderItem = getOrderTypeItem();
        // Rules are requested only for an allowed order type; otherwise it logs and returns null,
        // so callers must handle a null JSON.
        if (!orderTypeEditor.isAllowedHolder(new OrderParamValueHolder(orderItem))) {
            Logger.logError("Cannot request order rules as the order type is invalid");
            return null;
        }

        // The number always comes from the quantity editor. isDirty decides whether it is sent as
        // the quantity or as the order amount. For example, a value of 5.0 with isDirty false
        // gives qty 5.0 and orderAmount null; with isDirty true the two swap.
        Object amount = getValidValue(quantityEditor);
        boolean orderAmountMode = isDirty();
        Object qty = !orderAmountMode ? amount : null;
        Object orderAmount = orderAmountMode ? amount : null;

        // Overnight is requested only while the market-hours editor is visible and set to
        // overnight.
        boolean overnight =
                marketHoursEditor.isVisible() && marketHoursEditor.isOvernightSelected();
        return OrderRules.create(
                getRules(),
                rulesType,
                isOpenOrder,
                qty,
                orderAmount,
                null,
                orderItem.getToken().getCode(),
                getValidValue(limitPriceEditor),
                getValidValue(stopPriceEditor),
                null,
                null,
                null,
                tifEditor.hasValidValue() ? ((OrderDestination) ((OrderParamValueHolder) tifEditor.getCurrentValue()).getValue()).getTimeInForce().getCode() : null,
                overnight,
                null,
                null,
                null,
                null
        ).json;
    }

    public final Object getValidValue(OrderDataHolder holder) {
        // Yields null when the holder reports no valid value, so invalid input is left out of
        // requests rather than sent.
        return holder.hasValidValue() ? ((OrderParamValueHolder) holder.getCurrentValue()).getValue() : null;
    }

    /**
     * Fills the builder shared by both kinds of limit editor, so a swap in ensureLimitPriceEditor
     * keeps the same view, listener and resources.
     */
    public final void configureEditorBuilder(OrderEntryViewBuilder builder) {
        OrderEntryActivity activity = getEntryHost();
        builder
                .withView(activity.findViewById(2131427415))
                .withActivity(activity.getActivity())
                .withListener(changeCallback)
                .withInput(2131427436)
                .withLabel(2131427543)
                .withHint(2131427440)
                .withError(2131427439)
        ;
    }

    public final EditorSheet.Host createEditorHost() {
        // Each method reads the holder's editor fields on every call, so after
        // ensureLimitPriceEditor swaps the limit editor the sheet sees the new one.
        return new EditorSheet.Host() {
            // Remembers the editor opened last, so openEditor can deactivate it and
            // clearCurrentFocus can drop its focus.
            public OrderDataHolder currentEditor;

            @Override
            public boolean isEditorEnabled() {
                return true;
            }

            @Override
            public EditorValueSource getAmountSource() {
                return quantityEditor.getDelegate().getValueSource();
            }

            @Override
            public EditorValueSource getLimitPriceSource() {
                return limitPriceEditor.getDelegate().getValueSource();
            }

            @Override
            public String getHeaderText() {
                return orderEntryView.getHeaderText();
            }

            @Override
            public OrderSliderWidget getQuantitySlider() {
                return quantityEditor.getSliderWidget();
            }

            @Override
            public boolean isSupportsZero() {
                return quantityEditor.isSupportsZero();
            }

            @Override
            public void clearFocusAndRefresh() {
                clearCurrentFocus();
                orderEntryView.refreshPreviewFields();
            }

            @Override
            public OrderSide getOrderSide() {
                return OrderSide.fromCode(getSideCode());
            }

            @Override
            public void openEditor(Oe2EditorType editorType) {
                OrderDataHolder holder;
                // Each supported sheet type maps to one editor; any other type throws
                // IllegalArgumentException before the current editor changes.
                switch (editorType) {
                    default:
                        throw new IllegalArgumentException("Not supported Editor type.");
                    case ACCOUNT:
                        holder = accountEditor;
                        break;
                    case ORDER_TYPE:
                        holder = orderTypeEditor;
                        break;
                    case LIMIT_PRICE:
                        holder = limitPriceEditor;
                        break;
                    case AMOUNT:
                        holder = amountEditor;
                        break;
                    case QUANTITY:
                        holder = quantityEditor;
                        break;
                    case TIF:
                        holder = tifEditor;
                        break;
                    case MARKET_HOURS:
                        holder = marketHoursEditor;
                        break;
                    case STOP_PRICE:
                        holder = stopPriceEditor;
                        break;
                }
                // Deactivate the previously opened editor before switching
                OrderDataHolder previous = currentEditor;
                // The previous editor is deactivated only when it still has a delegate; an editor
                // without a view is skipped.
                if (previous != null && previous.getDelegate() != null) {
                    currentEditor.getDelegate().setActiveState(false);
                }
                currentEditor = holder;
                OrderEditorView source = holder.getDelegate();
                View focusView = source != null ? source.getFocusView() : null;
                // Focus is requested before the editor is marked active, and both steps are
                // skipped when the editor has no delegate or focus view.
                if (focusView != null) {
                    focusView.requestFocus();
                }
                if (source != null) {
                    source.setActiveState(true);
                }
            }

            @Override
            public List getAvailableTifs() {
                return tifEditor.getValues();
            }

            @Override
            public EditText getPriceInput() {
                return (EditText) limitPriceEditor
                        .getDelegate()
                        .getEditText();
            }

            @Override
            public OrderRulesResponse getRulesResponse() {
                return ImpactOrderEntryDataHolder.this.getRulesResponse();
            }

            @Override
            public double getPriceValue() {
                OrderParamValueHolder holder = (OrderParamValueHolder) quantityEditor.getCurrentValue();
                // Returns the quantity editor's number, falling back to 0.0 when it holds no
                // holder.
                return holder != null ? Logger.orDefault((Double) holder.getValue(), 0.0) : 0.0;
            }

            public final void clearCurrentFocus() {
                // Does nothing when no editor has been opened or it has no focus view. Otherwise
                // focus is cleared, the editor is deactivated and accessibility event 0x8 is sent
                // from that view. currentEditor is not reset.
                OrderEditorView source = currentEditor != null ? currentEditor.getDelegate() : null;
                View focusView = source != null ? source.getFocusView() : null;
                if (focusView != null) {
                    focusView.clearFocus();
                    source.setActiveState(false);
                    focusView.sendAccessibilityEvent(0x8);
                }
            }

            @Override
            public String getQuantityString() {
                return quantityEditor.getValueText();
            }

            @Override
            public SecurityType getSecurityType() {
                return ImpactOrderEntryDataHolder.this.getSecurityType();
            }

            @Override
            public Record getRecordForEditor() {
                return ImpactOrderEntryDataHolder.this.getEntryHost().getContractRecord();
            }

            @Override
            public OrderAvailability getOrderTypeValue() {
                OrderParamValueHolder optBackValue =
                        (OrderParamValueHolder) orderTypeEditor.getCurrentValue();
                // A held but not allowed order type is reported as null, so the sheet never shows
                // a disallowed type as selected.
                return orderTypeEditor.isAllowedHolder(optBackValue) ?
                        (OrderAvailability) optBackValue.getValue() : null;
            }

            @Override
            public String getOrderSummaryText() {
                return orderSummary;
            }

            @Override
            public OrderDestination getTifValue() {
                OrderParamValueHolder holder = (OrderParamValueHolder) tifEditor.getCurrentValue();
                // A TIF the editor does not consider valid is reported as null.
                return tifEditor.isValidHolder(holder) ? (OrderDestination) holder.getValue() : null;
            }

            @Override
            public boolean isOvernightSupported() {
                // The sheet is always told overnight is unsupported; overnight here goes through
                // the market-hours editor instead.
                return false;
            }

            @Override
            public EditText getStopPriceInput() {
                return (EditText) stopPriceEditor
                        .getDelegate()
                        .getEditText();
            }

            @Override
            public MarketHours getMarketHoursValue() {
                OrderParamValueHolder holder =
                        (OrderParamValueHolder) marketHoursEditor.getCurrentValue();
                // An option not allowed by the market-hours editor is reported as null.
                return marketHoursEditor.isAllowedHolder(holder) ?
                        (MarketHours) holder.getValue() : null;
            }

            @Override
            public EditText getQuantityInput() {
                return (EditText) quantityEditor
                        .getDelegate()
                        .getEditText();
            }

            @Override
            public double getLimitPriceNumeric() {
                // The price comes from AbstractPriceField with the contract record, side and
                // rules, so a missing limit value falls back to what that helper derives.
                return AbstractPriceField.getPriceOrDefault((OrderParamValueHolder) limitPriceEditor.getCurrentValue(),
                        orderEntryView.getContractRecord(), ImpactOrderEntryDataHolder.this.getSideCode(),
                        ImpactOrderEntryDataHolder.this.getRulesResponse());
            }

            @Override
            public void setOrderTypeValue(OrderAvailability value) {
                orderTypeEditor.setHolder(new OrderParamValueHolder(value));
            }

            @Override
            public List getMarketHoursOptions() {
                return marketHoursEditor.getValues();
            }

            @Override
            public List getVisibleEditorTypes() {
                // Order matters, since the sheet shows editors in list order: stop, limit, order
                // type, TIF, market hours, amount, quantity. Order type is always present, and the
                // last four are left out when hidden or read-only. For example, with only TIF and
                // quantity visible and editable the list is [ORDER_TYPE, TIF, QUANTITY].
                List list = new ArrayList<>();
                if (stopPriceEditor.isVisible()) {
                    list.add(Oe2EditorType.STOP_PRICE);
                }
                if (limitPriceEditor.isVisible()) {
                    list.add(Oe2EditorType.LIMIT_PRICE);
                }
                list.add(Oe2EditorType.ORDER_TYPE);
                if (tifEditor.isVisible() && !tifEditor.isReadOnly()) {
                    list.add(Oe2EditorType.TIF);
                }
                if (marketHoursEditor.isVisible() && !marketHoursEditor.isReadOnly()) {
                    list.add(Oe2EditorType.MARKET_HOURS);
                }
                if (amountEditor.isVisible() && !amountEditor.isReadOnly()) {
                    list.add(Oe2EditorType.AMOUNT);
                }
                if (quantityEditor.isVisible() && !quantityEditor.isReadOnly()) {
                    list.add(Oe2EditorType.QUANTITY);
                }
                return list;
            }

            @Override
            public List getOrderTypeOptions() {
                return orderTypeEditor.getValues();
            }

            @Override
            public double getLimitPrice() {
                // Computes the same value as getLimitPriceNumeric.
                return AbstractPriceField.getPriceOrDefault((OrderParamValueHolder) limitPriceEditor.getCurrentValue(),
                        orderEntryView.getContractRecord(),
                        ImpactOrderEntryDataHolder.this.getSideCode(),
                        ImpactOrderEntryDataHolder.this.getRulesResponse());
            }

            @Override
            public boolean isDirty() {
                return ImpactOrderEntryDataHolder.this.isDirty();
            }

            @Override
            public void setTifValue(OrderDestination timeInForce) {
                tifEditor.setHolder(new OrderParamValueHolder(timeInForce));
            }

            @Override
            public String getQuantityLabel() {
                String labelText = quantityEditor.getValueText();
                // An empty quantity text falls back to the contract's display symbol, which
                // requires the host to have a contract record.
                if (StringUtils.isNotEmpty(labelText)) {
                    return labelText;
                }
                return getRecordForEditor().getDisplaySymbol();
            }

            @Override
            public boolean isQuantityEnabled() {
                // Delegates readiness to the quantity editor, which covers both quantity and
                // amount.
                return quantityEditor.isQuantityOrAmountReady();
            }

            @Override
            public EditText getAmountInput() {
                return (EditText) amountEditor
                        .getDelegate()
                        .getEditText();
            }

            @Override
            public void onQuantityFocusChanged(boolean isFocus) {
                // Focus changes from the sheet go through the same path as mode changes, so the
                // controller and both editors' loaded state stay in step.
                refreshQuantityFocus(isFocus);
            }

            @Override
            public boolean isSimpleMode() {
                return orderEntryView.isSimpleMode();
            }

            @Override
            public void setMarketHours(MarketHours value) {
                marketHoursEditor.setHolder(new OrderParamValueHolder(value));
            }

            @Override
            public void resetFocus() {
                clearCurrentFocus();
            }
        };
    }

    @Override
    public Double parseNumber(String value) {
        // Empty or null text yields Double.MAX_VALUE, which this class treats as "no value" (see
        // differs). Otherwise the text is matched by the quantity editor's findByString.
        if (StringUtils.isNotEmpty(value)) {
            return (Double) quantityEditor.findByString(value).getValue();
        }
        return Double.MAX_VALUE;
    }

    @Override
    public boolean isSimpleMode() {
        return orderEntryView.isSimpleMode();
    }

    public void applyQuantityInfo(OrderParamValue spec) {
        // A null spec clears the quantity text, suffix and detail to empty strings rather than
        // leaving old values.
        String qtyDisp = spec != null ? spec.getQuantityText() : "";
        quantityEditor.setValueText(qtyDisp);
        quantityEditor.setSuffixText(spec != null ? spec.getSuffixText() : "");
        // Requires a FragmentActivity; the quantity editor is selected in the sheet so the new
        // quantity is shown there.
        Oe2EditorBottomSheetDialog.selectEditor((FragmentActivity) orderEntryView.getActivity(), Oe2EditorType.QUANTITY);
        // The contract row pairs the quantity text with the spec's detail text, then recomputes
        // whether it is shown.
        contractEditor.setPairValue(new OrderParamValueHolder(new Pair<>(qtyDisp, spec != null ? spec.getDetailText() : "")));
        contractEditor.updateVisibility();
    }

    @Override
    public void onQuantityModeChanged(boolean p_amountMode) {
        // The new mode also becomes the controller state through setControllerEnabled inside
        // refreshQuantityFocus.
        refreshQuantityFocus(p_amountMode);
        Oe2EditorBottomSheetDialog.selectEditor((FragmentActivity) orderEntryView.getActivity(), Oe2EditorType.QUANTITY);
    }

    public final void refreshQuantityAndAmount() {
        // isDirty, the amount-mode flag, decides whether both editors show the crypto hint.
        final boolean crypto = isDirty();
        quantityEditor.showCryptoHint(crypto);
        // Each editor is refreshed after its hint changes, so the new hint state is drawn.
        quantityEditor.refresh();
        amountEditor.showCryptoHint(crypto);
        amountEditor.refresh();
    }

    @Override
    public TimeInForce getTimeInForce() {
        // Null when the TIF editor holds no holder or no value.
        OrderParamValueHolder optBackValue = (OrderParamValueHolder) tifEditor.getCurrentValue();
        Object holderValue = optBackValue != null ? optBackValue.getValue() : null;
        return holderValue != null ? ((OrderDestination) holderValue).getTimeInForce() : null;
    }

    @Override
    public void setSideCode(char side) {
        // The auxiliary editor shows the side, so it is updated with the new side code right after
        // the base stores it; without it the shown side would be stale.
        super.setSideCode(side);
        if (auxiliaryEditor != null) {
            auxiliaryEditor.setHolderValue(new OrderParamValueHolder(OrderSide.fromCode(getSideCode()).getValue()));
        }
    }

    public Double getStopPriceValue() {
        OrderParamValueHolder holder = (OrderParamValueHolder) stopPriceEditor.getCurrentValue();
        LastPriceInfo stopPrice = holder != null ? (LastPriceInfo) holder.getValue() : null;
        // Double.MAX_VALUE stands for "no stop price"; isModified's differs treats it as absent.
        return stopPrice != null ? stopPrice.getPrice() : Double.MAX_VALUE;
    }

    public Double getLimitPriceValue() {
        OrderParamValueHolder holder = (OrderParamValueHolder) limitPriceEditor.getCurrentValue();
        LastPriceInfo price = holder != null ? (LastPriceInfo) holder.getValue() : null;
        // Same convention as the stop price: Double.MAX_VALUE means no limit price.
        return price != null ? price.getPrice() : Double.MAX_VALUE;
    }

    @Override
    public Double getEstimatedPrice() {
        // Builds a strict request for the contract code and asks OrderRulesHelper for the
        // effective price. If building fails, the stack trace is printed and a null request is
        // passed on.
        final Record recordInfo = orderEntryView.getRecord();
        OrderRequest request = null;
        try {
            final String contractCode = recordInfo != null ? recordInfo.getContractCode() : null;
            request = buildOrderRecordSimple(contractCode, null, null, Boolean.FALSE, null);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
        return OrderRulesHelper.effectivePrice(recordInfo, request, getOrderRulesResponse());
    }

    public final void reportQuantityTouch(OrderEntryTelemetryManager.TouchedBy by) {
        OrderEntryTelemetryManager.INSTANCE.onInputTouched(OrderEntryTelemetryManager.InputId.Size, by);
    }

    public final void reportEditorTouch(OrderEntryTelemetryManager.TouchedBy by) {
        OrderEntryTelemetryManager.INSTANCE.onInputTouched(OrderEntryTelemetryManager.InputId.Limit, by);
    }

    /**
     * Handles every edit reported through changeCallback. Order-type changes refresh crypto mode,
     * rows, decoration, quantity editors and the default TIF first. Market-hours and TIF changes
     * may request an overnight toggle. The common refreshes always run, and TIF changes end with a
     * rules update. For example, switching from a non-GTC TIF to a GTC one calls
     * requestOvernightToggle(true, oldTif).
     */
    public final void handleEditorChange(Object source, Object newValue) {
        final boolean typeChanged = source == this.orderTypeEditor;
        if (typeChanged) {
            refreshCryptoRule();
            invalidateRows();
            updateOrderTypeDecoration();
            refreshQuantityAndAmount();
            tifEditor.applyDefaultValue();
            // The rules-type notice is posted, not run inline, and only when the control type is
            // modified and validateFields with these flags returns false.
            if (ControlType.NOT_MODIFIED != this.getControlType() && !this.validateFields(true, true, true, false)) {
                this.postOrRun(() -> notifyOrderRulesTypeChange());
            }
        }
        final boolean tifChanged = source == this.tifEditor;
        if (source == this.marketHoursEditor && newValue instanceof OrderParamValueHolder) {
            // Choosing OVERNIGHT asks to enable overnight; any other market-hours choice asks to
            // disable it. No rollback TIF is given here.
            this.requestOvernightToggle(((OrderParamValueHolder) newValue).getValue() == MarketHours.OVERNIGHT, null);
        } else if (tifChanged) {
            getEntryHost().onTifChanged();
            // The previous TIF is read from the editor's own history and passed as the rollback,
            // so a declined overnight dialog can restore it.
            final OrderParamValueHolder oldHolder = (OrderParamValueHolder) this.tifEditor.getPreviousValue();
            final OrderDestination old = oldHolder != null ? (OrderDestination) oldHolder.getValue() : null;
            final OrderDestination next = newValue != null ? (OrderDestination) ((OrderParamValueHolder) newValue).getValue() : null;
            // Only a GTC time in force asks for overnight; a non-GTC TIF or a null value asks to
            // turn it off.
            this.requestOvernightToggle(next != null && TimeInForce.isGtc(next.getTimeInForce()), old);
        }
        final boolean quantityChanged = source == this.quantityEditor;
        final boolean priceChanged = source == this.limitPriceEditor;
        if (typeChanged || quantityChanged || priceChanged) {
            this.refreshSummary();
        }
        // The amount editor also feeds the linker, unlike the summary refresh above, so amount
        // edits update the quantity without rebuilding the summary.
        if (typeChanged || quantityChanged || source == this.amountEditor || priceChanged) {
            this.editorLinker.onItemChanged(source);
        }
        // These steps run for every edit, whatever its source.
        this.orderEntryView.clearFocusAndNotify();
        this.orderEntryView.notifyChanged();
        if (this.tifEditor != null) {
            this.tifEditor.refreshState();
        }
        this.refreshDisplay();
        if (this.marketHoursEditor != null) {
            this.marketHoursEditor.updateAvailability();
        }
        this.notifyRows();
        // Stop-price edits also trigger the view refresh, although they do not refresh the
        // summary.
        if (typeChanged || quantityChanged || priceChanged || this.stopPriceEditor == source) {
            this.orderEntryView.onRefresh();
        }
        if (quantityChanged) {
            // Only quantity edits push the quantity to the view and may update the limit editor
            // from it.
            this.refreshLimitPrice();
        }
        if (tifChanged) {
            // The rules update comes last, after the TIF's view and state are refreshed.
            this.updateRulesAfterChange();
        }
    }

    /**
     * Passes the quantity editor's value, or null when it is empty, to the view's setQuantity. The
     * limit editor is refreshed from it only while the order type is allowed.
     */
    public final void refreshLimitPrice() {
        // Called after quantity edits in handleEditorChange and at the end of applyOrderState.
        final OrderDataHolder editor = this.quantityEditor;
        final OrderParamValueHolder mabyAmount = editor != null ? (OrderParamValueHolder) editor.getCurrentValue() : null;
        final Double amount = mabyAmount != null ? (Double) mabyAmount.getValue() : null;
        this.orderEntryView.setQuantity(amount);
        if (isOrderTypeAllowed()) {
            this.limitPriceEditor.updateFromOrderDisplay();
        }
    }

    public final void notifyOrderRulesTypeChange() {
        // Switches the view to the order-type-change rules type only when a visible price editor
        // lacks a valid value.
        if (isOrderTypeChanged()) {
            this.orderEntryView.setOrderRulesType(OrderRulesType.ORDER_TYPE_CHANGE);
        }
    }

    public void refreshSummary() {
        // Requires the host to have a contract record. The request comes from the lenient builder,
        // so it may be null.
        final OrderRequest record = this.buildOrderRecord(this.orderEntryView.getContractRecord().getContractCode());
        // The summary is built from the order type, security type, record, rules, amount mode,
        // percent permission, quantity and that request, with an em dash supplied by the helper.
        this.orderSummary = OrderHelper.INSTANCE.buildOrderSummary(this.getOrderTypeItem(), this.getSecurityType(), this.orderEntryView.getRecord(), this.getRulesResponse(), this.isDirty(), this.isQuantityAllowed(), this.getDefaultValue(), record, false, OrderHelper.INSTANCE.getEmDash());
        // A non-empty summary marks the order as invalid; an empty one clears the flag.
        this.orderInvalid.set(!StringUtils.isEmpty(this.orderSummary));
        // The summary becomes the title only for non-crypto contracts whose order type is not
        // allowed.
        if (!SecurityType.isCrypto(this.getSecurityType()) && !this.isOrderTypeAllowed()) {
            this.orderEntryView.setTitle(this.orderSummary);
        }
    }

    public void refreshEditors() {
        // Crypto tickets resync quantity and amount instead of rebuilding the summary. Others
        // rebuild it only while orderInvalid is false.
        if (SecurityType.isCrypto(this.getSecurityType())) {
            this.resyncEditors();
        } else if (!this.orderInvalid.get()) {
            this.refreshSummary();
        }
        // Requires a FragmentActivity. The sheet is reset before editors are possibly swapped or
        // created, so it does not keep showing the old ones.
        Oe2EditorBottomSheetDialog.resetEditor((FragmentActivity) this.orderEntryView.getActivity());
        ensureLimitPriceEditor();
        refreshAuxiliaryEditor();
        refreshAlternateEditor();
    }

    @Override
    public void clearAllEditors() {
        // Clears each registered editor, including optional ones added by syncEditor.
        final Iterator iterator = iterator();
        while (iterator.hasNext()) {
            ((OrderDataHolder) iterator.next()).clearAllEditors();
        }
    }

    @Override
    public ImpactOrderWrapper getEntryHost() {
        return orderEntryView;
    }

    @Override
    public int getEnabledIconRes() {
        // Enabled and disabled states use the same icon resource; only the background colors
        // differ.
        return 2131231917;
    }

    @Override
    public int getEnabledBgRes() {
        return accentColor;
    }

    @Override
    public int getDisabledBgRes() {
        return highlightColor;
    }

    @Override
    public int getDisabledIconRes() {
        return 2131231917;
    }

    @Override
    public int getPaintColorRes() {
        return errorColor;
    }

    @Override
    public int getHintColorRes() {
        return hintColor;
    }

    @Override
    public int getPrimaryIconRes() {
        // -1 is returned for both extra icons, so editors get no resource id for them.
        return -1;
    }

    @Override
    public int getSecondaryIconRes() {
        return -1;
    }

    public void loadColors() {
        final Activity activity = getEntryHost().getActivity();
        // Accent and highlight share one color, so enabled and disabled backgrounds look the same.
        accentColor = highlightColor = ContextCompat.getColor(activity, 2131100185);
        // The error color is a cached theme color, and the hint reuses it.
        errorColor = BaseUIUtil.getCachedThemeColor(activity, 2130969458, false);
        hintColor = errorColor;
    }

    @Override
    public boolean isReadOnly() {
        // Read-only means confirmed, so isCompact and the auxiliary editor also follow
        // confirmation.
        return orderEntryView.isConfirmed();
    }

    // Adds, updates or removes an optional editor depending on whether it is currently required
    public final OrderDataHolder syncEditor(final OrderDataHolder ref, final BooleanSupplier condition, final Supplier
            factory, final Consumer updater) {
        // Four cases: absent and required, the factory's editor is added and returned; present and
        // required, the updater runs and the same editor is returned; present and not required, it
        // is removed and null returned; absent and not required, null is returned.
        final boolean exists = ref != null;
        final boolean required = condition.getAsBoolean();
        if (!exists && required) {
            final OrderDataHolder instance = (OrderDataHolder) factory.get();
            this.add(instance);
            return instance;
        }
        if (exists) {
            if (required) {
                updater.accept(ref);
                return ref;
            }
            remove(ref);
        }
        return null;
    }

    @Override
    public Account getAccount() {
        // Null when the account editor holds no holder.
        OrderParamValueHolder holder = (OrderParamValueHolder) accountEditor.getCurrentValue();
        return holder != null ? (Account) holder.getValue() : null;
    }

    @Override
    public boolean shouldRecreateRows() {
        // Confirmed tickets always recreate rows, whatever the base decides.
        return super.shouldRecreateRows() || orderEntryView.isConfirmed();
    }

    public final void showAccountSheet(
            final FragmentManager fm,
            final AppAccountManager manager2
    ) {
        // The candidate accounts are taken from the account manager using the current rules
        // response.
        AppAccountManager.AccountData candidates =
                manager2.getAccountData(OptionalValue.of(getOrderRulesResponse()));
        // The sheet opens with the selected account as primary and the manager's secondary
        // accounts. Its cancelable flag follows the manager's data, and choices come back through
        // accountListener.
        Oe2AccountBottomSheetDialogFragment.showOrReuse(
                fm,
                new Oe2AccountBottomSheetDialogFragment.DialogArgs()
                        .setPrimaryAccounts(OptionalValue.ofNullable(getAccount()))
                        .setSecondaryAccounts(OptionalValue.ofNullable(candidates.getSecondaryAccounts()))
                        .setCancelable(candidates.isCancellable())
                        .setShowBanner(true)
                        .setDisplayMode(ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT)
                        .setShowHeader(true),
                accountListener
        );
    }

    @Override
    public void showOrderParameterEditorDialogIfNotShown(final Oe2EditorType editorType) {
        final Activity activity = orderEntryView.getActivity();
        // Non-fragment hosts can't show sheets, so the call does nothing.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        // A finishing activity must not take a fragment transaction, so the request is logged and
        // dropped.
        if (activity.isFinishing()) {
            Logger.logError("ImpactOrderEntryDataHolder.showOrderParameterEditorDialogIfNotShown: failed activity is finishing");
            return;
        }
        final FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        if (StringUtils.isEqual(editorType, Oe2EditorType.ACCOUNT)) {
            // The account sheet is shown only if the account manager is available; otherwise
            // nothing opens.
            AppAccountManager.getInstance().ifAvailable((Consumer<AppAccountManager>) manager -> showAccountSheet(fm, manager));
        } else {
            final Fragment fragment = fm.findFragmentByTag("OrderEntryEditorBottomSheetDialog");
            if (fragment != null) {
                // An existing sheet is reused by switching it to the requested editor. A fragment
                // under the tag of another type is left as it is.
                if (fragment instanceof Oe2EditorBottomSheetDialog) {
                    ((Oe2EditorBottomSheetDialog) fragment).selectEditor(editorType);
                }
            } else {
                final Oe2EditorBottomSheetDialog dialog = Oe2EditorBottomSheetDialog.newInstance(new EditorRequest(editorType));
                // commit() only schedules the add, so the host set right after it is in place
                // before the sheet uses it. This is the only place a sheet gets this holder's
                // editorHost.
                fm.beginTransaction().add(2131428600, dialog, "OrderEntryEditorBottomSheetDialog").commit();
                dialog.setHost(editorHost);
            }
        }
    }

    @Override
    public void setEditorEnabled(final boolean enable, final Oe2EditorType editorType) {
        final Activity activity = orderEntryView.getActivity();
        // Only a BaseActivity can reach the sheet; other hosts ignore the call.
        if (activity instanceof BaseActivity) {
            Oe2EditorBottomSheetDialog.enableEditor((BaseActivity) activity, enable, editorType);
        }
    }

    @Override
    public StringBuilder buildSummary() {
        final StringBuilder builder = super.buildSummary();
        // The no-account message is added only when the view has no preview summary and no account
        // is selected, or the fallback current account is a placeholder.
        if (orderEntryView.getPreviewSummary() == null) {
            Account selectedAccount = getAccount();
            Account currentAccount = selectedAccount != null ? selectedAccount : ControlRegistry.getInstance().getCurrentAccount();
            if (selectedAccount == null || Account.isPlaceholder(currentAccount)) {
                BaseUIUtil.appendSeparator(builder, "\n");
                builder.append(ResourceStrings.getString(2132086389));
            }
        }
        // The active quantity editor's error text, if any, goes on its own line after the base
        // summary.
        final String quantityPreview = getActiveQuantityEditor().getErrorText();
        if (quantityPreview != null) {
            BaseUIUtil.appendSeparator(builder, "\n");
            builder.append(quantityPreview);
        }
        return builder;
    }

    @Override
    public boolean validateFields(
            final boolean ord,
            final boolean quantity,
            final boolean limit,
            final boolean tif
    ) {
        // The flags exclude editors: ord drops the order type, quantity drops quantity and amount,
        // limit drops market hours, tif drops the TIF. It returns true once any loaded editor is
        // not excluded. For example, (false, false, true, true) is true as soon as the quantity
        // editor is loaded.
        for (OrderDataHolder holder : (Iterable<OrderDataHolder>) this) {
            if (holder.isLoaded()
                    && (!ord || holder != orderTypeEditor)
                    && (!quantity || (holder != quantityEditor && holder != amountEditor))
                    && (!limit || holder != marketHoursEditor)
                    && (!tif || holder != tifEditor)) return true;
        }
        return false;
    }

    public boolean hasValidOrderTypeAndTif() {
        final OrderParamValueHolder value = (OrderParamValueHolder) this.orderTypeEditor.getCurrentValue();
        final OrderParamValueHolder tifValue = (OrderParamValueHolder) this.tifEditor.getCurrentValue();
        // Both must hold: an allowed order type and a valid TIF. createParcelable returns null
        // otherwise.
        return this.orderTypeEditor.isAllowedHolder(value) && this.tifEditor.isValidHolder(tifValue);
    }

    @Override
    public OrderRulesResponse getOrderRulesResponse() {
        return this.getRulesResponse();
    }

    public void setOvernightHours(final boolean on) {
        final MarketHours hours = on ? MarketHours.OVERNIGHT : MarketHours.REGULAR;
        // Any false value sets regular hours; setHoursValue is used here rather than setValue.
        this.marketHoursEditor.setHoursValue(new OrderParamValueHolder(hours));
    }

    public void hideLimitPriceEditor() {
        this.limitPriceEditor.hideEditor();
    }

    @Override
    public Order.ActiveOrder getActiveOrder() {
        return this.activeOrder;
    }

    /** The saved state of a recreated ticket, applied when its rules come (the fields need their rules). */
    public OrderDataParcelable savedState;

    /** The ticket's saved values (createParcelable(SAVE_STATE)) come back with the rules; a state without an order restores nothing. */
    public void restoreState(OrderDataParcelable saved) {
        savedState = saved != null && saved.isValid() ? saved : null;
    }

    /** The ticket takes edits: its fields' changes reach handleEditorChange (dropped while it is not active). */
    public void setActive(boolean active) {
        // Relies on changeCallback being the ManagedOrderChangeCallback built at field
        // initialization.
        OrderEntryFieldBase2.FlaggedValueListener callback = (OrderEntryFieldBase2.FlaggedValueListener) changeCallback;
        if (active) {
            callback.enable();
        } else {
            callback.disable();
        }
    }

    /** The contract's quote for the order's side (the ask for a buy, the bid for a sell) is a price, read as the ticket's total reads it. */
    public boolean hasValidQuote() {
        Record record = getCurrentRecord();
        OrderRulesResponse rules = getRulesResponse();
        if (record == null || rules == null) {
            return false;
        }
        // For example, a sell reads the bid. The quote is parsed with the rules, and an empty
        // price or the max sentinel counts as no quote.
        String quote = OrderSide.fromCode(getSideCode()).isBuy() ? record.getAskPrice() : record.getBidPrice();
        Double price = OrderUtils.parsePrice(quote, rules);
        return !PriceRule.isEmpty(price) && !PriceRule.isMaxSentinel(price);
    }

    /** The ticket shows a working order it can't edit here: its actions are in the menu instead of the button row. */
    public boolean hasMenu() {
        // False when no active order was applied, so a new ticket never uses the menu.
        return activeOrder != null && activeOrder.isActive() && !canEdit();
    }

    /** The order shown may be modified: it is modifiable and not locked. */
    public boolean canSubmitModification() {
        Order order = getOrder();
        // False when the holder has no order.
        return order != null && order.isModifiable() && !isOrderLocked();
    }

    /** The ticket's quantity, shown limit or stop price, or time in force differ from the order's. */
    public boolean isModified(Order order) {
        TimeInForce tif = getTimeInForce();
        Object orderTif = order.getTifValue();
        TimeInForce orderTimeInForce = orderTif instanceof OrderDestination ? ((OrderDestination) orderTif).getTimeInForce() : null;
        // Quantity is always compared; limit and stop only while their editors are visible; TIF
        // only when both sides have one, compared by code. For example, a ticket quantity of 100.0
        // against an order quantity of "100" is equal, since the string is parsed.
        return differs(getDefaultValue(), order.getQuantity())
                || limitPriceEditor.isVisible() && differs(getLimitPriceValue(), order.getLimitPrice())
                || stopPriceEditor.isVisible() && differs(getStopPriceValue(), order.stopPrice())
                || tif != null && orderTimeInForce != null && !StringUtils.isEqual(tif.getCode(), orderTimeInForce.getCode());
    }

    /** A value of the ticket (Double.MAX_VALUE: none) is not the order's. */
    private static boolean differs(Double value, Object orderValue) {
        // Both Double.MAX_VALUE and null mean "none", so a ticket with no value matches an order
        // with no value. Against an order value of 10 it differs.
        Double mine = value != null && value != Double.MAX_VALUE ? value : null;
        // A Number is read as a double; anything else is parsed from its string, and unparseable
        // text counts as none.
        Double other = orderValue instanceof Number ? Double.valueOf(((Number) orderValue).doubleValue())
                : NumberUtils.parseDoubleOrNull(orderValue != null ? orderValue.toString() : null);
        return !java.util.Objects.equals(mine, other);
    }

    /** A price picker's price (a tapped quote) is the limit price, through the rules' price rule; the change is handled as an edit. */
    public void setPrice(double price) {
        OrderRulesResponse rules = getRulesResponse();
        // Without rules the editor takes a null price holder; otherwise the rules' price rule
        // converts the number, which may also yield null.
        limitPriceEditor.setValue(new OrderParamValueHolder(rules != null ? rules.getPriceRule().createPriceOrNull(price) : null));
        // Goes through changeCallback rather than handleEditorChange directly, so a tap while the
        // ticket is inactive is dropped like any other edit.
        changeCallback.onValueChanged(limitPriceEditor, limitPriceEditor.getCurrentValue());
    }

    /** The slider's thumb for the order's side, as applySliderStyle picks it. */
    public int getSliderDrawableRes() {
        // getEnabledIconRes and getDisabledIconRes return the same resource, so the side does not
        // change the result.
        return 'B' == getSideCode() ? getEnabledIconRes() : getDisabledIconRes();
    }

    /** The ticket's buttons were made: its view updates for the holder's state, as after an edit. */
    public void onButtonsCreated() {
        orderEntryView.notifyChanged();
    }

    /**
     * The order the ticket sends (buildOrderRecordSimple): the contract's key, the order's id, its local id,
     * the close flag and the partition. Invalid data stops the send with its message.
     */
    public OrderRequest buildOrderRequest(ConidExchange conidEx, Long orderId, String localOrderId, Boolean close, String partitionId) {
        // The arguments are passed positionally into buildOrderRecordSimple. A null conidEx sends
        // null as the first argument, and InvalidDataException reaches the caller.
        return buildOrderRecordSimple(conidEx != null ? conidEx.getConidEx() : null, orderId, localOrderId, close, partitionId);
    }

    @Override
    public void applyOrderState(
            final Order order,
            final List dataHolders,
            final boolean initValues,
            final OrderRulesType orderRulesType
    ) {
        // The base applies its part first. activeOrder is updated before the null check, so a null
        // order leaves the previous active order in place.
        super.applyOrderState(order, dataHolders, initValues, orderRulesType);
        if (order instanceof Order.ActiveOrder) {
            activeOrder = (Order.ActiveOrder) order;
        }
        if (order == null) {
            return;
        }
        // Three passes over the given holders: clear each delegate's state, apply the order's
        // values, then apply the delegates' state. Each pass finishes before the next starts, so
        // no delegate applies state while others still hold old values.
        for (final OrderDataHolder field : (List<OrderDataHolder>) dataHolders) {
            final OrderEditorView editor = ((OrderDataHolder) field).getDelegate();
            if (editor != null) {
                editor.clearState();
            }
        }
        final boolean isModifyMode = this.isModifyMode();
        for (final OrderDataHolder holder : (List<OrderDataHolder>) dataHolders) {
            // Values apply only for a valid order. A holder takes it in modify mode, or when it is
            // not enabled for this rules type, or when this rules type is allowed for it.
            if (order.isValid() && (isModifyMode || !holder.isTypeEnabled(orderRulesType) || holder.isAllowedType(orderRulesType))) {
                holder.applyValue(order);
            }
        }
        for (final OrderDataHolder field2 : (List<OrderDataHolder>) dataHolders) {
            final OrderEditorView editor2 = ((OrderDataHolder) field2).getDelegate();
            if (editor2 != null) {
                editor2.applyState();
            }
        }
        this.invalidateRows();
        this.notifyRows();
        this.updateOrderTypeDecoration();
        // Quantity and amount are resynced from the control type after the new values are in.
        this.editorLinker.syncFromControlType(true);
        this.refreshSummary();
        // The default TIF replaces the order's one only for initial rules on a new order, never
        // while modifying.
        if (OrderRulesType.initial(orderRulesType) && !this.isModifyMode()) {
            this.tifEditor.applyDefaultValue();
        }
        final OrderParamValueHolder accountValue = (OrderParamValueHolder) this.accountEditor.getCurrentValue();
        // The host gets the editor's account, which may be null, whenever the editor holds a
        // holder.
        if (accountValue != null) {
            this.getEntryHost().setAccount((Account) accountValue.getValue());
        }
        this.refreshLimitPrice();
        this.updateRulesAfterChange();
    }

    @Override
    public void setControllerEnabled(final boolean fromRules) {
        // Every controller change also refreshes both quantity editors and may show the amount
        // notice.
        super.setControllerEnabled(fromRules);
        this.refreshQuantityAndAmount();
        this.checkAmountNotice();
    }

    public final void initAuxiliaryEditor(final TextParamItem dialog) {
        // Shows the side's value for the current side code; setSideCode keeps it current
        // afterwards.
        dialog.setHolderValue(new OrderParamValueHolder(OrderSide.fromCode(getSideCode()).getValue()));
    }

    public final SideParamItem createAlternateEditor() {
        final OrderEntryActivity activity = this.getEntryHost();
        final OrderEntryViewBuilder builder = new OrderEntryViewBuilder()
                .withView(activity.findViewById(2131429020))
                .withActivity(activity.getActivity())
                .withLabel(2131427567);
        final SideParamItem paramItem = new SideParamItem(this, builder);
        // The side is read from the host's record both at creation and on every later refresh.
        paramItem.setSideFromRecord(this.getEntryHost().getRecord());
        return paramItem;
    }

    public final void initAlternateEditor(final SideParamItem p_item) {
        p_item.setSideFromRecord(getEntryHost().getRecord());
    }

    public final TextParamItem createAuxiliaryEditor() {
        final OrderEntryActivity activity = this.getEntryHost();
        final OrderEntryViewBuilder holderBuilder = new OrderEntryViewBuilder()
                .withView(activity.findViewById(2131427723))
                .withActivity(activity.getActivity())
                .withLabel(2131427567);
        final TextParamItem autoParamHolder = new TextParamItem(this, holderBuilder);
        // A fresh auxiliary editor starts with the current side, as initAuxiliaryEditor sets for
        // an existing one.
        autoParamHolder.setHolderValue(new OrderParamValueHolder(OrderSide.fromCode(getSideCode()).getValue()));
        return autoParamHolder;
    }

    @Override
    public Double getDefaultValue() {
        OrderParamValueHolder holder = (OrderParamValueHolder) getActiveQuantityEditor().getCurrentValue();
        // An empty editor counts as 0.0. With an order, the order adjusts the number; for example,
        // no holder and an order give order.adjustQuantity(0.0).
        Double quantity = holder != null && holder.getValue() != null ? ((Double) holder.getValue()).doubleValue() : 0.0;
        Order order = getOrder();
        return order != null ? order.adjustQuantity(quantity) : quantity;
    }

    public ImpactOrderParamQty getActiveQuantityEditor() {
        // The amount editor is active only for a crypto contract in amount mode. For example, a
        // stock in amount mode still uses the quantity editor.
        return isDirty() && SecurityType.isCrypto(getSecurityType()) ? amountEditor : quantityEditor;
    }

    @Override
    public OrderDataParcelable createParcelable(OrderDataParcelable.ParcelableContext context) {
        Order order = getOrder();
        boolean hasOrder = order != null && order.isValid();
        OrderParamValueHolder accountHolder = (OrderParamValueHolder) accountEditor.getCurrentValue();
        Account account = accountHolder != null ? (Account) accountHolder.getValue() : null;
        OrderParamValueHolder orderTypeHolder = (OrderParamValueHolder) orderTypeEditor.getCurrentValue();
        OrderAvailability orderType = orderTypeHolder != null ? (OrderAvailability) orderTypeHolder.getValue() : null;
        OrderParamValueHolder tifHolder = (OrderParamValueHolder) tifEditor.getCurrentValue();
        OrderDestination tif = tifHolder != null ? (OrderDestination) tifHolder.getValue() : null;
        OrderRules rules = getOrderRules();
        Boolean extendedFlag = rules != null ? rules.getExtendedFlag() : null;
        boolean overnight;
        String quantityText;
        String amountText;
        // TRANSMIT sends the active editor's text and overnight only while market hours are
        // visible. SAVE_STATE keeps both texts and the overnight choice even when hidden. Any
        // other context stores neither text and no overnight.
        switch (context) {
            case TRANSMIT:
                quantityText = getActiveQuantityEditor().getDisplayValue();
                overnight = marketHoursEditor.isVisible() && marketHoursEditor.isOvernightSelected();
                amountText = null;
                break;
            case SAVE_STATE:
                quantityText = quantityEditor.getDisplayValue();
                amountText = amountEditor.getDisplayValue();
                overnight = marketHoursEditor.isOvernightSelected();
                break;
            default:
                overnight = false;
                quantityText = null;
                amountText = null;
                break;
        }
        boolean amountMode = isDirty();
        // Without a valid order type and TIF no parcel is made and null is returned.
        return hasValidOrderTypeAndTif()
                ? new OrderDataParcelable()
                .setAccount(account != null ? account.getAccountId() : null)
                .setSide(Character.toString(getSideCode()))
                .setLimitPrice(!hasLimitPrice() && context != OrderDataParcelable.ParcelableContext.SAVE_STATE ? null : limitPriceEditor.getDisplayValue())
                .setStopPrice(hasStopPrice() ? stopPriceEditor.getDisplayValue() : null)
                .setOrderType(OrderAvailability.isEmpty(orderType) ? null : orderType.getToken().getId())
                .setOutsideRth(Boolean.toString(overnight))
                .setQuantity(quantityText)
                .setAmount(amountText)
                .setParentOrderId(hasOrder ? (String) order.getParentOrderId() : null)
                .setOrderId(hasOrder ? (String) order.getOrderId() : null)
                .setTif(tif != null ? tif.getTimeInForce().getCode() : null)
                .setOrderRef(hasOrder ? (String) order.getOrderRef() : "")
                .setOcaGroup(hasOrder ? (String) order.getOcaGroup() : "")
                .setPermId(hasOrder ? (String) order.getPermId() : null)
                .setStatus(hasOrder ? order.getStatus() : null)
                .setConditions(hasOrder ? order.getConditions() : null)
                .setAmountMode(Boolean.valueOf(amountMode))
                .setActive(hasOrder && order.isActive())
                .setExtendedFlag(extendedFlag != null ? extendedFlag.toString() : null)
                .setPendingCancel(hasOrder && order.isPendingCancel())
                : null;
    }

    @Override
    public void onEditingEnabled() {
        super.onEditingEnabled();
        // The account editor is enabled again whenever editing resumes.
        accountEditor.setFieldEnabled(true);
    }

    public final void checkAmountNotice() {
        OrderRulesResponse response = getOrderRulesResponse();
        // The notice needs amount mode and rules that carry an amount warning; the host must have
        // a record for its contract id.
        if (isDirty() && response != null && response.hasAmountWarning()) {
            OrderEntryHost host = getEntryHost();
            OrderRulesHelper.showAmountNotice(host.getRecord().getContractId(), response, host.getActivity());
        }
    }

    // Disables visible editors whose ids are listed by the order items, unless the order is confirmed
    public final void updateEditorVisibility() {
        if (getEntryHost().isConfirmed()) {
            return;
        }
        List list = getOrderItems();
        // A null list of order items disables nothing.
        if (list != null) {
            for (OrderDataHolder item : (Iterable<OrderDataHolder>) this) {
                if (item.isVisible() && list.contains(item.getFieldId())) {
                    item.setFieldEnabled(false);
                }
            }
        }
    }

    public boolean hasLockedFields(Order order) {
        // A locked order counts regardless of its fields.
        if (order.isLocked()) {
            return true;
        }
        Object lockedFields = order.getLockedFields();
        // Otherwise it counts only when a visible editor's id is listed among the locked fields; a
        // non-list value counts as none.
        if (lockedFields instanceof List) {
            List list = (List) lockedFields;
            for (OrderDataHolder item : (Iterable<OrderDataHolder>) this) {
                if (item.isVisible() && list.contains(item.getFieldId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public OrderAvailability getOrderTypeItem() {
        OrderParamValueHolder holder = (OrderParamValueHolder) orderTypeEditor.getCurrentValue();
        // Null when the order-type editor holds no holder.
        return holder != null ? (OrderAvailability) holder.getValue() : null;
    }

    @Override
    public void publishSummary() {
        ImpactOrderParamQty editor;
        // isDirty picks quantityEditor, otherwise amountEditor. A hidden editor or one without a
        // value clears both the stored summary and the title.
        if (isDirty()) {
            editor = quantityEditor;
        } else {
            editor = amountEditor;
        }
        if (editor.isVisible() && editor.getCurrentValue() != null) {
            // The editor's formatted amount becomes both orderSummary and the view title.
            String summary = orderSummary = editor.formatAmount((Double) ((OrderParamValueHolder) editor.getCurrentValue()).getValue(), false);
            orderEntryView.setTitle(summary);
        } else {
            orderSummary = "";
            orderEntryView.setTitle("");
        }
    }

    @Override
    public void resyncEditors() {
        // The linker syncs from the control type with false, whereas applyOrderState passes true.
        editorLinker.syncFromControlType(false);
    }

    @Override
    public OrderEntryViewModel entryData() {
        // Returns the base holder's controller as the entry view model.
        return controller;
    }

    @Override
    public void applyRules(OrderRulesResponse response, char side) {
        super.applyRules(response, side);
        // The saved state is cleared before it is applied, so a later rules arrival won't restore
        // it a second time.
        if (savedState != null) {
            OrderDataParcelable saved = savedState;
            savedState = null;
            // Restored as ON_RESUME with the rules already in place, so fields are checked against
            // them.
            applyOrderOptions(saved.toOrder(), true, OrderRulesType.ON_RESUME);
        }
        // Summary, linker and both quantity editors refresh after any restore, so they reflect the
        // restored values.
        refreshSummary();
        resyncEditors();
        quantityEditor.refresh();
        amountEditor.refresh();
        // the form shows once the rules of its order came (as the regular ticket's holder)
        setVisible(true);
    }

    public final void updateOrderTypeDecoration() {
        try {
            // Failures while mapping the order type are logged, not thrown, so a bad value can't
            // stop an edit's processing.
            OrderParamValueHolder holder = (OrderParamValueHolder) orderTypeEditor.getCurrentValue();
            boolean valid = orderTypeEditor.isAllowedHolder(holder);
            OrderAvailability orderType = valid ? (OrderAvailability) holder.getValue() : null;
            // A disallowed or missing order type clears the view's order-type decoration.
            orderEntryView.setOrderType(orderType != null ? Oe2OrderType.Companion.fromOrderType(orderType) : null);
        } catch (Exception e) {
            logger.error("failed to decorate order type change", e);
        }
    }

    public final boolean isOrderTypeChanged() {
        // True when a visible limit or stop editor lacks a valid value; notifyOrderRulesTypeChange
        // acts on it.
        return limitPriceEditor.isVisible() && !limitPriceEditor.hasValidValue()
                || stopPriceEditor.isVisible() && !stopPriceEditor.hasValidValue();
    }
}
