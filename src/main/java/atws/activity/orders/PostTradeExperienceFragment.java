/*
 * Drives the screen shown after an order is placed: order status, price, time, account, a row of
 * follow-up actions, and optional chart, calendar and web-app panes. Order data comes from a
 * PostTradeExperienceSubscription. Its onDataChanged and showError callbacks hop to the main
 * thread and run updateOrderViews or showFailedState. Those set the shared subscribeState field to
 * SUBSCRIBED, SUCCEEDED or FAILED, and every update* method reads that field to decide what to
 * show. The subscription's auto-refresh flag picks chart mode or details mode; toggleChartMode
 * flips it, and updateChartVisibility then builds or tears down the chart. Action buttons start
 * other activities or open dialogs that createDialog builds by numeric id.
 */
package atws.activity.orders;

import atws.app.R;
import common.StringUtils;

import app.contract.SecurityType;

import app.navigation.ServiceLocator;

import account.Account;
import account.AllocationDataHolder;

import app.contract.Contract;

import contractdetails.ContractDetailsData;

import app.lorrevik.PostTradeChartSubscription;
import app.lorrevik.SingletonLists;

import resources.ResourceStrings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseActivity;
import atws.activity.booktrader.BookTraderActivity;
import atws.activity.calendar.CalendarFragment;
import atws.activity.combo.webapp.WebAppComboActivity;
import atws.activity.contractdetails2.OrderActionsHelper;
import atws.activity.customereffortscore.BaseCustomerEffortScoreBottomSheet;
import atws.activity.orders.posttrade.OrderSummary;
import atws.activity.orders.posttrade.OrderSummaryData;
import atws.activity.orders.posttrade.PostTradeAdapter;
import atws.activity.orders.posttrade.PostTradeState;
import atws.activity.shareposttrade.SharePostTradeBottomSheet;
import atws.activity.trades.BaseTradesFragment;
import atws.activity.trades.unlimited.UnlimitedTradesActivity;
import atws.activity.melneno.restapiwebapp.posttrade.PostTradeWebAppFragment;
import atws.shared.activity.alerts.AlertHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.activity.orders.AbstractOrderActivity;
import atws.shared.activity.orders.OrderCancelHelper;
import atws.shared.activity.orders.OrderDataParcelable;
import atws.shared.activity.orders.OrderEntryCallbacks;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.chart.ChooserHolder;
import atws.shared.chart.ChartEventListener;
import atws.shared.chart.ChartView;
import atws.shared.chart.XScroll;
import atws.shared.fyi.TradePushAdvBottomSheet;
import atws.shared.fyi.TradePushAdvShowPoint;
import atws.shared.options.OptionsUtils;
import atws.shared.orders.OrderStatus;
import atws.shared.persistent.PersistentSettings;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.recurringinvestment.RecurringInvestmentRow;
import atws.shared.ui.component.SectionRowItem;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RecordUtils;
import atws.shared.web.WebAppContext;

import control.FieldFilter;
import control.OrderSide;
import control.Record;
import control.SessionTracker;
import control.ControlRegistry;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

import orders.Order;
import orders.OrderListener;
import orders.OrderRulesResponse;
import orders.OrderStatusRecord;

import org.json.JSONException;

import utils.CodecUtils;
import utils.FeaturesHelper;
import utils.Logger;
import utils.TextFormatter;

/**
 * Screen controller typed on its own subscription class. It also serves as the order-entry
 * callback target and as the chart listener that the chart subscription registers and removes.
 */
public class PostTradeExperienceFragment extends BasePostTradeExperienceFragment<PostTradeExperienceSubscription> implements OrderEntryCallbacks, ChartCallbacks.ChartListener {

    /**
     * Section header whose expanded state mirrors details mode, the inverse of the subscription's
     * auto-refresh flag; tapping it runs toggleChartMode.
     */
    public SectionRowItem detailsToggle;
    public ViewGroup contentContainer;
    public ImageView statusIcon;
    /**
     * Live chart; null whenever chart mode is off or after removeChart, so each user checks it
     * before use.
     */
    public ChooserHolder chart;
    public XScroll scrollView;
    public ViewGroup chartHolder;
    public TextView statusText;
    public TextView priceText;
    public TextView timeText;
    public TextView accountText;
    public OrderActionsViewModel orderActions;
    public View chartModeView;
    public ViewGroup calendarContainer;
    public View postTradeWebappView;
    public HorizontalScrollView buttonsScroll;
    public View newBadgeEnd;
    public Button viewTradesButton;
    public View bookTraderButton;
    public View comboButton;
    public View tradeActionsView;
    public View fyiView;
    /**
     * Main-looper handler; shareViaEmail uses it to re-enable the share button after its tap lock.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Receives either the state items from applyOrderState or the single summary built by
     * addSummaryRows; each submitList call replaces the whole list.
     */
    public PostTradeAdapter adapter = new PostTradeAdapter();

    @Override
    public BaseActivity getActivity2() {
        // Casts the host; returns null while detached, and throws ClassCastException if the host
        // is not a BaseActivity.
        return (BaseActivity)getActivity();
    }

    @Override
    public String getFragmentName() {
        return "PostTradeExperienceFragment";
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.post_trade_experience_fragment, container, false);
    }

    @Override
    public void onRestoreHook() {
        // After a restore, re-applies the calendar pane, the failed look (a no-op unless
        // subscribeState is FAILED) and the trade push advertisement check.
        super.onRestoreHook();
        updateCalendar();
        showFailedState();
        showTradePushAdv();
    }

    @Override
    public void initViews() {
        // The id string is passed through unchanged; the bottom sheet decides eligibility itself.
        BaseCustomerEffortScoreBottomSheet.showSheetIfEligible("367669969", getChildFragmentManager());
    }

    @Override
    public void onBeforeDestroy() {
        // removeChart unregisters this fragment from the chart subscription and destroys the chart
        // before the base teardown runs.
        removeChart();
        super.onBeforeDestroy();
    }

    @Override
    public void onViewCreatedGuarded(final View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // Called first so the subscription exists before the getSubscription lookups below, which
        // log a warning and skip their setup when it is null.
        getOrCreateSubscription();
        view.findViewById(R.id.back_button).setOnClickListener(it -> onBackClicked(it));
        // filledIcon is inherited from the base class; it is tinted from a theme attribute so it
        // follows the current theme.
        filledIcon.setImageTintList(BaseUIUtil.getThemeColorStateList(filledIcon.getContext(), R.attr.trade_sellblue));

        contentContainer = view.findViewById(R.id.content_container);
        statusIcon = view.findViewById(R.id.order_status_icon);
        scrollView = view.findViewById(R.id.scroll_view);
        chartHolder = view.findViewById(R.id.chart_holder);
        detailsToggle = new SectionRowItem(view.findViewById(R.id.toggle_container), this::toggleChartMode);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.content_holder);
        // No item animator, so replacing the list via submitList swaps rows without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        statusText = view.findViewById(R.id.main_status);
        priceText = view.findViewById(R.id.price);
        timeText = view.findViewById(R.id.datetime);
        accountText = view.findViewById(R.id.account);
        comboButton = view.findViewById(R.id.combo_btn);
        comboButton.setOnClickListener(it -> openWebAppCombo(it));
        bookTraderButton = view.findViewById(R.id.book_trader_btn);
        bookTraderButton.setOnClickListener(it -> openBookTrader(it));
        tradeActionsView = view.findViewById(R.id.post_trade_actions);
        ViewStub oneClickTradingStub = view.findViewById(R.id.one_click_trading_stub);
        Point screenSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
        // The one-click trading area gets 40 percent of the display width; for example, 1080 px /
        // 2.5 gives 432 px, truncated by the int cast.
        orderActions = new OrderActionsViewModel(oneClickTradingStub, (int)(screenSize.x / 2.5), getLogger());
        // Each action in the view model is bound to the handler below that opens the matching
        // screen or dialog.
        orderActions.setActionClickListener(OrderActionsViewModel.OrderAction.OPEN_OE_FOR_MODIFY, it -> openOrderModify(it));
        orderActions.setActionClickListener(OrderActionsViewModel.OrderAction.CANCEL_ORDER, it -> showCancelDialog(it));
        orderActions.setActionClickListener(OrderActionsViewModel.OrderAction.EXIT_STRATEGY, it -> openLorreVik(it));
        orderActions.setActionClickListener(OrderActionsViewModel.OrderAction.CREATE_ALERT, it -> openCreateAlert(it));
        orderActions.setActionClickListener(OrderActionsViewModel.OrderAction.DUPLICATE_ORDER, it -> duplicateOrder(it));
        orderActions.setActionClickListener(OrderActionsViewModel.OrderAction.OPPOSITE_ORDER, it -> openOppositeOrder(it));
        orderActions.setActionClickListener(OrderActionsViewModel.OrderAction.RECURRING_INVESTMENT, it -> openRecurringInvestment(it));
        orderActions.setActionClickListener(OrderActionsViewModel.OrderAction.OPTION_WIZARD, it -> openOptionWizardClick(it));
        orderActions.setActionClickListener(OrderActionsViewModel.OrderAction.OPTION_CHAIN, it -> openOptionChainClick(it));
        orderActions.setActionClickListener(OrderActionsViewModel.OrderAction.PROTECT_POSITION, it -> protectPosition(it));
        chartModeView = view.findViewById(R.id.chart_mode_stub);
        // Starts hidden; updateChartVisibility just below shows it only in auto-refresh mode.
        chartModeView.setVisibility(View.GONE);
        // Expanded means details mode, so the toggle opens only when auto-refresh is off; the
        // false argument applies the initial state.
        detailsToggle.setExpanded(!getOrCreateSubscription().isAutoRefresh(), false);
        updateChartVisibility();
        viewTradesButton = view.findViewById(R.id.post_trade_open_trades);
        viewTradesButton.setOnClickListener(it -> openTrades(it));
        viewTradesButton.setText(CodecUtils.encode(ResourceStrings.getString(R.string.OPEN_TRADES)));
        // Stays hidden until updateOrderViews sees a filled status.
        viewTradesButton.setVisibility(View.GONE);
        newBadgeEnd = view.findViewById(R.id.order_status_new_badge_end);
        buttonsScroll = view.findViewById(R.id.order_status_op_actions_scroll);
        // The listener is installed only when both views exist, because onScrollChanged
        // dereferences newBadgeEnd without a check.
        if (newBadgeEnd != null && buttonsScroll != null) {
            buttonsScroll.setOnScrollChangeListener((host, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChanged(host, scrollX, scrollY, oldScrollX, oldScrollY));
        } else {
            getLogger().warn("Can't setup scroll listener for order actions buttons. m_orderActionsNewBadgeEnd is: " + newBadgeEnd + " m_buttonsScroll  is: " + buttonsScroll);
        }
        Button cancelButton = (Button)view.findViewById(R.id.cancel_order);
        // This button opens confirmation dialog 179, not the cancel dialog 12 used by the
        // CANCEL_ORDER action.
        cancelButton.setOnClickListener(it -> showConfirmDialog(it));
        initCalendarWebapp(view);
        initPostTradeWebapp(view);
        // Must follow initCalendarWebapp, which assigns calendarContainer; without it
        // updateCalendar returns at once.
        updateCalendar();
        // Observed with the view lifecycle owner, so state updates stop when the view is destroyed
        // and do not touch released views.
        getOrCreateSubscription().observeState(getViewLifecycleOwner(), this::applyOrderState);
        OrderUtils.reattachStatusFailListener(requireActivity());
        // Details events feed onScrollRequest, which ignores null values.
        getOrCreateSubscription().observeDetails(getViewLifecycleOwner(), this::onScrollRequest);
        view.requireViewById(R.id.share_option).setOnClickListener(it -> shareViaEmail(it));
        // Visibility is set later in updateOrderViews, from the security type and a feature flag.
        fyiView = view.findViewById(R.id.fyi_hub_stub);
    }

    /**
     * Loaded and not-loaded layouts are mutually exclusive. When loaded, the content container
     * hides, the status icon shows, the state's items fill the list and its amount replaces the
     * price. When not loaded, the list and price are left to addSummaryRows and updateOrderViews.
     */
    public final void applyOrderState(PostTradeState state) {
        BaseUIUtil.setVisibleOrGone(contentContainer, !state.isLoaded());
        BaseUIUtil.setVisibleOrGone(statusIcon, state.isLoaded());
        updateMessageVisibility();
        if (state.isLoaded()) {
            adapter.submitList(state.getItems());
            priceText.setText(TextFormatter.format(state.getAmount(), priceText.getContext()));
        }
    }

    private void onBackClicked(View view) {
        // Null once the fragment is detached; the back press is then skipped.
        ComponentActivity activity = getActivity2();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Shared by the duplicate (false) and opposite (true) actions. The order copy is taken from
     * the subscription, and the fragment arguments go along with it to
     * OrderActionsHelper.placeOrderCopy.
     */
    public final void openModifyOrder(boolean isOppositeOrder) {
        PostTradeExperienceSubscription subscription = getSubscription();
        Order order = subscription != null ? subscription.createOrderRequest() : null;
        OrderActionsHelper.placeOrderCopy(getActivity(),
                getArguments(),
                OrderDataParcelable.fromOrder(order),
                isOppositeOrder,
                true);
    }

    /**
     * Any non-null details event scrolls the page down by 100 dp, converted to pixels, and then
     * calls markStopped on the subscription.
     */
    public final void onScrollRequest(PostTradeExperienceSubscription.EmptyState action) {
        if (action != null) {
            scrollView.smoothScrollBy(0, BaseUIUtil.dpToPx(100));
            getOrCreateSubscription().markStopped();
        }
    }

    public final void updateScrollVisibility() {
        // The action buttons row is shown only in SUCCEEDED, so it stays hidden while loading and
        // after a failure.
        BaseUIUtil.setVisibleOrGone(buttonsScroll, subscribeState == OrderStatusRequest.SUCCEEDED);
    }

    public final void updateOrderActions() {
        // In FAILED state or web-app mode, the whole actions row is hidden and the per-button
        // checks are skipped.
        boolean hideTradeActions = subscribeState == OrderStatusRequest.FAILED || ControlRegistry.getInstance().getSessionTracker().isWebAppEnabled();
        if (!hideTradeActions) {
            Record record = getOrCreateSubscription().getRecord();
            boolean isOrderEditable = RecordUtils.isOrderEditable(record);
            bookTraderButton.setVisibility(isOrderEditable ? View.VISIBLE : View.GONE);
            boolean isTradeActionsEnabled = RecordUtils.hasSymbolMatch(record);
            comboButton.setVisibility(isTradeActionsEnabled ? View.VISIBLE : View.GONE);
            // The row hides only when both buttons are hidden. For example, a non-editable order
            // whose symbol matches keeps the row, showing just the combo button.
            hideTradeActions = !isOrderEditable && !isTradeActionsEnabled;
        }
        BaseUIUtil.setVisibleOrGone(tradeActionsView, !hideTradeActions);
    }

    public void updateRecurringButton(Record record) {
        // With no record or no recurring plans, the method returns early; the button text and
        // badge visibility keep their previous values.
        if (record == null || RecurringInvestmentManager.getInstance().isEmpty()) {
            return;
        }
        RecurringInvestmentRow forRecord = RecurringInvestmentManager.getInstance().getRowByConid(record.getContract().getConid());
        TextView recurringButton = (TextView) orderActions.getButton(OrderActionsViewModel.OrderAction.RECURRING_INVESTMENT);
        // An existing plan for this conid switches the label to the manage wording.
        recurringButton.setText(forRecord != null ? R.string.OMO_MENU_RECURRING_MANAGE : R.string.OMO_MENU_RECURRING);
        boolean isVisible = false;
        // The new badges show only when recurring investment is allowed for the record, no plan
        // exists yet, and the persisted advert setting is on.
        if (isRecurringInvestmentAllowed(record) && forRecord == null) {
            isVisible = PersistentSettings.instance.isRecurringInvestmentsPostTradeAds();
        }
        BaseUIUtil.setVisibleOrGone(findViewById(R.id.order_status_op_actions_new_badge), isVisible);
        BaseUIUtil.setVisibleOrGone(newBadgeEnd, isVisible);
    }

    public final void updateCalendar() {
        // Null when the layout has no calendar destination or initCalendarWebapp has not run yet.
        if (calendarContainer == null) {
            return;
        }
        PostTradeExperienceSubscription subscription = getSubscription();
        // The calendar needs a successful load, a live subscription and web-app mode off; the
        // security type check then narrows it further.
        boolean isCalendarVisible = subscribeState == OrderStatusRequest.SUCCEEDED && subscription != null &&
                !ControlRegistry.getInstance().getSessionTracker().isWebAppEnabled();
        if (isCalendarVisible) {
            isCalendarVisible = RecordUtils.isMatchingType(subscription.getSecType());
        }
        BaseUIUtil.setVisibleOrGone(calendarContainer, isCalendarVisible);
    }

    public final void onScrollChanged(View scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Fades the trailing badge according to how far the buttons row is scrolled relative to
        // the recurring button.
        newBadgeEnd.setAlpha(orderActions.computeBadgeAlpha(scrollX, R.id.order_status_op_actions_recurring, scrollView));
    }

    public final void initCalendarWebapp(View parentView) {
        calendarContainer = parentView.findViewById(R.id.post_trade_calendar_destination);
        SessionTracker ss = ControlRegistry.getInstance().getSessionTracker();
        // The calendar fragment is used only outside web-app mode, and only when the session
        // allows the calendar.
        boolean webAppAllowedForAccount = !ss.isWebAppEnabled() && ss.isCalendarAllowed();
        if (webAppAllowedForAccount && calendarContainer != null) {
            AbstractOrderActivity subscription = getSubscription();
            if (subscription != null) {
                WebAppContext data = new WebAppContext();
                // The calendar page address is the subscription's conid-exchange text.
                data.setUrl(subscription.getConidExchange().toString());
                data.setFullScreen(true);
                Bundle args = new Bundle();
                args.putParcelable("atws.activity.webapp.url.data", data);
                // addChildFragment skips the add when the tag already exists, so a recreated view
                // does not stack a second calendar.
                addChildFragment("CalendarWebappFragment", R.id.post_trade_calendar_fragment_container, CalendarFragment.class, args);
            } else {
                getLogger().warn(".initCalendarWebapp can't init Calendar webapp. Subscription is null");
            }
        }
    }

    public final void initPostTradeWebapp(View root) {
        postTradeWebappView = root.findViewById(R.id.web_holder);
        // The opposite condition to the calendar: this pane appears only in web-app mode, so at
        // most one of the two is added.
        if (ControlRegistry.getInstance().getSessionTracker().isWebAppEnabled() && postTradeWebappView != null) {
            AbstractOrderActivity subscription = getSubscription();
            if (subscription != null) {
                // Applies FAILED/web-app visibility before the child fragment is attached.
                updateWebappVisibility();
                Bundle args = PostTradeWebAppFragment.createArguments(subscription.getConidExchange());
                addChildFragment("PostTradeWebappFragment", R.id.web_holder, PostTradeWebAppFragment.class, args);
            } else {
                getLogger().warn(".initCalendarWebapp can't init PostTrade webapp. Subscription is null");
            }
        }
    }

    public final void updateChartVisibility() {
        // Auto-refresh means chart mode. The chart-mode view and the chart follow this flag, while
        // the toggle shows the inverse.
        boolean isAutoRefresh = getOrCreateSubscription().isAutoRefresh();
        BaseUIUtil.setVisibleOrGone(chartModeView, isAutoRefresh);
        if (isAutoRefresh) {
            chartHolder.requestLayout();
            startChart();
            // Posted so the holder size is read on a later main-thread pass, after the requested
            // layout, instead of the size it had before.
            chartModeView.post(this::updateChartSize);
        } else {
            // Leaving chart mode unsubscribes the contract and destroys the chart.
            stopChart();
        }
    }

    public final void updateMessageVisibility() {
        boolean messageVisible = true;
        PostTradeExperienceSubscription subscription = getOrCreateSubscription();
        // The time text is shown only while the state is not loaded and the request has not
        // FAILED.
        if (subscription.getState().isLoaded()) {
            messageVisible = false;
        }
        messageVisible = messageVisible &&  subscribeState != OrderStatusRequest.FAILED;
        BaseUIUtil.setVisibleOrGone(timeText, messageVisible);
    }

    public final void updatePriceVisibility() {
        // The price is hidden only in FAILED state.
        BaseUIUtil.setVisibleOrGone(priceText, subscribeState != OrderStatusRequest.FAILED);
    }

    public final void updateWebappVisibility() {
        boolean webappVisible = subscribeState != OrderStatusRequest.FAILED && ControlRegistry.getInstance().getSessionTracker().isWebAppEnabled() &&
                postTradeWebappView != null;
        BaseUIUtil.setVisibleOrGone(postTradeWebappView, webappVisible);
    }

    public final void updateDetailsToggle() {
        // The toggle can be used only after a successful load; SUBSCRIBED and FAILED disable it.
        detailsToggle.setEnabled(subscribeState == OrderStatusRequest.SUCCEEDED);
    }

    public final void updateOrderViews() {
        PostTradeExperienceSubscription subscription = getSubscription();
        Order order = subscription != null ? subscription.createOrderRequest() : null;
        // A missing or invalid order, or views not yet bound, keeps the screen in SUBSCRIBED with
        // a loading icon and skips all other updates.
        boolean isOrderNeedsUpdate = order == null || !order.isValid() || statusText == null;
        if (isOrderNeedsUpdate) {
            subscribeState = OrderStatusRequest.SUBSCRIBED;
            setIconStatus(OrderIconStatus.LOADING);
            return;
        }
        subscribeState = OrderStatusRequest.SUCCEEDED;
        updateScrollVisibility();
        // Keeps the orderId field in step with the id the base class now reports, and logs the
        // change.
        Long lastOrder = getOrderId();
        if (!StringUtils.equal(lastOrder, orderId)) {
            getLogger().info("localUpdateMainOrderFromOrderData: orderId changed " + orderId + " -> " + lastOrder);
            orderId = lastOrder;
        }
        String orderStatus = StringUtils.nullToEmpty(order.getStatus());
        // Statuses are matched by id with containsId, so the status text can carry more than one
        // id.
        boolean isDone = StringUtils.containsId(OrderStatus.FILLED.getId(), orderStatus);
        boolean isCancelled =
                StringUtils.containsId(OrderStatus.CANCELLED.getId(), orderStatus) || StringUtils.containsId(OrderStatus.PENDING_CANCEL.getId(), orderStatus);
        // A loaded state always shows the fixed filled text. Otherwise the order's own message is
        // preferred, with the raw status formatted into a label as the fallback.
        if (getOrCreateSubscription().getState().isLoaded()) {
            statusText.setText(ResourceStrings.getString(R.string.PTE_ORDER_STATUS_FILLED));
        } else {
            String statusMessage = StringUtils.nullToEmpty(order.getStatusMessage());
            if (StringUtils.isNotEmpty(statusMessage)) {
                statusText.setText(statusMessage);
            } else {
                statusText.setText(String.format(ResourceStrings.getString(R.string.LBL_DESCRIPTION_STATUS), orderStatus));
            }
        }
        // The price is written here only when not loaded, because applyOrderState writes the
        // amount in that case. An empty price falls back to the alternate price.
        if (!getOrCreateSubscription().getState().isLoaded()) {
            String formatted = StringUtils.emptyIfBlank(order.getPrice());
            if (StringUtils.isEmpty(formatted)) {
                formatted = StringUtils.emptyIfBlank(order.getAltPrice());
            }
            priceText.setText(formatted);
        }
        timeText.setText(StringUtils.nullToEmpty(order.getTime()));
        // Filled wins over cancelled, and both win over submitted. For example, a status
        // containing only the pending-cancel id gives CANCELLED, and an unmatched status gives
        // SUBMITTED.
        OrderIconStatus status =
                isDone ? OrderIconStatus.FILLED : (
                        isCancelled ? OrderIconStatus.CANCELLED : OrderIconStatus.SUBMITTED
                );
        setIconStatus(status);
        updateDetailsToggle();
        // The trades button appears only for filled orders.
        viewTradesButton.setVisibility(isDone ? View.VISIBLE : View.GONE);
        accountText.setText(String.format(ResourceStrings.getString(R.string.FOR_ACCOUNT),
                BaseUIUtil.wrapBidi(StringUtils.emptyIfBlank(subscription.getRecord().getAccountName()))));
        Record record = subscription.getRecord();
        orderActions.updateAvailabilities(order, record, subscription.getUnderlyingRecord());
        if (newBadgeEnd != null) {
            // Sets the badge fade for the current scroll offset, since the scroll listener fires
            // only on movement.
            newBadgeEnd.setAlpha(orderActions.computeBadgeAlpha(buttonsScroll.getScrollX(), R.id.order_status_op_actions_recurring, buttonsScroll));
        } else {
            getLogger().warn("Can't setup initial transparency for new badge");
        }
        updateRecurringButton(record);
        updateOrderActions();
        // Account alerts are skipped in legacy mode.
        if (!FeaturesHelper.getInstance().isLegacyMode()) {
            AlertHelper.showAccountAlerts(getActivity2(), (Account) order.getAccount());
        }
        updateCalendar();
        // In right-to-left layouts, the tag marks that the listener is installed, so it is added
        // once. After the first layout, the row waits 500 ms and then scrolls fully right.
        if (BaseUIUtil.isRtl() && buttonsScroll.getTag() == null) {
            buttonsScroll.setTag(new Object());
            buttonsScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // One-shot: the listener removes itself on its first callback.
                    getButtonsScroll(PostTradeExperienceFragment.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    getButtonsScroll(PostTradeExperienceFragment.this).postDelayed(this::scrollToEnd, 500);
                }

                private void scrollToEnd() {
                    getButtonsScroll(PostTradeExperienceFragment.this).fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
        // The event-contract panel needs both an event-contract security type and the post-trade
        // feature flag.
        BaseUIUtil.setVisibleOrGone(fyiView, SecurityType.isEventContract(record.getSecurityType()) && FeaturesHelper.getInstance().isPostTradeEnabled());
    }


    public final void addChildFragment(String tag, int destinationId, Class targetClass, Bundle args) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Idempotent by tag: the add is committed only when no child fragment with that tag
        // exists.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            fragmentManager.beginTransaction()
                    .add(destinationId, targetClass, args, tag)
                    .commit();
        }
    }

    public final void onConfigChangedDelayed() {
        updateChartSize();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Resizes the chart 50 ms later, so the holder has a chance to lay out for the new
        // configuration first.
        chartModeView.postDelayed(this::onConfigChangedDelayed, 50L);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public ChartEventListener getChartListener() {
        // Null whenever chart mode is off.
        return chart;
    }

    @Override
    public OrderListener getOrderCallback() {
        // The subscription handles order callbacks; null when none exists.
        return getSubscription();
    }

    public boolean shouldShowOrderDetails() {
        // Order details apply only while the state is not loaded; loaded states show the state's
        // own items.
        return !getOrCreateSubscription().getState().isLoaded();
    }

    @Override
    public PostTradeExperienceSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        // The key and extra args are ignored; the fragment arguments go to the subscription, and
        // requireArguments throws when there are none.
        return new PostTradeExperienceSubscription(key, requireArguments());
    }

    @Override
    public void onRecordChanged(Record record) {
        // Order matters: the underlying is loaded and the chart retargeted before updateOrderViews
        // recomputes action availability.
        super.onRecordChanged(record);
        PostTradeExperienceSubscription subscription = getSubscription();
        if (subscription != null) {
            subscription.loadUnderlying(record);
        }
        ChooserHolder currentChart = chart;
        if (currentChart != null) {
            currentChart.updateRecord(record);
        }
        updateOrderViews();
    }

    public void onRecordUpdate(Record record, FieldFilter filter) {
        // The parameters are unused; availability is recomputed from the subscription's current
        // main and underlying records.
        PostTradeExperienceSubscription subscription = getSubscription();
        if (subscription != null) {
            orderActions.refreshAvailabilities(subscription.getRecord(), subscription.getUnderlyingRecord());
        }
    }

    public void onUnderlyingRecordUpdate(Record record, FieldFilter filter) {
        // Same refresh as onRecordUpdate, so a change to either record updates the actions.
        PostTradeExperienceSubscription subscription = getSubscription();
        if (subscription != null) {
            orderActions.refreshAvailabilities(subscription.getRecord(), subscription.getUnderlyingRecord());
        }
    }

    private void stopChart() {
        View view = chartHolder;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        PostTradeExperienceSubscription subscription = getSubscription();
        Record record = subscription != null ? subscription.getRecord() : null;
        // Unsubscribes chart data for the contract only when a record exists; the chart is removed
        // either way.
        if (record != null) {
            PostTradeChartSubscription updater = subscription.getChartSubscription();
            if (updater != null) {
                updater.setSubscribed(record.getContract(), false);
            }
        }
        removeChart();
    }

    private void removeChart() {
        // The holder is cleared even when no chart exists, so leftover views are dropped.
        if (chartHolder != null) {
            chartHolder.removeAllViews();
        }
        if (chart == null) {
            return;
        }
        PostTradeExperienceSubscription subscription = getSubscription();
        ChartCallbacks chartSubscription = subscription != null ? subscription.getChartSubscription() : null;
        if (chartSubscription != null) {
            // Unregisters this listener before destroying the chart, so no updates reach a
            // destroyed chart.
            chartSubscription.removeListener(this);
        }
        chart.destroy();
        // Nulled so the pending layout callbacks in startChart see no chart and return.
        chart = null;
    }

    private void openWebAppCombo(View view) {
        // Copies the fragment arguments into the launch intent and adds the transparent flag.
        Bundle arguments = new Bundle(getArguments());
        Intent launchIntent = new Intent(getContext(), WebAppComboActivity.class);
        launchIntent.putExtras(arguments);
        launchIntent.putExtra("atws.activity.transparent", true);
        getActivity().startActivity(launchIntent);
    }

    private void openBookTrader(View view) {
        Bundle arguments = new Bundle(getArguments());
        Intent launchIntent = new Intent(getContext(), BookTraderActivity.class);
        launchIntent.putExtras(arguments);
        launchIntent.putExtra("atws.activity.transparent", true);
        getActivity().startActivity(launchIntent);
    }

    private void openCreateAlert(View view) {
        openOrderDetails();
    }

    private void openLorreVik(View view) {
        openOrderSetup();
    }

    private void openOrderModify(View view) {
        // The current screen is finished, and the order-entry intent is started from the same
        // activity.
        getActivity().finish();
        getActivity().startActivity(createOrderIntent());
    }

    private void protectPosition(View view) {
        openPositionProtect();
    }

    private void duplicateOrder(View view) {
        openModifyOrder(false);
    }

    public final void openOppositeOrder(View view) {
        openModifyOrder(true);
    }

    private void openTrades(View view) {
        // Legacy trades mode opens transaction history; otherwise it opens the unlimited trades
        // screen for this order.
        Intent intent = BaseTradesFragment.isLegacyTradesMode() ? buildTransactionHistoryIntent() : buildUnlimitedTradesIntent();
        getActivity().startActivity(intent);
    }

    public final void openRecurringInvestment(View view) {
        openRecurringInvestment();
    }

    public final void openOptionWizardClick(View view) {
        openOptionWizard();
    }

    public final void openOptionChainClick(View view) {
        openOptionChain();
    }

    private void showCancelDialog(View view) {
        // Id 12 is built in createDialog as the cancel confirmation.
        getActivity2().showDialog(12);
    }

    public final void showConfirmDialog(View view) {
        // Id 179 is built in createDialog with a WARNING title.
        getActivity2().showDialog(179);
    }

    public final void openOrderSetup() {
        Activity activity = getActivity();
        if (activity != null) {
            // Contract data here comes from the host activity's intent; openOrderDetails reads it
            // from the fragment arguments instead.
            ContractDetailsData data = ContractDetailsData.fromIntent(activity.getIntent());
            OrderActionsHelper.showLorreVik(activity, getActivity2().getSubscriptionKey(), data, orderId, getOrderSide());
        }
    }

    public final void openOrderDetails() {
        PostTradeExperienceSubscription subscription = getSubscription();
        if (subscription == null) {
            return;
        }
        Order order = subscription.createOrderRequest();
        Bundle arguments = getArguments();
        // The alert screen opens only for a valid order with arguments present; a non-Account
        // account is passed as null.
        if (order != null && order.isValid() && arguments != null) {
            Activity activity = getActivity2();
            ContractDetailsData data = (ContractDetailsData) arguments.getParcelable("atws.contractdetails.data");
            Account account = order.getAccount() instanceof Account ? (Account) order.getAccount() : null;
            activity.startActivity(OrderActionsHelper.createAlertIntent(activity, data, subscription.getSecType().getCode(), account, "post_trade"));
        }
    }

    public final Intent buildUnlimitedTradesIntent() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Without arguments, the trades screen opens unfiltered.
            return new Intent(requireContext(), UnlimitedTradesActivity.class);
        }
        ContractDetailsData data = (ContractDetailsData) arguments.getParcelable("atws.contractdetails.data");
        Contract contract = data != null ? data.getContract() : null;
        // A missing order id defaults to Long.MAX_VALUE; the contract symbol is null when no
        // contract data is present.
        return UnlimitedTradesActivity.createIntent(requireContext(), arguments.getString("atws.activity.conidExchange", null),
                arguments.getString("atws.act.order.account"), contract != null ? contract.getSymbol() : null,
                arguments.getLong("atws.act.order.orderId", Long.MAX_VALUE));
    }

    @Override
    public void showError(String body) {
        // The body text is ignored; the failure is applied on the main thread.
        BaseTwsPlatform.runOnMainThread(this::onOrderStatusFailed);
    }

    public final void onOrderStatusFailed() {
        // FAILED must be set before showFailedState, which returns early for any other state.
        subscribeState = OrderStatusRequest.FAILED;
        showFailedState();
    }

    @Override
    public void onDataChanged() {
        // Data callbacks are moved onto the main thread before touching views.
        BaseTwsPlatform.runOnMainThread(this::onOrderDataChanged);
    }

    public final void onOrderDataChanged() {
        // Posted work may run after the fragment is detached; isAdded skips it then.
        if (isAdded()) {
            updateOrderViews();
            // Summary rows are built only while not loaded; the loaded state's items come from
            // applyOrderState.
            if (!getOrCreateSubscription().getState().isLoaded()) {
                addSummaryRows();
            }
        }
    }

    public final void showFailedState() {
        if (subscribeState != OrderStatusRequest.FAILED) {
            return;
        }
        // Each update call below reads FAILED and hides or disables its part of the screen.
        setIconStatus(OrderIconStatus.FAILED);
        statusText.setText(ResourceStrings.getString(R.string.CNTR_DETAILS_ERROR));
        updatePriceVisibility();
        updateMessageVisibility();
        updateDetailsToggle();
        updateOrderActions();
        updateCalendar();
        updateWebappVisibility();
        updateScrollVisibility();
    }

    public void showStatusMessage(String body) {
        OrderUtils.showOrderStatusRequestFail(requireActivity(), body);
    }

    /**
     * Static accessors used by the anonymous layout listeners to reach fields through the outer
     * instance.
     */
    public static HorizontalScrollView getButtonsScroll(PostTradeExperienceFragment fragment) {
        return fragment.buttonsScroll;
    }

    public static ChooserHolder getChart(PostTradeExperienceFragment fragment) {
        return fragment.chart;
    }

    public static ViewGroup getChartHolder(PostTradeExperienceFragment fragment) {
        return fragment.chartHolder;
    }

    public final void openOptionChain() {
        PostTradeExperienceSubscription subscription = getSubscription();
        if (subscription != null) {
            OptionsUtils.openChain(subscription.getRecord(), subscription.getUnderlyingRecord(), getHostActivity(), getLogger());
        } else {
            getLogger().warn(".openOptionChain. Failed: subscription not found");
        }
    }

    public final void openOptionWizard() {
        PostTradeExperienceSubscription subscription = getSubscription();
        if (subscription != null) {
            OptionsUtils.openWizard(subscription.getRecord(), subscription.getUnderlyingRecord(), getHostActivity(), getLogger());
        } else {
            getLogger().warn(".openOptionWizard. Failed: subscription not found");
        }
    }

    public final void startChart() {
        Logger.info("PostTradeExperienceFragment.startChart()");
        final FragmentActivity activity = getActivity();
        // A null host aborts with a logged error and leaves the holder as it was.
        if (activity == null) {
            Logger.error("PostTradeExperienceFragment.startChart() aborted. Activity is null");
            return;
        }
        PostTradeExperienceSubscription subscription = getSubscription();
        PostTradeChartSubscription chartSubscription = subscription != null ? subscription.getChartSubscription() : null;
        // No chart subscription means no chart; the holder is hidden.
        if (chartSubscription == null) {
            chartHolder.setVisibility(View.GONE);
            return;
        }
        chartHolder.setVisibility(View.VISIBLE);
        chart = new ChooserHolder(activity,
                chartHolder, false, chartSubscription, ChartView.Mode.postTradeExperience, subscription.getRecord());
        chart.setChartClickListener(clickListener);
        View view = chart.getView();
        chartHolder.addView(view);
        // One-shot listener that waits for the holder's first layout before the chart data is
        // attached.
        chartHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                chartHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // stopChart or removeChart may have nulled the chart before layout; nothing is
                // attached then.
                if (getChart(PostTradeExperienceFragment.this) == null) {
                    return;
                }
                chartHolder.requestLayout();
                // Posted after requestLayout so sizing uses the laid-out holder dimensions.
                chartHolder.post(this::layoutChart);
            }

            private void layoutChart() {
                PostTradeExperienceSubscription subscription = getSubscription();
                PostTradeChartSubscription chartSubscription = subscription != null ? subscription.getChartSubscription() : null;
                if (getChart(PostTradeExperienceFragment.this) == null || chartSubscription == null) {
                    return;
                }
                // Attach the fragment, then size the chart, then set the contract and record on
                // the chart subscription, in that order.
                chartSubscription.attachFragment(PostTradeExperienceFragment.this);
                refreshChartSize(PostTradeExperienceFragment.this);
                Record r = subscription.getRecord();
                chartSubscription.setRecord(r.getContract(), r);
            }

        });
    }

    /**
     * Opens contract details when the chart is tapped; startChart installs it.
     */
    public final View.OnClickListener clickListener = v -> openContractDetails(v);

    public static void refreshChartSize(PostTradeExperienceFragment fragment) {
        fragment.updateChartSize();
    }

    private void updateChartSize() {
        // Skipped when no chart or holder exists; before layout, the holder reports 0 by 0.
        if(chart == null || chartHolder == null) {
            return;
        }
        int width = chartHolder.getWidth();
        int height = chartHolder.getHeight();
        Logger.debug("PostTradeExperienceFragment.updateChartSize chartHolder: width=" + width + "; height=" + height);
        chart.setSize(width, height);
    }

    public final void showTradePushAdv() {
        // getAndSet(true) lets only the first call per subscription flag show the sheet: false
        // becomes true and shows it, and later calls see true and skip.
        if (!getOrCreateSubscription().getPendingRefresh().getAndSet(true)) {
            TradePushAdvBottomSheet.showForPoint(TradePushAdvShowPoint.POST_TRADE);
        }
    }

    public final void addSummaryRows() {
        Order order =  getOrCreateSubscription().createOrderRequest();
        // Only active orders carry a status record.
        if (!(order instanceof Order.ActiveOrder)) {
            return;
        }
        OrderStatusRecord record = ((Order.ActiveOrder)order).getStatusRecord();
        OrderRulesResponse orderRules = getOrCreateSubscription().getOrderRules();
        // Needs a valid status record and loaded order rules; otherwise the list is left
        // unchanged.
        if (record == null || !record.isValid() || orderRules == null) {
            return;
        }
        List<Pair<String, String>> values = new ArrayList<>();
        // Entries are collected in enumeration order, and empty values are dropped; for example,
        // three entries with one blank value give two label-value pairs.
        for (OrderSummaryData item : OrderSummaryData.getEntries()) {
            String value = item.getValueFromOrderStatusRecordAndOrderRulesResponse(record, orderRules);
            if (StringUtils.isNotEmpty(value)) {
                values.add(new Pair<>(item.getLabel(), value));
            }
        }
        // Replaces the list with a single summary item keyed "main_order".
        adapter.submitList(SingletonLists.singletonList(new OrderSummary("main_order", null, null, values)));
    }

    public static void enableClick(View view) {
        view.setClickable(true);
    }

    public final Unit toggleChartMode() {
        // Returns Unit because SectionRowItem takes it as its toggle callback.
        PostTradeExperienceSubscription subscription = getOrCreateSubscription();
        subscription.setAutoRefresh(!subscription.isAutoRefresh());
        // Expanded means details mode, so the toggle shows the inverse of the new flag; true
        // applies the change as a user toggle.
        detailsToggle.setExpanded(!subscription.isAutoRefresh(), true);
        updateChartVisibility();
        return Unit.INSTANCE;
    }

    private void openContractDetails(View view) {
        Parcelable data = null;

        Bundle args = getArguments();
        if (args != null) {
            data = args.getParcelable("atws.contractdetails.data");
        }
        // Nothing opens when the arguments carry no contract data.
        if (data != null) {
            Intent intent = new Intent(getActivity2(),  ServiceLocator.getPageIntentFactory().getContractDetailsActivity());
            intent.putExtra("atws.contractdetails.data", data);
            getActivity2().startActivity(intent);
        }
    }

    public final void shareViaEmail(View view) {
        // Blocks repeated taps for a short time
        view.setClickable(false);
        handler.postDelayed(() -> enableClick(view), 700);

        PostTradeExperienceSubscription orderActivity = getSubscription();
        if (orderActivity != null) {
            Record record = orderActivity.getRecord();
            Order currentOrder = orderActivity.createOrderRequest();
            OrderSide orderSide = getOrderSide();
            // Sharing needs a valid order whose account is an Account; otherwise the tap is logged
            // and ignored, with the tap lock still applied.
            if (currentOrder == null || !currentOrder.isValid() || !(currentOrder.getAccount() instanceof Account)) {
                getLogger().warn("Ignored Share Via Email, order data is missing.");
                return;
            }

            final String orderAccount = ((Account) currentOrder.getAccount()).getAccountId();
            final int conid = record.getContract().getConid();
            // The sheet gets the contract id, the side from the base class and the account id.
            SharePostTradeBottomSheet.showSheet(getParentFragmentManager(), conid, orderSide, orderAccount);
        } else {
            getLogger().warn("Ignored Share Via Email, subscription is missing.");
        }
    }

    @Override
    public Dialog createDialog(final int id, final Bundle args, final Activity activity) {
        Dialog dialog = null;
        // The ids match those passed to showDialog in showCancelDialog (12) and showConfirmDialog
        // (179). Id 25 reads the account from args, so it needs a non-null bundle. Unknown ids
        // fall through to the base class.
        switch (id) {
            case 12:
                dialog = BaseUIUtil.createDialogSimple(activity, ResourceStrings.getString(R.string.CANCEL_ORDER), R.string.OK_BUTTON,
                        R.string.CLOSE, this::cancelOrder,
                        () -> removeCancelDialog(activity));
                break;
            case 179:
                dialog = BaseUIUtil.createDialogSimple(activity, ResourceStrings.getString(R.string.ORDER_SOLD_CANCELLED), R.string.OK, R.string.CANCEL,
                        () -> disableAndFinish(activity), null);
                dialog.setTitle(R.string.WARNING);
                break;
            case 25:
                dialog = AlertHelper.createAllocationDialog(activity,
                        AllocationDataHolder.forAccount(args.getString("atws.act.order.account")),
                        () -> refreshAllocation()
                );
                break;
        }
        if (dialog != null) {
            return dialog;
        }
        return super.createDialog(id, args, activity);
    }

    public final void refreshAllocation() {
        // Used as the allocation dialog callback; it asks the subscription to refresh alerts.
        getSubscription().refreshAlerts();
    }

    @Override
    public void prepareCancel() {
        // Clears the subscription's loading state before a cancel request starts.
        AbstractOrderActivity orderActivity = getSubscription();
        if (orderActivity != null) {
            orderActivity.resetLoading();
        }
    }

    @Override
    public boolean isCancelAllowed() {
        AbstractOrderActivity orderActivity = getSubscription();
        // False when there is no subscription or the subscription reports the order as not
        // cancellable.
        return orderActivity != null && orderActivity.isCancellable();
    }

    private void cancelOrder() {
        OrderCancelHelper helper = new OrderCancelHelper(this);
        PostTradeExperienceSubscription activity = getSubscription();
        Order order = activity != null ? activity.createOrderRequest() : null;
        // Cancel starts only for a valid order, using its account; otherwise an error is logged.
        if (order != null && order.isValid()) {
            helper.startCancel((Account)order.getAccount());
        } else {
            Logger.error("PostTradeExperienceFragment.cancelOrder failed: no activity or order data is missing");
        }
    }

    public static void disableAndFinish(final Activity activity) {
        // Disables the execution filter and clears the persisted post-order-status-screen setting,
        // then closes the host.
        ControlRegistry.getInstance().getOrCreateExecutionFilter().disable(activity, false);
        PersistentSettings.instance.setPostOrderStatusScreen(false);

        activity.finish();
    }

    public static void removeCancelDialog(Activity activity) {
        // Drops the cached dialog 12 from the activity.
        activity.removeDialog(12);
    }

    /**
     * Immutable holder for a label, an optional boxed count (may be null) and an action
     * availability.
     */
    public static class SummaryRow {

        public final String label;
        public final Integer count;
        public final OrderActionsViewModel.OrderActionAvailability availability;

        public SummaryRow(String label, Integer count, OrderActionsViewModel.OrderActionAvailability availability) {
            this.label = label;
            this.count = count;
            this.availability = availability;
        }

        public OrderActionsViewModel.OrderActionAvailability getAvailability() {
            return availability;
        }

        public Integer getCount() {
            return count;
        }

        public String getLabel() {
            return label;
        }
    }
}
