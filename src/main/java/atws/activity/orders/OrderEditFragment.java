package atws.activity.orders;

import atws.app.R;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.FragmentStateMask;
import atws.shared.activity.orders.BaseOrderEditFragment;
import atws.shared.activity.orders.OrderCancelHelper;
import atws.shared.activity.orders.OrderDataProvider;
import atws.shared.activity.orders.OrderEditState;
import atws.shared.activity.orders.OrderIntentData;
import atws.shared.activity.orders.OrderEntryManager;
import atws.shared.activity.orders.OrderPreviewState;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.activity.orders.OrderValueKey;
import atws.shared.orders.OrderStatus;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.RecordViewer;
import atws.shared.util.BaseUIUtil;

import account.Account;

import app.contract.SecurityType;
import app.lorrevik.OrderEditDelegate;
import app.lorrevik.OrderEditSubscription;

import control.EventContractData;
import control.Record;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import orders.Order;
import orders.OrderAvailability;
import orders.OrderDestination;
import orders.OrderRulesType;
import orders.OrderInfo;
import orders.OrderParamValue;
import orders.OrderRequest;
import orders.OrderRulesResponse;
import orders.OrderStatusInfo;
import orders.OrderTypeToken;

import preview.OrderPreviewResult;

import utils.Logger;
import utils.NumberUtils;

/**
 * The regular order ticket, hosted by OrderEditActivity: its form is an OrderEditDataHolder over
 * the ticket's scroll view, its subscription an OrderEditSubscription, and with the sliding chart
 * on it sits in front of a ChartPriceSelectFragment whose price lines follow the form.
 */
public class OrderEditFragment extends BaseOrderEditFragment<OrderEditDelegate, OrderEditSubscription, OrderEditDataHolder> {
    public EditState editState = new EditState();
    public ChartPriceSelectFragment chartFragment;
    public EditText quantityField;
    public EditText priceField;
    public TextView errorView;
    public TextView previewView;
    public TextView statusView;
    public TextView submitButton;
    public View cancelButton;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        onCreateGuarded2(savedInstanceState);
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_edit_fragment, container, false);
        initViews(view, savedInstanceState);
        bindForm(view);
        return view;
    }

    /** The form's quantity and limit price rows, its preview and place buttons and its message lines. */
    public void bindForm(View view) {
        quantityField = view.findViewById(R.id.quantity_edit);
        // a closing order opens on the position's size (OrderActionsHelper.createClosePositionOrder)
        if (m_orderState != null && m_orderState.getOrderSize() > 0) {
            quantityField.setText(BigDecimal.valueOf(m_orderState.getOrderSize()).stripTrailingZeros().toPlainString());
        }
        priceField = view.findViewById(R.id.price_field);
        errorView = view.findViewById(R.id.price_error);
        previewView = view.findViewById(R.id.previewDescription);
        statusView = view.findViewById(R.id.statusText);
        submitButton = view.findViewById(R.id.submit);
        cancelButton = view.findViewById(R.id.cancel_order);
        view.findViewById(R.id.preview).setOnClickListener(v -> previewOrder());
        submitButton.setOnClickListener(v -> submitOrder());
        cancelButton.setOnClickListener(v -> new OrderCancelHelper(this).startCancel(getAccount()));
    }

    /**
     * The placed order's state came (its status poller's answer): the ticket now holds that order,
     * shows its status, and while it works offers to modify or cancel it.
     */
    @Override
    public void onOrderDataChanged() {
        OrderEditSubscription subscription = getSubscription4();
        OrderStatusInfo status = subscription != null && subscription.controller != null ? subscription.controller.getOrderInfo() : null;
        if (status == null || !status.hasStatus()) {
            return;
        }
        OrderInfo info = status.getInfo();
        subscription.controller.rebuildOrder();
        setOrderId(info.getOrderId());
        onOrderSubmitted();
        statusView.setText(info.getStatusText());
        boolean working = !OrderStatus.orderDone(info.getStatus());
        submitButton.setText(working ? R.string.MODIFY_ORDER : R.string.PLACE_ORDER);
        submitButton.setEnabled(working);
        cancelButton.setVisibility(working ? View.VISIBLE : View.GONE);
    }

    /** The what-if of the form's order; its amount, commission and margins come to onOrderPreviewData. */
    public void previewOrder() {
        OrderEditSubscription subscription = getSubscription4();
        if (subscription != null && subscription.controller != null && createOrderRequest(null) != null) {
            subscription.controller.requestPreviewIfNeeded(subscription.getOrder());
        }
    }

    /**
     * The form's order: the subscription's order (the rules' defaults) with the quantity and limit
     * price typed in (a stop order's stop price); null, with the reason on the form, when the rules
     * refuse the quantity.
     */
    @Override
    public OrderRequest createOrderRequest(OrderDataProvider provider) {
        OrderEditSubscription subscription = getSubscription4();
        Order order = subscription != null ? subscription.getOrder() : null;
        Record record = getRecord();
        if (order == null || record == null || quantityField == null) {
            return null;
        }
        String quantityText = quantityField.getText().toString();
        Double quantity = NumberUtils.parseDoubleOrNull(quantityText);
        OrderAvailability type = (OrderAvailability) order.getOrderType();
        String error = OrderUtils.validateMonetaryValue(quantity, quantityText, getAccount(), type, subscription.getOrderRules(), false, null,
                SecurityType.fromCode(record.getSecType()), false);
        errorView.setText(error);
        errorView.setVisibility(error != null ? View.VISIBLE : View.GONE);
        if (error != null) {
            return null;
        }
        Double price = NumberUtils.parseDoubleOrNull(priceField.getText().toString());
        boolean market = type == null || OrderTypeToken.MARKET.equals(type.getToken());
        boolean stop = type != null && !type.getToken().hasLimitPrice();
        Account account = getAccount();
        OrderDestination tif = (OrderDestination) order.getTifValue();
        OrderRequest request = OrderRequest.create(account != null ? account.getAccountId() : null, record.getConidEx(), quantity, null, null,
                getContractDescription(), type != null ? type.getToken() : null, getOrderSide(),
                price != null && !market ? price : Double.MAX_VALUE, price != null && stop ? price : Double.MAX_VALUE, m_localOrderId, null,
                tif != null ? tif.getTimeInForce().getCode() : null, false, null, null, null, false);
        if (order instanceof Order.ActiveOrder && order.isActive()) {
            request.orderId = ((Order.ActiveOrder) order).info.getOrderId();
        }
        if (getOrderHolder().getConditionsController() != null) {
            request.setConditions(getOrderHolder().getConditionsController().getConditions());
        }
        return request;
    }

    /** The preview's lines: the amount and commission, then the margins. */
    @Override
    public void onOrderPreviewData(OrderPreviewResult.ImpactResponse response) {
        StringBuilder text = new StringBuilder();
        appendLines(text, response.getUpperPrimaryItems(), response.getUpperSecondaryItems());
        appendLines(text, response.getLowerPrimaryItems(), response.getLowerSecondaryItems());
        previewView.setText(text.toString().trim());
    }

    private static void appendLines(StringBuilder text, List<OrderPreviewResult.PrimaryLine> primary,
                                    List<OrderPreviewResult.SecondaryLine> secondary) {
        for (OrderPreviewResult.PrimaryLine line : primary) {
            text.append(Html.fromHtml(line.getHtmlText(), Html.FROM_HTML_MODE_COMPACT)).append('\n');
        }
        for (OrderPreviewResult.SecondaryLine line : secondary) {
            text.append(line.text).append(' ').append(Html.fromHtml(line.htmlText, Html.FROM_HTML_MODE_COMPACT)).append('\n');
        }
    }

    /**
     * The form shows the order's quantity and limit price (a stop order's stop price) until the user types
     * them; a ticket opened on a placed order shows that order's, once its status came.
     */
    @Override
    public void updateView() {
        super.updateView();
        OrderEditSubscription subscription = getSubscription4();
        Order order = subscription != null ? subscription.getOrder() : null;
        boolean placed = Logger.isValidId(requireArguments().getLong("atws.act.order.orderId"));
        if (order != null && quantityField != null && (!placed || order instanceof Order.ActiveOrder)) {
            Number quantity = order.quantity();
            Object price = order.getLimitPrice() != null ? order.getLimitPrice() : order.stopPrice();
            OrderRulesResponse rules = subscription.getOrderRules();
            showIfEmpty(quantityField, quantity != null ? BigDecimal.valueOf(quantity.doubleValue()).stripTrailingZeros().toPlainString() : null);
            showIfEmpty(priceField, price instanceof Number && rules != null ? rules.formatPrice(((Number) price).doubleValue()) : null);
        }
    }

    private static void showIfEmpty(EditText field, String text) {
        if (text != null && field.getText().length() == 0) {
            field.setText(text);
        }
    }

    /** The ticket shows no buying power row of its own. */
    @Override
    public void setValidator(OrderPreviewState buyingPowerDisplay) {
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(view, savedInstanceState);
        OrderEditDataHolder holder = new OrderEditDataHolder(new OrderEditDelegate(this));
        // The holder is bound before the subscription is created, which fills it.
        bindOrderHolder(holder);
        getOrCreateSubscription();
        setMarketDataEnabled(true);
        holder.setActive(true);
    }

    @Override
    public void onResumeGuarded() {
    }

    @Override
    public void onSaveState(Bundle outState) {
        if (getOrderHolder() != null) {
            super.onSaveState(outState);
            saveState(outState);
            editState.sideChar = getOrderSide();
            editState.eventSide = getOrderSide2();
            saveEnabledFlags();
            outState.putParcelable("atws.act.order.edit_state", editState);
        }
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        OrderEditState state = restoreEditState(savedInstanceState);
        if (state instanceof EditState) {
            editState = (EditState) state;
        }
    }

    @Override
    public OrderEditState getEditStateHolder() {
        return editState;
    }

    @Override
    public OrderEditSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        OrderIntentData data = m_orderState;
        // The launch's value key gives the exchange, outside-RTH and a limit price; a dominant
        // price the ticket was opened with comes first. All-or-none starts off.
        OrderValueKey valueKey = data.getAccountData();
        Double price = data.getInitialDominantPrice();
        if (Logger.isUnset(price)) {
            price = valueKey != null ? valueKey.getLimitPrice() : null;
        }
        OrderEditSubscription subscription = new OrderEditSubscription(key, this, getPresetRecord(), getOrderSide(), valueKey != null && valueKey.getOutsideRth(), false,
                valueKey != null ? valueKey.getExchange() : null, data.getOrderType(), price,
                data.getRecord().getConidExchange().getConidEx(), false, valueKey);
        // A ticket opened on a placed order (its arguments' order id) follows that order's status
        long placedOrderId = requireArguments().getLong("atws.act.order.orderId");
        if (Logger.isValidId(placedOrderId)) {
            subscription.submitOrder(placedOrderId, null, false);
        }
        return subscription;
    }

    @Override
    public OrderEditDataHolder getOrderHolder() {
        return (OrderEditDataHolder) super.getOrderHolder();
    }

    /** The form, once the view is built; null before. */
    public OrderEditDataHolder getOrderPanel() {
        return getOrderHolder();
    }

    /** The form's rows show the subscription's order again. */
    public void refreshOrderPanel() {
        getOrderHolder().refreshDisplay();
    }

    /** The form's rows are shown or hidden again for the order type and rules. */
    public void updateOrderPanel() {
        getOrderHolder().checkVisibility();
        if (chartFragment != null) {
            chartFragment.onOeChange(getOrderHolder(), null, getOrderHolder().getRulesResponse());
        }
    }

    /** Reloads the order from the subscription, e.g. after fractional shares were allowed. */
    public void refreshOrder() {
        refreshHolderOrder();
    }

    /** The fractional shares ad: the order's rules again, which now tell the fractional sizes. */
    public void showFractionsAd() {
        checkOrderRules();
    }

    /** The form's state goes to the subscription before a preset is applied to it. */
    public void syncOrderState() {
        OrderEditSubscription subscription = getSubscription4();
        if (subscription != null) {
            subscription.clearAll();
        }
    }

    /**
     * The placed order's post-trade screen, when the settings show it, on the ticket's arguments with
     * the order's id, side and contract (as the impact ticket's OrderHelper.openOrderInActivity does);
     * the ticket stays below it with the order's status.
     */
    public void startPostTradeDefault() {
        Record record = getPresetRecord();
        if (PersistentSettings.instance.isPostOrderStatusScreen() && getOrderId() != null) {
            Bundle arguments = new Bundle(requireArguments());
            arguments.putLong("atws.act.order.orderId", getOrderId());
            arguments.putChar("atws.act.contractdetails.orderSide", getOrderSide());
            if (record != null) {
                arguments.putString("atws.activity.conidExchange", record.getConidEx());
            }
            startActivity(PostTradeExperienceActivity.createIntent(requireContext(), arguments));
        }
    }

    /** The order's editor state after a submit (OrderEntryManager.EditorState): the ticket's activity starts the post-trade screen. */
    @Override
    public void openOrderDialog(Activity activity, Long initialId, String orderIntentInitialTime) {
        setOrderId(initialId);
        ((OrderEditActivity) activity).refreshFragment();
        // the state restarts the initial rules guard for the order's fresh rules, which a reopened ticket would ask
        OrderEntryManager controller = getOrCreateSubscription2().controller;
        controller.requestRulesDefault(controller.getRecord(), controller.getOrderSide(), OrderRulesType.INITIAL);
    }

    public void showError(String message) {
        showMessage(message);
    }

    public List getConfigMenuItems() {
        return new ArrayList();
    }

    /** The rules came: the form takes them and their progress ends. */
    @Override
    public void applyRules(OrderRulesResponse rules, char side) {
        super.applyRules(rules, side);
        OrderEditSubscription subscription = getSubscription4();
        if (subscription != null && subscription.controller != null) {
            subscription.controller.initialRulesGuard.finish();
        }
    }

    /** The account's order parameters came (on the connection's thread): the form shows again. */
    @Override
    public void setOrderParams(OrderParamValue params) {
        BaseUIUtil.runOnMainThread(this::updateView);
    }

    /** The contract's orders changed: the form's rows are shown or hidden again. */
    @Override
    public void onOrderChanged() {
        if (getOrderHolder() != null) {
            updateOrderPanel();
        }
    }

    /** The chart in the pane behind the ticket follows the form from now on. */
    public void bindChartFragment(ChartPriceSelectFragment fragment) {
        chartFragment = fragment;
        if (getOrderHolder() != null) {
            updateOrderPanel();
        }
    }

    public SlidingPaneLayout getSlidingPane() {
        View view = getActivity() != null ? getActivity().findViewById(R.id.sliding_pane_layout_container) : null;
        return view instanceof SlidingPaneLayout ? (SlidingPaneLayout) view : null;
    }

    public void closeSlidingPane() {
        SlidingPaneLayout pane = getSlidingPane();
        if (pane != null) {
            pane.closePane();
        }
    }

    /** The chart reports where its price line is: the form scrolls the price row there. */
    public void onPricePosition(double yPos) {
        NestedScrollView scroll = getOrderHolder() != null ? getOrderHolder().getScrollView() : null;
        if (scroll != null) {
            scroll.smoothScrollTo(0, (int) yPos);
        }
    }

    /** The order is done: the controller drops the rules asked for it (OrderStateController), so their progress ends here. */
    @Override
    public void onOrderDone(String orderStatus) {
        setActionEnabled(false);
        getSubscription4().controller.initialRulesGuard.finish();
    }

    @Override
    public int getScheduleLayoutId() {
        return R.layout.overnight_schedule_dialog;
    }

    /** No dialog of its own: the base's dialogs serve the regular ticket. */
    @Override
    public AlertDialog createAlertDialog(Bundle arguments) {
        return null;
    }

    /** The regular ticket shows the quote in its own rows. */
    @Override
    public RecordViewer createQuoteHelper() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.order_edit_recurring;
    }

    @Override
    public String getLogTag() {
        return "Order edit";
    }

    @Override
    public void showOrderError() {
        String error = getLastError();
        if (error != null) {
            showMessage(error);
        }
    }

    @Override
    public void resetForm() {
        clearForm();
        OrderEditDataHolder holder = getOrderHolder();
        if (holder != null) {
            holder.resetModified();
            holder.refreshDisplay();
        }
    }

    @Override
    public boolean isOrderClosedSide() {
        return m_orderState != null && m_orderState.isOrderCloseSide();
    }

    @Override
    public FragmentStateMask getAccountPanel() {
        return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).getAccountPanel() : null;
    }

    @Override
    public boolean hasRootLayout() {
        return false;
    }

    @Override
    public int getListViewId() {
        return android.R.id.list;
    }

    /** A child order of this ticket's order opens in a ticket of its own. */
    @Override
    public void onOrderSelected(OrderInfo order, Double price) {
        startActivity(buildIntentFromOrder(requireActivity(), order, Boolean.TRUE, price));
    }

    /** What the ticket keeps across a restart: the changed rows, the side and the event side. */
    public static class EditState implements OrderEditState {
        public static final Parcelable.Creator<EditState> CREATOR = new Parcelable.Creator<EditState>() {
            @Override
            public EditState createFromParcel(Parcel in) {
                EditState state = new EditState();
                state.enabledFlags = in.createBooleanArray();
                state.sideChar = (char) in.readInt();
                state.eventSide = EventContractData.Side.fromKey(in.readString());
                return state;
            }

            @Override
            public EditState[] newArray(int size) {
                return new EditState[size];
            }
        };

        public boolean[] enabledFlags;
        public char sideChar;
        public EventContractData.Side eventSide;

        @Override
        public boolean[] getEnabledFlags() {
            return enabledFlags;
        }

        @Override
        public void setEnabledFlags(boolean[] flags) {
            enabledFlags = flags;
        }

        @Override
        public char getSideChar() {
            return sideChar;
        }

        @Override
        public EventContractData.Side getEventSide() {
            return eventSide;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeBooleanArray(enabledFlags);
            dest.writeInt(sideChar);
            dest.writeString(eventSide != null ? eventSide.key() : null);
        }
    }
}
