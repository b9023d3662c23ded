/*
 * Runs the order ticket screen for one contract. It inflates the ticket and builds the transmit
 * controls and price panel, then feeds rules, quotes, record updates and account messages into an
 * ImpactOrderEntryDataHolder that owns the editors. Data comes in through the subscription:
 * applyRules hands the first rules to the holder and starts following a placed order,
 * onRecordUpdate rebinds the price panel, greeks, dividend and performance views, and
 * onPriceTouched recomputes the shown total. The orderStatusMode flag switches between showing an
 * existing order and editing it, and setOrderStatusMode rebuilds the buttons for each mode.
 * readArguments must restore editState before initHolder binds the holder, because bindHolder
 * restores the holder from it.
 */
package atws.impact.orders;

import atws.app.R;
import common.StringUtils;

import app.contract.SecurityType;

import service.ServiceResponse;

import resources.ResourceStrings;

import orders.OrderDialogUtils;
import dialogs.ProgressDialog2;

import ordertext.OrderTextProvider;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import atws.activity.base.BaseActivity;
import atws.activity.base.SharedBaseFragment;
import atws.activity.contractdetails.quoteinfopermission.QuoteInfoPermissionSection;
import atws.activity.orders.OvernightTradingAdFragment;
import atws.impact.options.details.ImpactOptPerfDetailFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.FragmentStateMask;
import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.activity.orders.BaseOrderEditFragment;
import atws.shared.activity.orders.OrderPreviewState;
import atws.shared.activity.orders.OrderDataParcelable;
import atws.shared.activity.orders.OrderEntryBase;
import atws.shared.activity.orders.OrderIntentData;
import atws.shared.activity.orders.OrderMarketDataHelper;
import atws.shared.activity.orders.OrderDataProvider;
import atws.shared.activity.orders.OrderSubscriptionLogic;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.activity.orders.oe2.Oe2EditorBottomSheetDialog;
import atws.shared.activity.orders.oe2.Oe2OrderType;
import atws.shared.crypto.ContractClarificationUILogic;
import atws.shared.orders.OrderStatus;
import atws.shared.orders.preview.OrderPreviewBottomSheetDialogFragment;
import atws.shared.orders.preview.OrderPreviewFacade;
import atws.shared.ui.AnnotationViewUtil;
import atws.shared.ui.FieldHost;
import atws.shared.ui.ImpactOptionDetailDividendView;
import atws.shared.ui.ImpactOptionGreekView;
import atws.shared.ui.component.TwsSlider;
import atws.shared.ui.component.LinkTextHelper;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RecordUtils;
import atws.shared.util.ClickUtils;
import atws.shared.util.ConnectionUtils;
import atws.shared.util.UserSettings;

import account.Account;
import account.AccountEvent;

import control.AppType;
import control.EventContractData;
import control.FeatureFlags;
import control.OrderSide;
import control.OrderTypes;
import control.Record;
import control.ControlRegistry;

import crypto.ContractClarificationOrigin;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;

import orderdetails.OrderDetails;


import orders.Order;
import orders.OrderAvailability;
import orders.OrderDestination;
import orders.OrderParamValue;
import orders.OrderRequest;
import orders.OrderRules;
import orders.OrderRulesResponse;
import orders.OrderRulesResult;
import orders.OrderRulesType;
import orders.OrderStatusInfo;
import orders.OrderSubtitleSource;
import orders.OrderInfo;
import orders.OrderTypeToken;
import orders.TimeInForce;

import app.pricepanel.PricePanel;

import app.lorrevik.EventContractPricePanel2;

import theme.ThemeConfig.ThemeColors;

import utils.FeaturesHelper;
import utils.Logger;
import utils.NumberUtils;
import utils.PrivacyModeSnackbar;
import utils.dialog.DialogFactory;
import utils.dialog.TwsDialogFragment;

import app.orderentry.impact.ImpactOrderEntryDataHolder;
import app.orderentry.impact.ImpactOrderSubscription;
import app.orderentry.impact.ImpactOrderWrapper;
import app.orderentry.impact.NoteView;
import app.orderentry.impact.OptionOrderFieldsBuilder;
import app.orderentry.impact.OrderHelper;
import app.orderentry.impact.ParcelableOrder;
import app.orderentry.impact.PriceBarPanel;
import app.orderentry.impact.TitleInsetsHelper;

/**
 * Impact order edit screen.
 * For options it shows the performance details, the greeks and the dividend info.
 */
public class ImpactOrderEditFragment extends BaseOrderEditFragment<ImpactOrderWrapper, ImpactOrderSubscription, ImpactOrderEntryDataHolder> {

    /**
     * One formatter shared by every instance; updatePrices passes it to OrderUtils.getQuantityStr
     * to render the total.
     */
    public static final DecimalFormat numberFormat = NumberUtils.createFormat();

    /** The title's underlying: the record's underlying symbol, else the symbol given, else empty. */
    public static String underlying(Record record, String symbol) {
        // An empty underlying symbol counts as missing. For example, a record with underlying ""
        // and symbol "ABC" gives "ABC", and a null record with a null symbol gives "".
        String underlying = record != null ? record.getUnderlyingSymbol() : null;
        return underlying != null && !underlying.isEmpty() ? underlying : (symbol != null ? symbol : "");
    }

    /**
     * The ticket's trading-hours texts: the first names the session the order works in, the second
     * describes it (the given text, else the session's description). With no session, the order's
     * outside-RTH flag picks extended or regular hours.
     */
    public static void setupOutsideRthTexts(TextView first, TextView second, Record record, OrderRulesResponse rules,
                                            char side, String note, OrderDataParcelable orderData, OrderDestination tif,
                                            CharSequence text, atws.shared.activity.orders.oe2.MarketHours session) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a null orderData,
        // a null flag or any other text falls back to REGULAR.
        if (session == null) {
            session = orderData != null && Boolean.parseBoolean(orderData.outsideRth())
                    ? atws.shared.activity.orders.oe2.MarketHours.EXTENDED : atws.shared.activity.orders.oe2.MarketHours.REGULAR;
        }
        first.setText(session.getDisplayName());
        // A caller-supplied text wins over the session's own description resource.
        second.setText(text != null ? text : ResourceStrings.getString(session.getDescription()));
    }

    /**
     * Found in setupButtons; it is hidden there and shown again by updateBannerText or by
     * initOptionalViews for event contracts.
     */
    public View modifyMessageFrame;
    public NoteView noteView;

    // Price Bar
    public TextView myPriceTv;
    /**
     * Receives the debit/credit tip from onPriceTouched, which passes it to updatePrices as the
     * debitCreditTv argument.
     */
    public TextView priceTypeTv;

    /**
     * Present only in some button layouts; updateBannerText uses its null check to choose where
     * the banner text goes.
     */
    public TextView overnightWarning;
    public TextView currencyLabel;
    public TextView overnightInfoLink;

    public View orderTypeTextContainer;
    public TextView orderTypeTextTv;
    public ImageView orderTypeIcon;

    /**
     * True while the screen shows an existing order rather than its editors; together with
     * isOrderEditable it gives isOvernightAvailable, which many layout choices read.
     */
    public boolean orderStatusMode;

    public View orderMessageFrame;
    public TextView orderMessageText;
    public ImageView orderMessageIcon;

    /**
     * Created in onViewCreatedGuarded; onBeforeDestroy flushes its pending work and
     * updateClarification sends requests through it.
     */
    public ContractClarificationUILogic contractClarificationHelper;
    public QuoteInfoPermissionSection quoteInfoPermissionSection;

    public View performanceContainer;

    public View secondaryInfoContainer;
    public TextView secondaryInfoTv;

    public View recurringFrame;
    public TextView recurringTv;

    public View orderButtonContainer;
    public View menuIcon;
    public Button premiumButton;

    public View titleContainer;
    public TitleInsetsHelper titleInsetsHelper;
    /**
     * Null until onViewCreatedGuarded builds it, so refreshTitle does nothing before then.
     */
    public TitleViewModel titleViewModel;

    public PricePanel pricePanel;
    public ViewGroup priceContainer;

    /**
     * The first setupButtons call creates this on the button container; onViewCreatedGuarded later
     * replaces it with one bound to the root view.
     */
    public AccountRelatedDataUpdateLogic accountDataLogic;

    public ImpactOptionDetailDividendView dividendView;
    public ImpactOptionGreekView greekView;

    public Button transmitButton;
    public TwsSlider transmitSlider;
    public View transmitButtonContainer;

    public View orderModifyContainer;
    public View orderMessageView;
    public TextView overnightAdditional;

    /**
     * Holds the ticket's saved state. readArguments replaces it on creation, bindHolder restores
     * the holder from it, and onSaveState fills it before it is parcelled.
     */
    public ParcelableOrder editState = new ParcelableOrder();

    /**
     * Keeps setupPerformanceDetails, which every record update calls, from wiring the details
     * button and adding the chart fragment more than once.
     */
    public boolean performanceAdded = false;

    /**
     * Handles both the normal and the accessibility slide gesture the same way, through
     * handleSlide.
     */
    public final TwsSlider.SubmitListener sliderListener = new TwsSlider.SubmitListener() {

        @Override
        public void onSubmit(View view) {
            handleSlide(view);
        }

        @Override
        public void onAccessibilitySubmit(View view) {
            handleSlide(view);
        }

        // Nothing happens while disconnected or before a holder and subscription exist. A slide on
        // the transmit slider before a preview is ready either requests the preview, when the
        // holder has a valid quote, or first refreshes the quote. Any other case, including a
        // slide while a preview is already ready, is only logged.
        public final void handleSlide(View view) {
            ImpactOrderEntryDataHolder orderDataHolder = getOrderHolder();
            ImpactOrderSubscription subscription = getSubscription4();
            if (ControlRegistry.instance().isConnected() && orderDataHolder != null && subscription != null) {
                if (!subscription.isPreviewReady() && view == transmitSlider) {
                    if (orderDataHolder.hasValidQuote()) {
                        requestOrderPreview();
                    } else {
                        refreshQuote();
                    }
                } else {
                    logger.warning("handleOrder:Unknown slider-view=" + view);
                }
            }
        }
    };

    public static void scrollToView(NestedScrollView scrollView, View targetView) {
        // Scrolls vertically so the target's bottom edge, in its parent's coordinates, becomes the
        // scroll position.
        scrollView.smoothScrollTo(0, targetView.getBottom());
    }

    // shows the order total and the debit/credit tip
    public static void updatePrices(
            final TextView totalQuantityTv,
            TextView debitCreditTv,
            Record presetRecord,
            OrderRulesResponse rulesCache,
            char side,
            String priceType,
            OrderAvailability orderAvailability,
            Double avPrice,
            Double lastPrice,
            Double contracts) {

        // Draws nothing unless the total view, the rules and the record are all present; the
        // debit/credit view may be null, and setDebitCreditTip then skips it.
        if (totalQuantityTv != null && rulesCache != null && presetRecord != null) {

            // Each missing price defaults to Double.MAX_VALUE for a buy and Double.MIN_VALUE for a
            // sell. With these defaults, the buy-side minimum and the sell-side maximum below
            // ignore any side that has no quote.
            boolean bView = OrderSide.fromCode(side).isBuy();
            //
            Double askPrice = OrderRulesResponse.roundPrice(OrderUtils.parsePrice(presetRecord.getAskPrice(), rulesCache), rulesCache);
            double ask = Logger.orDefault(askPrice, bView ? Double.MAX_VALUE : Double.MIN_VALUE);
            double bid = Logger.orDefault(
                    OrderRulesResponse.roundPrice(OrderUtils.parsePrice(presetRecord.getBidPrice(), rulesCache), rulesCache),
                    bView ? Double.MAX_VALUE : Double.MIN_VALUE);
            // replace invalid prices with the default of the side
            if (!Logger.isValid(ask)) {
                ask = bView ? Double.MAX_VALUE : Double.MIN_VALUE;
            }
            if (!Logger.isValid(bid)) {
                bid = bView ? Double.MAX_VALUE : Double.MIN_VALUE;
            }
            //
            double regularTradingHoursPrice;
            // The price depends on the order type. A LIMIT buy takes the lowest of limit, bid and
            // ask, and a sell the highest. MARKET uses the ask for a buy and the bid for a sell.
            // MIDPRICE works like LIMIT but with the lastPrice argument. For example, a buy LIMIT
            // with ask 2.10, bid 2.00 and limit 1.95 gives 1.95, and a sell LIMIT at 2.20 gives
            // 2.20.
            if (!OrderAvailability.isEmpty(orderAvailability)) {
                if (StringUtils.areEqual(orderAvailability.getOrderType(), OrderTypeToken.LIMIT)) {
                    double av = Logger.orDefault(OrderRulesResponse.roundPrice(avPrice, rulesCache), bView ? Double.MAX_VALUE : Double.MIN_VALUE);
                    if (bView) {
                        regularTradingHoursPrice = Math.min(av, Math.min(bid, ask));
                    } else {
                        // For a sell, a limit that fails Logger.isValid is replaced by 0.0 so that
                        // it cannot win the maximum.
                        regularTradingHoursPrice = Math.max(Logger.isValid(av) ? av : 0.0, Math.max(bid, ask));
                    }
                } else if (StringUtils.areEqual(orderAvailability.getOrderType(), OrderTypeToken.MARKET)) {
                    // When a sell has no bid, the bid still holds the Double.MIN_VALUE default, so
                    // Double.MAX_VALUE is used in its place, the same value as for an unknown
                    // order type.
                    regularTradingHoursPrice = bView ? ask : (bid == Double.MIN_VALUE ? Double.MAX_VALUE : bid);
                } else if (StringUtils.areEqual(orderAvailability.getOrderType(), OrderTypeToken.MIDPRICE)) {
                    double last = Logger.orDefault(OrderRulesResponse.roundPrice(lastPrice, rulesCache), bView ? Double.MAX_VALUE : Double.MIN_VALUE);
                    if (bView) {
                        regularTradingHoursPrice = Math.min(last, Math.min(bid, ask));
                    } else {
                        regularTradingHoursPrice = Math.max(Logger.isValid(last) ? last : 0.0, Math.max(bid, ask));
                    }
                } else {
                    // Any other order type, or a null or empty availability, leaves
                    // Double.MAX_VALUE as the price.
                    regularTradingHoursPrice = Double.MAX_VALUE;
                }
            } else {
                regularTradingHoursPrice = Double.MAX_VALUE;
            }
            // The total is price × contracts × the numeric priceType text, which onPriceTouched
            // fills with the record's multiplier. For example, 1.95 × 3 contracts × "100" gives
            // 585. It keeps Double.MAX_VALUE whenever one of the inputs fails its check.
            double weakPrice = Double.MAX_VALUE;

            if (Logger.isValid(regularTradingHoursPrice) && contracts != null && Logger.isValid(contracts) && StringUtils.isNotEmpty(priceType)) {
                weakPrice = regularTradingHoursPrice * contracts * NumberUtils.parseDouble(priceType);
            }
            // no valid price to calculate with: show the empty value
            if (Logger.isValid(weakPrice) && !Logger.isUnset(weakPrice)) {
                totalQuantityTv.setText(OrderUtils.getQuantityStr(rulesCache, true, weakPrice, numberFormat, ""));
                setDebitCreditTip(debitCreditTv, BaseUIUtil.debitCreditTip(bView ? 'B' : 'S', weakPrice));
            } else {
                // Shows an em dash and hides the tip when no usable total exists.
                totalQuantityTv.setText(OrderHelper.INSTANCE.getEmDash());
                setDebitCreditTip(debitCreditTv, BaseUIUtil.DebitCreditTip.NONE);
            }
        }
    }

    private static void onBuyLimitInfoClick(View view) {
        // Shows the stored crypto buy-limit hint, passing 0 instead of a title resource.
        UserSettings.showHint("crypto_buy_limit_info", 0);
    }

    public static void setDebitCreditTip(TextView targetView, BaseUIUtil.DebitCreditTip tip) {
        if (targetView != null) {
            // NONE hides the view and is still stored as the tag, so a later DEBIT or CREDIT
            // counts as a change and shows the view again.
            if (tip == BaseUIUtil.DebitCreditTip.NONE) {
                targetView.setVisibility(View.GONE);
            } else if (targetView.getTag() != tip) {
                targetView.setVisibility(View.VISIBLE);
                switch (tip) {
                    case DEBIT:
                        targetView.setText(R.string.DEBIT);
                        targetView.setTextColor(BaseUIUtil.getColorStateListAttr(targetView.getContext(), R.attr.red));
                        targetView.setBackgroundTintList(BaseUIUtil.getColorStateListAttr(targetView.getContext(), R.attr.redBackgroundTintColor));
                        break;
                    case CREDIT:
                        targetView.setText(R.string.CREDIT);
                        targetView.setTextColor(BaseUIUtil.getColorStateListAttr(targetView.getContext(), R.attr.green));
                        targetView.setBackgroundTintList(BaseUIUtil.getColorStateListAttr(targetView.getContext(), R.attr.greenBackgroundTintList));
                        break;
                    default:
                        // Only DEBIT, CREDIT and NONE are handled; any other tip value throws.
                        throw new InvalidParameterException("Unknown kind of DebitCreditTip arrived: " + tip);
                }
            }
            targetView.setTag(tip);
        }
    }

    public static void onAutoCurrencyClick(View view) {
        // Both currency click handlers show the same auto-currency-conversion hint.
        UserSettings.showHint("disclosure_auto_curr_conv", R.string.SET_CURRENCY_CONVERSION);
    }

    public static void onCurrencyLinkClick(View view) {
        UserSettings.showHint("disclosure_auto_curr_conv", R.string.SET_CURRENCY_CONVERSION);
    }

    /**
     * orderDetails must not be null when the record is null or has no contract description,
     * because it is then read directly.
     */
    public static String buildTitleText(Record record, OrderDetails orderDetails) {
        String description = record != null ? record.getContractDescription() : null;
        String title;
        if (description != null) {
            // Event contracts take their title from RecordUtils rather than the raw description.
            if (OrderUtils.isEventContract(record)) {
                title = RecordUtils.getTitleText(record);
            } else {
                title = description;
            }
        } else {
            title = orderDetails.getTitle();
            // An empty title from the order details falls back to the fallback title.
            if (!StringUtils.isNotEmpty(title)) {
                title = orderDetails.getFallbackTitle();
            }
        }
        return StringUtils.normalize(title);
    }

    /**
     * Gathers the time in force and the active order's subtitle info from the holder, using null
     * before a holder exists, and pushes them to the title together with side, mode flags and the
     * selected option.
     */
    private void refreshTitle() {
        if (titleViewModel != null) {
            TimeInForce timeInForce = orderHolder != null ? ((ImpactOrderEntryDataHolder) orderHolder).getTimeInForce() : null;
            Order.ActiveOrder activeOrder = orderHolder != null ? ((ImpactOrderEntryDataHolder) orderHolder).getActiveOrder() : null;
            OrderSubtitleSource orderInfo = activeOrder != null ? activeOrder.info : null;
            titleViewModel.update(getRecord(), getOrderSide(), getTitleText(), isOrderEditable(), isOrderModify(),
                    isOvernightAvailable(), timeInForce, getOrCreateSubscription().getSelectedOption(), orderInfo);
        }
    }

    /** The working order's status came (its poller's answer): the ticket holds that order and shows it, as the regular ticket's. */
    @Override
    public void onOrderDataChanged() {
        // Runs only while the subscription's order is not yet an ActiveOrder, so later status
        // updates for an already active order do not rebuild it again.
        ImpactOrderSubscription subscription = getSubscription4();
        if (subscription != null && !(subscription.getOrder() instanceof Order.ActiveOrder)) {
            subscription.controller.rebuildOrder();
            OrderStatusInfo status = subscription.controller.getOrderInfo();
            if (status != null && status.hasStatus()) {
                // The order id is taken only from a status that reports one; onOrderSubmitted
                // still runs without it.
                setOrderId(status.getInfo().getOrderId());
            }
            onOrderSubmitted();
        }
    }

    @Override
    public void onOrderChanged() {
        // Does nothing until the transmit button and the holder exist, so calls made before
        // setupButtons are ignored.
        ImpactOrderEntryDataHolder orderDataHolder = getOrderHolder();

        if (transmitButton != null && orderDataHolder != null) {
            // The button row shows when the holder has no menu or details are shown, and the menu
            // icon shows in the opposite case, so exactly one of the two is visible.
            BaseUIUtil.setVisible(orderButtonContainer, !orderDataHolder.hasMenu() || shouldShowDetails());
            BaseUIUtil.setVisible(menuIcon, orderDataHolder.hasMenu() && !shouldShowDetails());
            //
            ImpactOrderSubscription subscription = getSubscription4();

            Order order = subscription != null ? subscription.getOrder() : null;

            // A finished order hides the transmit button, its container and the slider, so a
            // completed order cannot be sent again.
            if (BaseOrderEditFragment.isOrderDone(order)) {
                getLogger().log(".checkButtons hiding transmitSlider since OrderStatus is done, " + order, true);

                BaseUIUtil.setVisible(transmitButton, false);
                BaseUIUtil.setVisible(transmitButtonContainer, false);
                BaseUIUtil.setVisible(transmitSlider, false);
            } else {
                if (transmitButton != null) {
                    // In status mode the button gets the overnight label, otherwise the short
                    // transmit label.
                    transmitButton.setText(isOvernightAvailable() ? R.string.TRANSMIT_BUTTON_OVERNIGHT : R.string.TRANSMIT_BUTTON_SHORT);
                    updateTransmitLayout();
                    // In status mode the button is enabled only when the holder allows a
                    // modification and the existing order differs from the form. Otherwise it is
                    // enabled for a non-editable ticket or when the holder reports the form
                    // transmittable.
                    boolean enabled = isOvernightAvailable()
                            ? (orderDataHolder.canSubmitModification() && order != null && orderDataHolder.isModified(order))
                            : (!isOrderEditable() || orderDataHolder.isTransmittable());

                    transmitButton.setEnabled(enabled);
                    //
                    if (transmitSlider != null) {
                        transmitSlider.setEnabled(enabled);
                        orderDataHolder.configureSlider(transmitSlider);
                    }
                    // The container is shown only for an active order in status mode whose status
                    // allows cancellation, and only when the holder's overnight flag is off.
                    boolean showCancel = !orderDataHolder.isOvernightEnabled()
                            && order != null
                            && order.isActive()
                            && isOvernightAvailable()
                            && OrderStatus.cancellationAllowed((String) order.getStatus());
                    BaseUIUtil.setVisible(transmitButtonContainer, showCancel);
                }
            }
            //
            if (transmitSlider != null && getOrCreateSubscription().isPreviewReady()) {
                transmitSlider.showLoading();
            } else {
                onInvalidate();
            }
            // currency & BuyingPower
            View autoCurrencyButton = null;

            Activity activity = getOrderEditActivity();

            if (activity != null) {
                // The auto-currency panel is looked up in the activity, not in this fragment's
                // view.
                autoCurrencyButton = activity.findViewById(R.id.auto_currency_panel);
            }

            if (autoCurrencyButton != null && subscription != null) {
                // The panel is visible only when the subscription's order fields make
                // OrderPreviewState applicable.
                BaseUIUtil.setVisible(autoCurrencyButton, OrderPreviewState.isApplicable(subscription.getOrderFields()));
                autoCurrencyButton.setOnClickListener(v -> onAutoCurrencyClick(v));
            }
        }
    }

    @Override
    public void onTitleDataChanged() {
        refreshTitle();
    }

    public final void refreshDividend(Record presetRecord) {
        // dividendView is set in onViewCreatedGuarded, so this must not run before the view
        // exists.
        dividendView.bind(presetRecord);
    }

    @Override
    public ParcelableOrder getEditStateHolder() {
        return editState;
    }

    @Override
    public void onAccountMessage(String message, AccountEvent accountMessage) {
        // Account messages may come from outside the UI thread, so the display change is posted to
        // it.
        runOnUi(() -> showAccountMessage(message, accountMessage));
    }

    public final void showAccountMessage(String message, AccountEvent accountMessage) {
        if (StringUtils.isNotBlank(message)) {
            // Even with a message, the frame stays hidden unless the ORDER_MESSAGES feature flag
            // is enabled.
            BaseUIUtil.setVisible(orderMessageFrame, FeatureFlags.ORDER_MESSAGES.isEnabled(true));
            orderMessageText.setText(message);
            AnnotationViewUtil.bindAnnotation(accountMessage, orderMessageFrame, orderMessageIcon, "OrderEntry", R.string.ORDER_ENTRY_MESSAGE);
        } else {
            // A blank or null message hides the frame.
            orderMessageFrame.setVisibility(View.GONE);
        }
    }

    public void bindHolder(ImpactOrderEntryDataHolder orderDataHolder) {
        super.bindOrderHolder(orderDataHolder);
        // Restoring after binding lets the holder take values saved in editState; editState must
        // already hold the state that readArguments restored.
        orderDataHolder.restoreState(editState);
    }

    @Override
    public SharedBaseFragment getHostFragment() {
        return this;
    }

    @Override
    public void onResumeGuarded() {
    }

    /**
     * Binds and restores the holder, makes sure a subscription exists, and then marks the holder
     * active, in that order.
     */
    public void initHolder(ImpactOrderEntryDataHolder orderDataHolder) {
        bindHolder(orderDataHolder);
        getOrCreateSubscription();
        orderDataHolder.setActive(true);
    }

    public void refreshPricePanelRecord() {
        // Fetches the current record for the preset contract from the registry so the price panel
        // shows fresh data.
        Record record = ControlRegistry.instance().getRecord(getPresetRecord().getConidExchange());
        pricePanel.bind(record);
    }

    @Override
    public boolean isOvernightAvailable() {
        // True only while the screen is in status mode and the order is editable.
        return orderStatusMode && isOrderEditable();
    }

    public final void setDetailsVisible(boolean newVisible) {
        //
        ViewGroup detailsLayout = (ViewGroup) getRootView().findViewById(R.id.options_detail_group);
        BaseUIUtil.setVisible(detailsLayout, newVisible);
        TransitionManager.beginDelayedTransition(detailsLayout, new AutoTransition());
        //
        ImageView expandButton = (ImageView) getRootView().findViewById(R.id.options_details_expand);
        expandButton.setImageResource(newVisible ? R.drawable.arrow_up : R.drawable.arrow_down);
        //
        // scroll to perf details
        ImpactOrderEntryDataHolder dataHolder = getOrderHolder();

        View target = findViewById(R.id.options_details_perf_group);
        // When the details open, the scroll is posted 200 ms later so that it can use the laid-out
        // position of the performance group.
        if (dataHolder != null && newVisible && target != null) {
            NestedScrollView nestedScrollView = dataHolder.getScrollView();
            nestedScrollView.postDelayed(() -> scrollToView(nestedScrollView, target), 200L);
        }
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        super.onCreateGuarded2(savedInstanceState);
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, as a fragment view requires.
        final View v = inflater.inflate(R.layout.impact_order_edit_fragment, container, false);

        initViews(v, savedInstanceState);

        recurringFrame = v.findViewById(R.id.recurring_frame);
        recurringTv = (TextView) v.findViewById(R.id.recurring_text);
        recurringFrame.setOnClickListener(this::onRecurringClick);

        // A subscription may already exist when the view is recreated; its rules and preview data
        // then restore the overnight ad and the disclaimer at once.
        ImpactOrderSubscription subscription = getSubscription4();
        if (subscription != null) {
            showOvernightAd(v, subscription.getOrderRules());
            showHsbcDisclaimer(subscription.getPreviewData());
        }
        new LinkTextHelper((TextView) v.findViewById(R.id.footer_disclaimer_link)).setOnLinkClick(null, false);
        // Aligns the event price panel's side with the record as soon as the view exists.
        updateEventSide();
        return v;
    }

    @Override
    public void onOrderDone(String serverId) {
        // Hides both transmit controls once the order is done; the server id is not used.
        BaseUIUtil.setVisible(transmitButton, false);
        BaseUIUtil.setVisible(transmitSlider, false);
    }

    @Override
    public void onBeforeDestroy() {
        super.onBeforeDestroy();
        // Reads the field once so that the null check and the call use the same instance.
        ContractClarificationUILogic logic = contractClarificationHelper;
        if (logic != null) {
            logic.flushPending();
        }
    }

    @Override
    public int getExtraHeight() {
        return ResourceStrings.getDimensionPixelSize(R.dimen.oe_divider_height);
    }

    public void updateEventSide() {
        // Changes nothing when no side can be resolved, when there is no event price panel or
        // record, or when the panel already shows that side.
        Record presetRecord = getPresetRecord();
        EventContractData.Side side = resolveSide(presetRecord);
        if (side != null) {
            EventContractPricePanel2 eventContractPricePanel = null;
            if (pricePanel != null) {
                eventContractPricePanel = pricePanel.getPriceController();
            }
            if (eventContractPricePanel != null && presetRecord != null && !StringUtils.areEqual(side, eventContractPricePanel.getSide())) {
                // The close flag is unboxed with false as the default for null.
                eventContractPricePanel.setSide(side, Logger.booleanValue(isClose, false));
            }
        }
    }

    @Override
    public void onOrderTypeChanged(Oe2OrderType order) {
        // The label is built on the UI thread because order type changes can be reported from
        // elsewhere.
        runOnUi(() -> updateOrderTypeLabel(order));
    }

    @Override
    public void onPriceTouched() {
        ImpactOrderEntryDataHolder orderDataHolder = getOrderHolder();
        if (orderDataHolder != null) {
            // Maps the holder's values onto updatePrices: the multiplier becomes its priceType,
            // the limit price its avPrice, the stop price its lastPrice and the default quantity
            // its contracts, with priceTypeTv receiving the debit/credit tip.
            updatePrices(
                    myPriceTv,
                    priceTypeTv,
                    getPresetRecord(),
                    orderDataHolder.getOrderRulesResponse(),
                    getOrderSide(),
                    getExpiryLabel(),
                    orderDataHolder.getOrderTypeItem(),
                    orderDataHolder.getLimitPriceValue(),
                    orderDataHolder.getStopPriceValue(),
                    orderDataHolder.getDefaultValue());
        }
    }

    /**
     * The expanded state is kept in the subscription so that setupPerformanceDetails can restore
     * it after the view is recreated; a subscription must already exist here.
     */
    public final void toggleDetails() {
        ImpactOrderSubscription subscription = getSubscription4();
        boolean newDetails = !subscription.isDetailsExpanded();
        subscription.setDetailsExpanded(newDetails);
        setDetailsVisible(newDetails);
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);

        if (transmitSlider != null) {
            // Stops the slider and clears the price panel while state is saved, so neither carries
            // a running gesture or stale data into the saved state.
            transmitSlider.stop();
        }

        if (pricePanel != null) {
            pricePanel.clear();
        }
    }

    public final void submitOrderForm() {
        // Submits through OrderHelper using the order key held by the subscription's order
        // controller.
        OrderHelper.INSTANCE.submitOrder(this, getOrCreateSubscription().getOrderController().m_orderKey);
    }

    public String getTitleText() {
        return buildTitleText(getPresetRecord(), getOrderDetails());
    }

    @Override
    public int getScheduleLayoutId() {
        return R.layout.overnight_schedule_dialog;
    }

    @Override
    public OrderRequest createOrderRequest(OrderDataProvider provider) {
        // Ignores the provider and always builds the request from the current form through
        // getLastOrder.
        return getLastOrder();
    }

    @Override
    public void onRecordUpdated(Record record) {
        super.onRecordUpdated(record);
        // The dividend view is rebound on the UI thread after the base class has handled the
        // update.
        runOnUi(() -> refreshDividend(record));
    }

    @Override
    public void onRecordLoaded(Record record) {
        // The prompt text is HTML built around the record's display symbol; without a prompt the
        // frame is hidden.
        if (shouldShowRecurringPrompt(record)) {
            recurringTv.setText(Html.fromHtml(ResourceStrings.format(R.string.RECURRING_INVESTMENTS_PROMPT, record.getDisplaySymbol()), Html.FROM_HTML_MODE_LEGACY));
            recurringFrame.setVisibility(View.VISIBLE);
        } else {
            recurringFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing.
     */
    public void onRefresh2() {
    }

    @Override
    public void setPrice(double newPrice) {
        ImpactOrderEntryDataHolder dataHolder = getOrderHolder();
        if (dataHolder != null) {
            // Ignored until a holder is bound.
            dataHolder.setPrice(newPrice);
        }
    }

    @Override
    public void refreshQuote() {
        ImpactOrderEntryDataHolder dataHolder = getOrderHolder();
        ImpactOrderSubscription subscription = getSubscription4();

        if (dataHolder != null && subscription != null) {
            // A non-empty summary from the holder is treated as an error and shown instead of
            // refreshing.
            String error = dataHolder.buildSummary().toString();
            if (StringUtils.isNotEmpty(error)) {
                subscription.showMessage(error);
            } else {
                // A valid form triggers a registry refresh with a null argument before the loading
                // flag is set.
                getSubscriptionRegistry().refresh(null);
                // The loading flag makes onOrderChanged show the slider spinner and makes
                // handleSlide ignore further slides until the flag is cleared.
                subscription.setPreviewLoading(true);
            }
        }
    }

    @Override
    public void onSubscriptionReady() {
        ImpactOrderEntryDataHolder orderDataHolder = getOrderHolder();
        // Returns before the base handler when no holder is bound, so the base logic never sees a
        // ready subscription without a holder.
        if (orderDataHolder == null) {
            return;
        }
        super.onSubscriptionReady();

        Order order = getOrCreateSubscription().getOrder();

        // A logged-in session with an active order copies that order into the form and recomputes
        // the buttons before the limit price and display are refreshed.
        if (ControlRegistry.instance().isLoggedIn() && order instanceof Order.ActiveOrder) {
            orderDataHolder.applyOrder(order);
            onOrderChanged();
        }

        orderDataHolder.refreshLimitPrice();
        orderDataHolder.refreshDisplay();
    }

    public final void applyThemeToButtons(Record presetRecord) {
        // Themes only tickets that show details or whose record has event data; presetRecord must
        // not be null.
        if (shouldShowDetails() || presetRecord.getEventData() != null) {
            updateEventSide();

            ImpactOrderEditActivity orderEditActivity = getOrderEditActivity();

            // The styling runs only when the activity reports that it applied the side theme.
            if (orderHolder != null && orderEditActivity != null
                    && orderEditActivity.applyOrderSideTheme(false)) {
                Drawable drawable = AppCompatResources.getDrawable(orderEditActivity, BaseUIUtil.resolveAttrResId(orderEditActivity, R.attr.orderEntryNotTransmittedGradient));

                if (appBar != null && drawable != null) {
                    // The app bar gets the theme's not-transmitted gradient.
                    appBar.setBackground(drawable);
                }

                ((ImpactOrderEntryDataHolder) orderHolder).loadColors();

                // Slider and button share the forced text colour; the slider also gets its thumb
                // drawable from the holder.
                int textColor = BaseUIUtil.resolveColor(orderEditActivity, R.attr.forcedTextColor, false);

                if (transmitSlider != null) {
                    ((ImpactOrderEntryDataHolder) orderHolder).configureSlider(transmitSlider);
                    transmitSlider.setTextColor(textColor);
                    Drawable drawable2 = AppCompatResources.getDrawable(orderEditActivity, ((ImpactOrderEntryDataHolder) orderHolder).getSliderDrawableRes());
                    transmitSlider.setThumbIcon(drawable2);
                }

                if (transmitButton != null) {
                    // Text color of the Transmit button
                    transmitButton.setTextColor(textColor);
                    // Set background color of the Transmit button
                    ColorStateList list = AppCompatResources.getColorStateList(orderEditActivity, R.color.orderButtonBackgroundTint);
                    // The transmit button's tint comes from the order button colour state list.
                    transmitButton.setBackgroundTintList(list);
                }
            }
        }
    }

    @Override
    public void onRestoreHook() {
        // After the base restore, market data is re-enabled and snapshot mode is ensured.
        super.onRestoreHook();
        setMarketDataEnabled(true);
        stateHandler.ensureSnapshotMode();
        ImpactOrderEditActivity activity = getOrderEditActivity();
        // The activity's resume logic runs only when this fragment is not the activity's current
        // fragment.
        if (activity != null && activity.getCurrentFragment() != this) {
            activity.onResumeLogic();
        }
    }

    @Override
    public OrderMarketDataHelper createStateHandler() {
        // Market data handling for this ticket is built by OptionOrderFieldsBuilder.
        return new OptionOrderFieldsBuilder(this);
    }

    public ImpactOrderEditActivity getOrderEditActivity() {
        // Returns null only when the fragment is detached; any attached host is cast to
        // ImpactOrderEditActivity, which it must therefore be.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return (ImpactOrderEditActivity) activity;
        }
        getLogger().warning(".activity: attached to none-BaseActivity");
        return null;
    }

    @Override
    public void onSaveState(Bundle outState) {

        // With a holder, the full edit state, including side, overnight flag, editor state and
        // status mode, is parcelled under one key. Without one, only the instance arguments are
        // kept.
        if (getOrderHolder() != null) {
            super.onSaveState(outState);
            saveState(outState);
            editState.setSide(getOrderSide());
            //
            ImpactOrderEntryDataHolder orderEntry = getOrderHolder();
            editState.setExtendedFlag(orderEntry.isOvernightEnabled());
            editState.setEditorState(orderEntry.createParcelable(OrderDataParcelable.ParcelableContext.SAVE_STATE));
            editState.setOrderStatusMode(orderStatusMode);
            //
            saveEnabledFlags();
            //
            outState.putParcelable("atws.act.order.edit_state", editState);
        } else {
            outState.putAll(saveInstanceArgs());
        }
    }

    @Override
    public AlertDialog createAlertDialog(final Bundle extras) {
        OrderDetails orderDetails = getOrderDetails();
        if (orderDetails != null) {
            ProgressDialog2 dialog = new ProgressDialog2(getActivity(), 200, true, false);
            // The dialog's message and actions depend on the current overnight state. Proceed
            // applies the boolean stored in extras, and cancel rolls back using the state read
            // here.
            final boolean isOvernightEnabled = orderDetails.getOvernightState().isEnabled();
            dialog.setMessageRes(isOvernightEnabled ? R.string.OFF_TEXT_SHORT : R.string.ON_TEXT_SHORT);
            dialog.setPositiveAction(ResourceStrings.getString(R.string.ROLLOVER_PROCEED), () -> onOvernightConfirm(extras));
            dialog.setNegativeAction(ResourceStrings.getString(R.string.ROLLOVER_CANCEL), () -> rollbackOvernight(isOvernightEnabled, extras));
            return dialog;
        }
        // Without order details no dialog is created.
        return null;
    }

    public void showOvernightAd(View parentView, OrderRulesResponse response) {
        if (parentView == null) {
            return;
        }
        // The ad is skipped while OrderDialogUtils reports dialog 201 active, when there are no
        // rules, no overnight rules or no ad text, when the order is not overnight eligible, or
        // when the form is not dirty.
        if (OrderDialogUtils.isDialogActive(201) || response == null || response.getOvernightRules() == null
                || !StringUtils.isNotEmpty(response.getOvernightRules().getAdText()) || !response.isOvernightEligible() || !isDirty()) {
            return;
        }
        LinearLayout overnightTradingAdContainer = (LinearLayout) parentView.findViewById(R.id.overnightTradingAdContainer);
        overnightTradingAdContainer.setVisibility(View.VISIBLE);
        // The fragment tag keeps repeated calls, from createViewGuarded and from each applyRules,
        // from adding the ad fragment twice.
        if (getParentFragmentManager().findFragmentByTag(OvernightTradingAdFragment.getFragmentTag()) == null) {
            LinearLayout frame = (LinearLayout) overnightTradingAdContainer.findViewById(R.id.overnightTradingAdContent);
            getParentFragmentManager().beginTransaction().add(frame.getId(), OvernightTradingAdFragment.newInstance(response.getOvernightRules().getAdText()),
                    OvernightTradingAdFragment.getFragmentTag()).commit();
        }
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(view, savedInstanceState);

        // The holder wraps this fragment, and initHolder binds it, restores editState and
        // activates it before anything below reads it.
        ImpactOrderWrapper holder = new ImpactOrderWrapper(this);

        initHolder(new ImpactOrderEntryDataHolder(holder));

        boolean newStatusMode;

        // On first creation the mode comes from the intent extra, defaulting to true. On
        // recreation it comes from the restored edit state, and a missing state also means true.
        if (savedInstanceState == null && m_orderState != null) {
            newStatusMode = m_orderState.getIntent().getBooleanExtra("impact.orderedit.orderstatus_mode", true);
        } else {
            ParcelableOrder orderState = getEditStateHolder();
            newStatusMode = orderState == null || orderState.isOrderStatusMode();
        }

        // Setting the mode rebuilds the buttons and refreshes the holder, so it must follow
        // initHolder.
        setOrderStatusMode(newStatusMode);
        //
        setMarketDataEnabled(true);

        // Title
        titleContainer = view.findViewById(R.id.activity_contract_layout_container);
        titleInsetsHelper = new TitleInsetsHelper(titleContainer);
        titleViewModel = new TitleViewModel(titleContainer, TitleViewModel.TitleContext.COMPLEX);
        titleViewModel.setCloseListener(this::onNavigateBack);
        titleViewModel.setToggleListener(this::onTitleClick);
        refreshTitle();

        TextView buttonsTitle = (TextView) view.findViewById(R.id.impact_order_buttons_header).findViewById(R.id.activity_contract_title_tv);

        String titleText = getTitleText();

        OrderSide side = OrderSide.fromCode(getOrderSide());

        // Options, physical contracts and detail tickets use the overview headers, others the
        // details headers. Sides that are neither buy, sell nor sell short show the bare title.
        boolean showOverview = isOptionOrPhysical() || shouldShowDetails();
        if (side.isBuy()) {
            buttonsTitle.setText(ResourceStrings.format(showOverview ? R.string.TITLE_IMPACT_TICKET_BUY_OVERVIEW : R.string.TITLE_IMPACT_TICKET_BUY_DETAILS, titleText));
        } else if (side.isSell() || side == OrderSide.SELL_SHORT) {
            buttonsTitle.setText(ResourceStrings.format(showOverview ? R.string.TITLE_IMPACT_TICKET_SELL_OVERVIEW : R.string.TITLE_IMPACT_TICKET_SELL_DETAILS, titleText));
        } else {
            buttonsTitle.setText(titleText);
        }
        //
        noteView = new NoteView(
                view.findViewById(R.id.event_contract_note_container),
                R.id.event_contract_note,
                false);

        View middleExtras = view.findViewById(R.id.middle_extras_fragment);
        // The price extras are kept only for options and physical contracts; otherwise myPriceTv
        // stays null and updatePrices draws nothing.
        if (!isOptionOrPhysical()) {
            BaseUIUtil.setVisible(middleExtras, false);
        } else {
            myPriceTv = (TextView) middleExtras.findViewById(R.id.my_price_tv);
            myPriceTv.setText(OrderHelper.INSTANCE.getEmDash());

            priceTypeTv = (TextView) middleExtras.findViewById(R.id.price_type_tv);

            BaseUIUtil.setVisible(priceTypeTv, false);
        }

        View leftExtras = view.findViewById(R.id.left_extras_fragment);
        leftExtras.setVisibility(View.GONE);

        View rightExtras = view.findViewById(R.id.right_extras_fragment);
        rightExtras.setVisibility(View.GONE);

        View rootView = getRootView();

        // setupButtons runs again here with the root view, after setOrderStatusMode already built
        // the buttons once.
        setupButtons(rootView);
        setupPreview(view);

        refreshOptionalViews();

        accountDataLogic = new AccountRelatedDataUpdateLogic(rootView, this, AccountRelatedDataUpdateLogic.DisplayType.BuyingPower);

        View buyLimitInfoIcon = rootView.findViewById(R.id.crypto_buy_limit_info);
        Record presetRecord = getPresetRecord();
        String textSecurityType = presetRecord != null ? presetRecord.getSecType() : null;
        // The buy-limit info icon is shown only for crypto records.
        if (buyLimitInfoIcon != null && SecurityType.isCrypto(SecurityType.fromCode(textSecurityType))) {
            buyLimitInfoIcon.setVisibility(View.VISIBLE);
            buyLimitInfoIcon.setOnClickListener(v -> onBuyLimitInfoClick(v));
        }

        // order hint
        orderTypeTextContainer = rootView.findViewById(R.id.order_type_text_container);
        orderTypeTextTv = (TextView) rootView.findViewById(R.id.order_type_text_tv);
        orderTypeIcon = (ImageView) rootView.findViewById(R.id.order_type_text_icon);
        orderTypeTextContainer.setVisibility(View.GONE);

        orderMessageFrame = rootView.findViewById(R.id.impact_order_message_frame);
        orderMessageText = (TextView) rootView.findViewById(R.id.impact_order_message_text);
        orderMessageIcon = (ImageView) rootView.findViewById(R.id.impact_order_message_icon);
        contractClarificationHelper = new ContractClarificationUILogic(rootView, R.id.contract_clarification_reason_container);
        quoteInfoPermissionSection = new QuoteInfoPermissionSection(rootView, getRecord(), isSimpleMode(), true);
        // performance details
        View priceBarContainer = rootView.findViewById(R.id.impact_performance_price_bar);
        if (priceBarContainer != null) {
            priceBarContainer.setBackgroundColor(ThemeColors.PANEL_BACKGROUND);
        }

        performanceContainer = rootView.findViewById(R.id.options_details_container);
        //
        setupPerformanceDetails(savedInstanceState);
        // presetRecord is used here without a null check, so a preset record must exist.
        final boolean isEmptyLegs = presetRecord.getLegs().isEmpty();

        // The combo legs fragment is added only on first creation of a multi-leg contract;
        // commitNow attaches it at once. On recreation the fragment manager restores it, and
        // single-leg tickets hide the slot.
        if (savedInstanceState == null && !isEmptyLegs) {
            Bundle fragmentArguments = new Bundle();
            fragmentArguments.putString("atws.activity.conidExchange", getPresetRecord().getConidEx());
            fragmentArguments.putParcelable("atws.contractdetails.data", m_orderState.getRequest());

            Fragment fragment = new ImpactComboOrderLegsFragment();
            fragment.setArguments(fragmentArguments);
            getChildFragmentManager().beginTransaction().add(R.id.combo_legs_fragment, fragment, "TAG_COMBO_LEGS").commitNow();
        } else {
            BaseUIUtil.setVisible(view.findViewById(R.id.combo_legs_fragment), false);
        }
        // dividend label
        dividendView = (ImpactOptionDetailDividendView) rootView.findViewById(R.id.dividend_message);
        // greeks view
        greekView = (ImpactOptionGreekView) rootView.findViewById(R.id.impact_option_details_container_greeks);
        //
        UserSettings.bindHint(view.findViewById(R.id.oe_alerts_settings), "options_greeks");
        //
        ImpactOrderSubscription subscription = getSubscription4();

        // In simple mode a forecast is requested only when the forecast record exists and is not
        // past its cutoff.
        if (subscription != null && isSimpleMode()) {
            Record record = getRecordForForecast();
            if (record != null && !OrderSubscriptionLogic.isPastCutoff(record)) {
                subscription.requestForecast();
            }
        }
        // Secondary Info
        secondaryInfoContainer = view.findViewById(R.id.oe_secondary_info);

        secondaryInfoTv = (TextView) secondaryInfoContainer.findViewById(R.id.oe_secondary_info_tv);

        // Secondary info is shown only in status mode, which matches what setOrderStatusMode does.
        if (newStatusMode) {
            updateSecondaryInfo(getPresetRecord());
        } else {
            secondaryInfoContainer.setVisibility(View.GONE);
        }
        //
        ImpactOrderEditActivity orderEditActivity = getOrderEditActivity();
        if (orderEditActivity != null) {
            CoordinatorLayout container = (CoordinatorLayout) view.findViewById(R.id.container_impact_order_edit);
            if (container != null) {
                // The privacy-mode snackbar is anchored to the coordinator layout when it exists.
                new PrivacyModeSnackbar().showInActivity(orderEditActivity, container);
            }
        }

        releaseInsetsHelper();

        // result of the dialog about unsupported order ticket parameters
        getChildFragmentManager().setFragmentResultListener("UNSUPPORTED_ORDER_TICKET_PARAMETERS_WILL_BE_LOST_TAG",
                this, (requestKey, result) -> onUnsupportedResult(requestKey, result));
    }

    @Override
    public FieldHost createQuoteHelper() {
        Record contract = getPresetRecord();
        // Needs pricePanel and priceContainer from setupPreview; returns null without a preset
        // record.
        return contract != null ? new PriceBarPanel(priceContainer, pricePanel, contract) : null;
    }

    public final void updateTransmitLayout() {
        ImpactOrderEntryDataHolder dataHolder = getOrderHolder();
        // The slider is shown only when a holder exists and it lacks a valid quote.
        boolean showSlider = dataHolder != null && !dataHolder.hasValidQuote();
        BaseUIUtil.setVisible(transmitSlider, showSlider);

        // With a valid quote and outside status mode, the transmit button is stretched to full
        // width and centred by replacing its end alignment and start margin.
        if (dataHolder != null && dataHolder.hasValidQuote() && !isOvernightAvailable()) {
            if (transmitButton != null) {
                ViewGroup.LayoutParams layoutParams = transmitButton.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {

                    RelativeLayout.LayoutParams linearLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                    linearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    linearLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                    linearLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    linearLayoutParams.setMarginStart(0);
                    transmitButton.setLayoutParams(linearLayoutParams);
                }
            }
        }
    }

    public void processIbalgoParameters() {
        // Only logs.
        logger.warning("processIbalgoParameters: NO IBALGO support");
    }

    @Override
    public void openOrderDialog(Activity activity, Long extId, String extClientId) {
        Record presetRecord = getPresetRecord();
        String contractId = presetRecord != null ? presetRecord.getConidEx() : null;
        // Opens the order with the holder's side code and the preset record's contract id; a
        // holder must be bound.
        OrderHelper.INSTANCE.openOrderInActivity(activity, this, extId, getOrderHolder().getSideCode(), contractId);
    }

    @Override
    public OrderIntentData createEditState(Bundle out) {
        return new OrderIntentData(out);
    }

    public final boolean shouldWarnOnExit() {
        ImpactOrderEntryDataHolder dataHolder = getOrderHolder();

        // When the support check on the transmit parcel returns true, the result is true and no
        // dialog is shown. Otherwise the unsupported-parameters dialog is shown if not already
        // present, and the result is true only when showIfAbsent returns false.
        boolean blockTransmit = ImpactFocusedOrderEditFragment.isOrderTypeSupported(
                dataHolder != null ? dataHolder.createParcelable(OrderDataParcelable.ParcelableContext.TRANSMIT) : null);

        return blockTransmit || !TwsDialogFragment.Companion.showIfAbsent(getChildFragmentManager(), DialogFactory.unsupportedParametersDialog(),
                "UNSUPPORTED_ORDER_TICKET_PARAMETERS_WILL_BE_LOST_TAG", null);
    }

    @Override
    public ImpactOrderSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        // The subscription is built from the order state's side and type, the account name and the
        // account; the key and params are not used.
        ImpactOrderSubscription sub = new ImpactOrderSubscription(
                this,
                getPresetRecord(),
                m_orderState.getOrderSide(),
                false,
                null,
                m_orderState.getOrderType(),
                // The intent's dominant price is the preset price; the order type is LIMIT only when it is set.
                m_orderState.getOrderType() == OrderTypeToken.LIMIT ? m_orderState.getInitialDominantPrice() : null,
                getAccountName(),
                false,
                account);
        // Only an editable (existing) order gets its id on the subscription (its status is followed).
        if (isOrderEditable()) {
            sub.submitOrder(getOrderId(), null, false);
        }
        return sub;
    }

    @Override
    public void applyRules(OrderRulesResponse rules, char type) {
        // Rules that arrive after the host activity is gone are dropped.
        if (getHostActivity() == null) {
            getLogger().warning(".processOrderRules ignored: activity is missing or dead");
            return;
        }
        getOrderHolder().applyRules(rules, type);
        // the first rules: the form takes the new order's values (the base's defaults, as its subscription ready does);
        // a placed order's status is followed from now, when the controller holds an order (its subscribe reads it)
        if (getOrderHolder().getOrder() == null) {
            // The rules type is set without its second option.
            setRulesType(rules.getType(), false);
            // A valid placed order id from the fragment arguments makes the subscription start
            // following that order.
            long placedOrderId = requireArguments().getLong("atws.act.order.orderId");
            if (Logger.isValidId(placedOrderId)) {
                getSubscription4().submitOrder(placedOrderId, null, false);
            }
        }
        // After the rules are stored, messages, display, order type decoration, visibility and
        // clarification are refreshed in that order.
        onOrderRulesReceived(rules.getMessages());
        getOrderHolder().refreshDisplay();
        getOrderHolder().updateOrderTypeDecoration();
        getOrderHolder().checkVisibility();
        updateClarification();
        //
        OrderRules orderRules = rules.getOvernightRules();
        // The overnight info link is shown only when overnight rules exist and report info
        // available.
        BaseUIUtil.setVisible(overnightInfoLink, orderRules != null && orderRules.isOvernightInfoAvailable());
        //
        // handle overnight trading info
        showOvernightAd(getView(), rules);

        Record presetRecord = getPresetRecord();

        EventContractPricePanel2 pricePanelEventContract = null;

        if (pricePanel != null) {
            pricePanelEventContract = pricePanel.getPriceController();
        }
        // Event contract tickets that show details also take the rules' contract label and re-sync
        // the side.
        if (pricePanelEventContract != null && shouldShowDetails() && presetRecord != null) {
            pricePanelEventContract.setContractLabel(rules.contractLabel());
            pricePanelEventContract.updateSide(presetRecord, getOrderSide2());
        }

        ImpactOrderSubscription subscription = getSubscription4();

        if (subscription != null) {
            // the rules came: their progress ends (as the regular ticket's applyRules ends it)
            subscription.controller.initialRulesGuard.finish();
            // The subscription's current order data, when present, is re-applied with ON_RESUME so
            // the form matches it under the new rules.
            OrderDataParcelable currentOrder = (OrderDataParcelable) subscription.getOrderState().getOrderData().getValue();

            if (currentOrder != null && orderHolder != null) {
                orderHolder.applyOrderOptions(currentOrder.toOrder(), true, OrderRulesType.ON_RESUME);
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.impact_order_edit_content;
    }

    public final int getOvernightStringRes(boolean isCrypto) {
        ImpactOrderEntryDataHolder dataHolder = getOrderHolder();
        // A holder with overnight enabled picks the overnight variant; crypto uses its own pair of
        // texts.
        if (dataHolder != null && dataHolder.isOvernightEnabled()) {
            return isCrypto ? R.string.CRYPTO_TRANSMIT_AUTOFILL_OVERNIGHT : R.string.TRANSMIT_AUTOFILL_OVERNIGHT;
        }
        return isCrypto ? R.string.CRYPTO_TRANSMIT_AUTOFILL : R.string.TRANSMIT_AUTOFILL;
    }

    public void processIbalgoConfig() {
        logger.warning("processIbalgoConfig: NO IBALGO support");
    }

    public final int getOvernightDescriptionRes(boolean isCrypto) {
        ImpactOrderEntryDataHolder dataHolder = getOrderHolder();
        if (dataHolder != null && dataHolder.isOvernightEnabled()) {
            // In the overnight crypto case this returns the same resource as
            // getOvernightStringRes.
            return isCrypto ? R.string.CRYPTO_TRANSMIT_AUTOFILL_OVERNIGHT : R.string.TRANSMIT_AUTOFILL_OVERNIGHT_DESC;
        }
        return isCrypto ? R.string.CRYPTO_TRANSMIT_AUTOFILL : R.string.TRANSMIT_AUTOFILL_DESC;
    }

    public final String getExpiryLabel() {
        Record record = getRecord();
        // Returns the record's multiplier, or null without a record; onPriceTouched passes it to
        // updatePrices.
        return record != null ? record.getMultiplier() : null;
    }

    public final void setupPerformanceDetails(Bundle savedInstanceState) {
        Record contract = getPresetRecord();
        if (contract == null) {
            return;
        }
        Boolean useSmart = contract.getPerformanceFlag();
        // Details appear only when the record's performance flag is true,
        // ImpactOptPerfDetailFragment supports the security type and the record is not restricted.
        final boolean setupPerfDetails = useSmart != null && useSmart
                && ImpactOptPerfDetailFragment.isSupported(SecurityType.fromCode(contract.getSecType())) && !contract.isRestricted();
        // The first qualifying call wires the details; later calls fall to the else branch and
        // only update visibility.
        if (!performanceAdded && setupPerfDetails) {
            BaseUIUtil.setVisible(performanceContainer, true);
            performanceAdded = true;
            View detailsButton = requireViewById(R.id.options_details_perf_expand_container); // A root container for the Details Button
            detailsButton.setOnClickListener(this::onPerformanceClick);
            // do not create fragments, if they were already created
            if (savedInstanceState == null) {
                // create a new Performance Details fragment
                ImpactOptPerfDetailFragment detailsFragment = new ImpactOptPerfDetailFragment();
                // try to retrieve Order quantity
                ImpactOrderEntryDataHolder dataHolder = getOrderHolder();
                // The chart quantity defaults to 1 and otherwise takes the integer part of the
                // holder's default value, so 2.7 becomes 2.
                int quantity = 1;
                if (dataHolder != null) {
                    Double qty = dataHolder.getDefaultValue();
                    if (!Logger.isNull(qty) && Logger.isValid(qty)) {
                        quantity = qty.intValue();
                    }
                }
                String symbol = resolveContractName(contract);
                // A resolved name that differs from the record's conid and exchange is looked up
                // in the registry; otherwise the preset record itself is used.
                Record detailsRecord = !StringUtils.sameText(symbol, contract.getConidExchange()) ? ControlRegistry.instance().findRecord(symbol) : contract;
                // The quantity is signed by side and mode before it reaches the chart.
                detailsFragment.setContract(detailsRecord, OrderUtils.signedQuantity(quantity, getOrderSide(), isSimpleMode()));
                //
                getChildFragmentManager().beginTransaction().add(R.id.options_details_charts_layout, detailsFragment, "TAG_PERFORMANCE_DETAILS").commit();
            } else {
                ImpactOrderSubscription subscription = getOrCreateSubscription();
                // On recreation the fragment already exists, so only the saved expanded state is
                // applied again.
                setDetailsVisible(subscription.isDetailsExpanded());
            }

            UserSettings.bindHint(performanceContainer.findViewById(R.id.oe_performance_graph_settings), "options_profit_probability_performance_graph");
        } else {
            // When details were never set up, or the conditions stop holding, the container just
            // follows the current conditions.
            BaseUIUtil.setVisible(performanceContainer, setupPerfDetails);
        }
    }

    @Override
    public void onLayoutChanged() {
        // A layout change refreshes the title.
        onTitleDataChanged();
    }

    @Override
    public String getLogTag() {
        return "Impact Order edit";
    }

    @Override
    public void showOrderError() {
        // Shows the last error only when there is one.
        String error = getLastError();
        if (error != null) {
            showMessage(error);
        }
    }

    @Override
    public void resetForm() {
        // After the form is cleared, the holder refreshes its display when one is bound.
        clearForm();
        ImpactOrderEntryDataHolder holder = getOrderHolder();
        if (holder != null) {
            holder.refreshDisplay();
        }
    }

    @Override
    public boolean isOrderClosedSide() {
        // False when there is no order state.
        return m_orderState != null && m_orderState.isOrderCloseSide();
    }

    public final void setupButtons(View parentView) {

        ViewGroup buttonContainer = (ViewGroup) parentView.findViewById(R.id.option_overnight_trading);
        // The container is emptied and refilled on every call so that a mode change can swap the
        // layout.
        buttonContainer.removeAllViews();

        // The overnight button layout is used only for an editable order in status mode.
        int layoutId = isOrderEditable() && isOvernightAvailable() ? R.layout.option_order_buttons_overnight : R.layout.option_order_buttons_default;
        buttonContainer.addView(LayoutInflater.from(getActivity()).inflate(layoutId, buttonContainer, false));

        transmitButton = (Button) buttonContainer.findViewById(R.id.impact_order_transmit_button);
        transmitSlider = (TwsSlider) buttonContainer.findViewById(R.id.impact_order_transmit_slider);
        if (transmitButton != null) {
            // The transmit button is wired through ClickUtils and the slider through
            // sliderListener; either may be missing from a layout.
            ClickUtils.setOnClickListener(transmitButton, this::onTransmitClick);
        }
        if (transmitSlider != null) {
            transmitSlider.setOnSubmitListener(sliderListener);
        }
        ImpactOrderEntryDataHolder dataHolder = getOrderHolder();

        // A bound holder configures a fresh slider and recomputes the button layout at once.
        if (dataHolder != null && transmitSlider != null) {
            dataHolder.configureSlider(transmitSlider);
            updateTransmitLayout();
        }

        transmitButtonContainer = buttonContainer.findViewById(R.id.transmit_button_container);
        if (transmitButtonContainer != null) {
            transmitButtonContainer.setOnClickListener(this::onInfoClick);
        }
        //
        boolean overnightAvailable = isOvernightAvailable();
        orderModifyContainer = buttonContainer.findViewById(R.id.impact_order_modify_container);
        // Both layouts must contain the modify container and its message view, because they are
        // read without null checks; the modify container shows only outside status mode.
        orderMessageView = orderModifyContainer.findViewById(R.id.impact_order_modify_message_tv);
        overnightAdditional = (TextView) buttonContainer.findViewById(R.id.order_modify_warning);
        overnightWarning = (TextView) buttonContainer.findViewById(R.id.order_modify_overnight_warning);
        modifyMessageFrame = buttonContainer.findViewById(R.id.impact_order_modify_message_frame);
        orderMessageView.setVisibility(View.GONE);
        modifyMessageFrame.setVisibility(View.GONE);
        //
        BaseUIUtil.setVisible(orderModifyContainer, !overnightAvailable);
        //
        OrderEntryBase subscription = getSubscription4();

        OrderPreviewState buyingPower = subscription != null ? subscription.getOrderFields() : null;

        currencyLabel = (TextView) buttonContainer.findViewById(R.id.auto_currency_panel);
        if (currencyLabel != null) {
            // The currency label shows only when the subscription's order fields are applicable.
            BaseUIUtil.setVisible(currencyLabel, OrderPreviewState.isApplicable(buyingPower));
            currencyLabel.setOnClickListener(view -> onCurrencyLinkClick(view));
        }
        overnightInfoLink = (TextView) buttonContainer.findViewById(R.id.overnight_info_link);
        overnightInfoLink.setOnClickListener(this::onOvernightInfoClick);

        if (accountDataLogic == null) {
            accountDataLogic = new AccountRelatedDataUpdateLogic(buttonContainer, this, AccountRelatedDataUpdateLogic.DisplayType.BuyingPower);
        }
        accountDataLogic.postUpdate(buyingPower);

        orderButtonContainer = buttonContainer.findViewById(R.id.order_button_container);
        menuIcon = buttonContainer.findViewById(R.id.impact_menu_button);
        // "Check forecast" button
        premiumButton = (Button) buttonContainer.findViewById(R.id.impact_option_order_details_premium_button);
        if (premiumButton != null) {
            premiumButton.setOnClickListener(this::onSubmitClick);
            String text = ResourceStrings.format(R.string.CHECK_FORECAST, FeaturesHelper.ForecastTrader.displayName());
            premiumButton.setText(text);
        }

        // The banner is anchored to the slider when it exists, otherwise to the modify container
        // outside status mode, or else to the transmit button.
        View target = transmitSlider != null ? transmitSlider : (!overnightAvailable ? orderModifyContainer : transmitButton);

        setupBanner(parentView.findViewById(R.id.order_message_frame), target);

        if (dataHolder != null) {
            // The holder is told last so that it sees every view created above.
            dataHolder.onButtonsCreated();
        }
    }

    @Override
    public void setValidator(OrderPreviewState buyingPower) {
        // Hands the buying power to the account logic and then updates the currency label on the
        // UI thread.
        AccountRelatedDataUpdateLogic dataLogic = accountDataLogic;
        if (dataLogic != null) {
            dataLogic.postUpdate(buyingPower);
        }
        runOnUi(() -> updateBuyingPower(buyingPower));
    }

    public final void setupPreview(View parentView) {
        priceContainer = (ViewGroup) parentView.findViewById(R.id.impact_order_panel_bar);
        priceContainer.removeAllViews();
        // The panel type depends on whether the screen is in status mode; its title and click
        // handler are set right after.
        pricePanel = PricePanel.Factory.create(isOvernightAvailable(), getActivity(), priceContainer);
        pricePanel.setTitle(getTitleText());
        pricePanel.setClickListener(this::onPreviewClick);
    }

    public final boolean isOptionOrPhysical() {
        // A preset record must exist here.
        SecurityType type = SecurityType.fromCode(getPresetRecord().getSecType());
        return SecurityType.isOption(type) || SecurityType.isPhysical(type);
    }

    public void setOrderStatusMode(boolean status) {
        orderStatusMode = status;
        // rebuild the buttons for the new mode
        setupButtons(getRootView());
        ImpactOrderEntryDataHolder dataHolder = getOrderHolder();

        if (dataHolder != null) {
            dataHolder.updateOrderTypeDecoration();
            onOrderChanged();
            dataHolder.refreshDisplay();
            dataHolder.refreshLimitPrice();
        }

        refreshTitle();
        if (secondaryInfoContainer != null) {
            // Secondary info follows the new mode and is shown only in status mode.
            if (status) {
                updateSecondaryInfo(getPresetRecord());
            } else {
                secondaryInfoContainer.setVisibility(View.GONE);
            }
        }
        ImpactOrderSubscription subscription = getSubscription4();
        if (subscription != null) {
            showHsbcDisclaimer(subscription.getPreviewData());
        }
    }

    @Override
    public Account getAccount() {
        // The holder must be bound.
        return ((ImpactOrderEntryDataHolder) orderHolder).getAccount();
    }

    @Override
    public void hideOvernightAd() {

        Fragment fragment = getParentFragmentManager().findFragmentByTag(OvernightTradingAdFragment.getFragmentTag());

        View view = getView();
        // Nothing happens unless the view and the ad fragment both exist.
        if (view != null && fragment != null) {

            getParentFragmentManager().beginTransaction().remove(fragment).commit();

            LinearLayout overnightTradingAdContainer = (LinearLayout) view.findViewById(R.id.overnightTradingAdContainer);
            overnightTradingAdContainer.setVisibility(View.GONE);
        }
    }

    public final void onOvernightConfirm(Bundle extras) {
        // A destroyed fragment only logs.
        if (getHostActivity() == null) {
            getLogger().error(".createOvernightTradingSwitchDialog failed: fragment destroyed");
            return;
        }
        // The overnight value comes from the boolean stored in the dialog extras.
        getOrderHolder().getEntryHost().setOvernight(extras.getBoolean("atws.act.order.overnight_trading_enable_or_disable"));
    }

    @Override
    public BaseSubscription.SubscriptionKey getSubscriptionStatus() {
        BaseActivity activity = getOrderEditActivity();
        // The activity's subscription key is preferred, with the base class value as fallback.
        if (activity != null) {
            return activity.getSubscriptionKey();
        }
        return super.getSubscriptionStatus();
    }

    @Override
    public void initOptionalViews(View parentView) {
        super.initOptionalViews(parentView);
        // Event contracts show the message views from the start.
        if (OrderUtils.isEventContract(getPresetRecord())) {
            BaseUIUtil.setAllVisible(true, orderMessageView, modifyMessageFrame);
        }
    }

    private void applyOvernightRollback(boolean confirmed, OrderDestination rollbackDestination) {
        ImpactOrderEditActivity orderEditActivity = getOrderEditActivity();
        if (orderEditActivity != null) {
            // Any open editor sheet is dismissed first so it does not show the value being rolled
            // back.
            Oe2EditorBottomSheetDialog.dismissIfShowing(orderEditActivity);
        }
        ImpactOrderEntryDataHolder dataHolder = getOrderHolder();
        if (dataHolder != null) {
            // A saved time in force in the extras is restored; otherwise the overnight hours are
            // set back to the state read when the dialog was created.
            if (rollbackDestination != null) {
                dataHolder.setTifValue(rollbackDestination);
            } else {
                dataHolder.setOvernightHours(confirmed);
            }
        }
    }

    public final void rollbackOvernight(boolean confirmed, Bundle extras) {
        OrderDestination rollbackDestination = (OrderDestination) extras.getSerializable("atws.act.order.overnight_trading.rollback.tif");
        applyOvernightRollback(confirmed, rollbackDestination);
    }

    @Override
    public OrderAvailability getOrderAvailability() {
        // Null before a holder is bound.
        return orderHolder != null ? ((ImpactOrderEntryDataHolder) orderHolder).getOrderTypeItem() : null;
    }

    public final void onPerformanceClick(View v) {
        toggleDetails();
    }

    public void releaseInsetsHelper() {
        TitleInsetsHelper helper = titleInsetsHelper;
        if (helper != null) {
            // Releases the title insets helper when one exists.
            helper.release();
        }
    }

    public final void onInfoClick(View view) {
        // Shows dialog 12 through the base class.
        showDialog(12);
    }

    public void updateClarification() {
        // A clarification request is made only when the record has a clarification id; it carries
        // side, order type, contract and time in force.
        String containerId = getRecord().getClarificationId();
        if (StringUtils.isNotEmpty(containerId)) {
            contractClarificationHelper.requestWithContext(
                    containerId,
                    ContractClarificationOrigin.ORDER,
                    OrderSide.fromCode(getOrderSide()),
                    getOrderHolder().getOrderTypeItem(),
                    getPresetRecord().getConidExchange(),
                    getOrderHolder().getTimeInForce());
        }
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        // Replaces editState before initHolder restores the holder from it.
        editState = (ParcelableOrder) restoreEditState(savedInstanceState);
    }

    @Override
    public void onInvalidate() {
        // The slider is reset on the UI thread.
        runOnUi(this::resetSlider);
    }

    public final void onOvernightInfoClick(View view) {
        refreshOvernightSchedule();
    }

    @Override
    public void onQuantityChanged(Double newQuantity) {
        // Ignored once the host activity is gone.
        if (getHostActivity() == null) {
            return;
        }
        // perf details
        if (!Logger.isNull(newQuantity) && Logger.isValid(newQuantity)) {
            FragmentManager fragmentManager = getChildFragmentManager();
            // Pending child transactions are executed so that a chart fragment added with commit()
            // can be found by tag, and the update is posted to the view's queue.
            fragmentManager.executePendingTransactions();
            requireView().post(() -> updatePerformanceDetails(fragmentManager, newQuantity));
            // The total is recomputed only for valid, non-null quantities.
            onPriceTouched();
        }
    }

    @Override
    public OrderRequest getLastOrder() {
        // Built from the holder with the contract's conid and exchange, the order ids, the close
        // flag and the partition, and then stamped with its origin.
        OrderRequest order = getOrderHolder().buildOrderRequest(getPresetRecord().getConidExchange(), getOrderId(), m_localOrderId, isClose, partitionId);
        order.setOrderOrigin(OrderPreviewFacade.getOrderOrigin(m_orderState));
        return order;
    }

    public final void onSubmitClick(View view) {
        // Opens the forecast trader.
        openForecastTrader();
    }

    public boolean isDetailsEnabled() {
        return true;
    }

    @Override
    public void onMessageShown(String message) {
        // The banner is updated on the UI thread.
        runOnUi(() -> updateBannerText(message));
    }

    @Override
    public void onRecordUpdate(Record contract) {
        super.onRecordUpdate(contract);

        String dataAvaliability = contract.getMarketDataAvailability();
        // The market data mode is logged only when logging is enabled and only for the three
        // recognised modes.
        if (ControlRegistry.isLogEnabled()) {
            if (isSimpleMode()) {
                logger.info("Market Data Availability=" + dataAvaliability + ". Order entry md mode: free snapshot");
            } else if (OrderTypes.isPaidSnapshot(dataAvaliability)) {
                logger.info("Market Data Availability=" + dataAvaliability + ". Order entry md mode: paid snapshot");
            } else if (OrderTypes.isConsolidatedStream(dataAvaliability)) {
                logger.info("Market Data Availability=" + dataAvaliability + ". Order entry md mode: consolidated stream");
            }
        }
        //
        stateHandler.ensureSnapshotMode();
        boolean delayedQuote = OrderTypes.isDelayed(contract.getMarketDataAvailability());
        // The dividend view is hidden for delayed quotes.
        BaseUIUtil.setVisible(dividendView, !delayedQuote);

        if (pricePanel != null) {
            // The buttons are themed before the panel is rebound and retitled.
            applyThemeToButtons(contract);

            pricePanel.bind(contract);

            pricePanel.setTitle(getTitleText());
        }

        ImpactOrderEntryDataHolder dataHolder = getOrderHolder();
        if (dataHolder != null) {
            dataHolder.refreshEditors();
        }
        // The record is applied after the editors refresh, then title, note, total, performance
        // details and greeks follow.
        applyRecord(contract);
        refreshTitle();
        getExpiryLabel();
        if (noteView != null) {
            noteView.bindNote(contract);
        }
        onPriceTouched();
        setupPerformanceDetails(null);
        greekView.bind(contract);
        // secondary info
        if (isOvernightAvailable()) {
            updateSecondaryInfo(getPresetRecord());
        } else {
            secondaryInfoContainer.setVisibility(View.GONE);
        }
        // recurring
        onRecordLoaded(contract);
        //
        if (quoteInfoPermissionSection != null) {
            quoteInfoPermissionSection.update(contract);
        }
    }

    public final void onTransmitClick(View view) {

        // In status mode the button leaves status mode for editing; otherwise it opens the order
        // preview.
        if (isOvernightAvailable()) {
            setOrderStatusMode(false);
        } else {
            requestOrderPreview();
        }
    }

    private void requestOrderPreview() {
        ImpactOrderEntryDataHolder dataHolder = getOrderHolder();
        ImpactOrderSubscription subscription = getSubscription4();

        if (dataHolder != null && subscription != null) {
            String error = dataHolder.buildSummary().toString();
            // A non-empty summary is shown as an error and stops the preview.
            if (StringUtils.isNotEmpty(error)) {
                subscription.showMessage(error);
                return;
            }
            OrderDataParcelable order = buildParcelable(OrderDataParcelable.ParcelableContext.TRANSMIT);

            // Nothing is shown when no transmit parcel can be built.
            if (order != null) {
                Account acc = dataHolder.getAccount();
                if (acc != null) {
                    // The holder's account id is stamped on the parcel when an account exists.
                    order.setAccountId(acc.getAccountId());
                }
                Record presetRecord = getPresetRecord();
                SecurityType type = SecurityType.fromCode(presetRecord.getSecType());
                OrderSide side = OrderSide.fromCode(getOrderSide());
                String securityType = OrderPreviewFacade.getExtendedSymbol(presetRecord, getOvernightMessage());
                //
                Bundle intent = new Bundle();
                intent.putString("atws.activity.symbol.extended", securityType);
                intent.putString("atws.activity.underlying.secType", SecurityType.fromCode(presetRecord.getSecType()).code());
                intent.putParcelable("atws.contractdetails.data", m_orderState.getRequest());
                intent.putString("atws.activity.conidExchange", m_orderState.getRequest().getConidExchange().getConidEx());
                intent.putBoolean("atws.act.contractdetails.orderClose", Logger.booleanValue(isClose, false));
                intent.putBoolean("atws.activity.impact.preview.opened_from_swap_order", false);
                intent.putParcelable("atws.act.order.orderData", order);
                //
                OrderRulesResponse rules = subscription.getOrderRules();
                // Rules are passed as data plus version only when the subscription has them.
                if (rules != null) {
                    intent.putParcelable("atws.act.order.orderRules", new OrderRulesResult(rules.getRulesData(), rules.getRulesVersion()));
                }
                intent.putChar("atws.act.contractdetails.orderSide", side.code());
                intent.putBoolean("impact.activity.status.close_screen_on_submit", true);
                intent.putString("atws.act.contractdetails.orderOrigin", OrderPreviewFacade.getOrderOrigin(m_orderState));
                //
                OrderRulesResponse rulesOe = dataHolder.getOrderRulesResponse();
                // Without rules in the holder, the header gets an empty currency code.
                String currCode = rulesOe != null ? rulesOe.getCurrency() : "";
                intent.putParcelable("atws.activity.impact.preview.order_preview_header_params",
                        OrderTextProvider.createHeaderParams(
                                type,
                                OrderPreviewFacade.getTradingHoursInfo(presetRecord, getOvernightMessage(), getTradingHours()),
                                currCode,
                                side,
                                order));
                //
                OrderPreviewState buyingPower = subscription.getOrderFields();
                intent.putBoolean("shared.activity.oe.cross.currency.available_cash_estimated",
                        Logger.booleanValue(buyingPower != null ? buyingPower.getIncludeFlag() : null, false));
                intent.putSerializable("atws.act.order.webDrivenExtras", getOrCreateSubscription().getSelectedOption());

                // The preview bottom sheet is shown in the parent fragment manager.
                OrderPreviewBottomSheetDialogFragment.newInstance(intent)
                        .showIn(getParentFragmentManager());
            }
        } else {
            // A missing holder or subscription only logs.
            getLogger().warning(".requestOrderPreview Cannot transmit order. Incomplete data.");
        }
    }

    private void onNavigateBack(View view) {
        Activity activity = getHostActivity();
        if (activity != null) {
            // The back action is delegated to the host activity when one exists.
            activity.onBackPressed();
        }
    }

    private void onRecurringClick(View view) {
        // Starts creating or modifying a recurring investment.
        createOrModifyRecurringInvestment();
    }

    @Override
    public void setOrderParams(OrderParamValue params) {
        ((ImpactOrderEntryDataHolder) orderHolder).applyQuantityInfo(params);
    }

    @Override
    public FragmentStateMask getAccountPanel() {
        // Null unless the host is a BaseActivity.
        return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).getStateMask() : null;
    }

    public final void onPreviewClick(View view) {
        Record contract = getPresetRecord();
        String tickerTypeName = contract != null ? contract.getMarketDataAvailability() : null;
        // The record is reopened only for frozen market data, unless the session ignores frozen data.
        if (OrderTypes.isFrozen(tickerTypeName) && !ControlRegistry.instance().getSessionTracker().isFrozenIgnored()) {
            String conid = contract != null ? contract.getConidEx() : null;
            Record record = ControlRegistry.instance().getRecord(conid);
            pricePanel.bind(record);
        }
    }

    @Override
    public boolean hasRootLayout() {
        // Fixed values for the base class: no root layout, list id -1, and a fixed screen name.
        return false;
    }

    @Override
    public int getListViewId() {
        return -1;
    }

    @Override
    public String getScreenName() {
        return "ImpactOrderEditFragment";
    }

    public boolean usesLegacyLayout() {
        return false;
    }

    @Override
    public ActivityResultHandler createRoRwSwitchLogic() {
        return new ActivityResultHandler(this) {
            @Override
            public String loggerName() {
                return "ImpactOrderEditFragment.RoRwSwitchLogic";
            }

            @Override
            public boolean handleSwitch(Activity activity, Intent intent) {
                // A switch the base class does not handle submits the form, so this handler always
                // reports the switch as handled.
                if (super.handleSwitch(activity, intent)) {
                    return true;
                }
                submitOrderForm();
                return true;
            }
        };
    }

    public void showHsbcDisclaimer(ServiceResponse response) {
        // The HTML disclaimer is shown only for the hsbc app type, outside status mode, when the
        // response carries a disclaimer and the view exists.
        if (response != null && StringUtils.isNotEmpty(response.getDisclaimer()) && AppType.hsbc() && !isOvernightAvailable()) {
            View view = getView();
            if (view != null) {
                TextView disclaimer = (TextView) view.findViewById(R.id.hsbc_disclaimer);
                disclaimer.setText(Html.fromHtml(response.getDisclaimer()));
                disclaimer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onOrderSelected(OrderInfo update, Double value) {
    }

    private void onTitleClick(View view) {
        // Arguments are prepared with no extras only when shouldWarnOnExit returns true.
        if (shouldWarnOnExit()) {
            prepareActivityArguments(null);
        }
    }

    public final void updateBuyingPower(OrderPreviewState orderFields) {
        // The currency label follows whether the order fields are applicable.
        BaseUIUtil.setVisible(currencyLabel, OrderPreviewState.isApplicable(orderFields));
    }

    private void prepareActivityArguments(Bundle extras) {
        Activity hostActivity = getHostActivity();
        // Only an ImpactOrderEditActivity host receives the arguments.
        if (hostActivity instanceof ImpactOrderEditActivity) {
            ((ImpactOrderEditActivity) hostActivity).prepareFragmentArguments(extras);
        }
    }

    public final void onUnsupportedResult(String s, Bundle result) {
        // Result code 1 prepares arguments with the flag that ignores preset errors; any other
        // result does nothing.
        if (result.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE") == 1) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("atws.activity.order.entry.ignore.presets.errors", true);

            prepareActivityArguments(bundle);
        }
    }

    public final void updateSecondaryInfo(Record contract) {
        if (contract != null) {
            // Empty secondary info hides the container; otherwise the info and its extra are
            // combined into the template.
            if (StringUtils.isNotEmpty(contract.getSecondaryInfo())) {
                secondaryInfoContainer.setVisibility(View.VISIBLE);
                secondaryInfoTv.setText(ResourceStrings.format(R.string.ASK_LAST_SIZE_TEMPLATE, BaseUIUtil.combineValues(contract.getSecondaryInfo(), contract.getSecondaryInfoExtra())));
            } else {
                secondaryInfoContainer.setVisibility(View.GONE);
            }
        }
    }

    public final void updatePerformanceDetails(FragmentManager fragmentManager, Double newQuantity) {
        Fragment details = fragmentManager.findFragmentByTag("TAG_PERFORMANCE_DETAILS");
        // Logs a warning when the chart fragment is missing.
        if (details instanceof ImpactOptPerfDetailFragment) {
            ImpactOptPerfDetailFragment perfDetails = (ImpactOptPerfDetailFragment) details;
            int newQty = newQuantity.intValue();
            boolean simpleMode = isSimpleMode();
            int adjustedQuantity = OrderUtils.signedQuantity(newQty, getOrderSide(), simpleMode);
            Record contract = getPresetRecord();
            // In simple mode the chart also gets the registry's record for the resolved name;
            // otherwise only its signed quantity changes.
            if (contract != null && simpleMode) {
                perfDetails.updateContract(ControlRegistry.instance().findRecord(resolveContractName(contract)), adjustedQuantity);
            } else {
                perfDetails.updateQuantity(adjustedQuantity);
            }
        } else {
            getLogger().warning(".onQuantityChanged perfDetails is null");
        }
    }

    public final void updateBannerText(String errorMessage) {
        // The message views show only for a non-empty message.
        BaseUIUtil.setAllVisible(StringUtils.isNotEmpty(errorMessage), orderMessageView, modifyMessageFrame);

        if (StringUtils.isNotEmpty(errorMessage)) {
            boolean crypto = SecurityType.isCrypto(getOrderHolder().getSecurityType());
            //
            int transmitDescRes = getOvernightDescriptionRes(crypto);
            int contentDescRes = getOvernightStringRes(crypto);
            //
            if (overnightWarning != null) {
                overnightAdditional.setText(errorMessage);
                overnightWarning.setText(ResourceStrings.format(transmitDescRes, ""));
                overnightWarning.setContentDescription(ResourceStrings.format(contentDescRes, ""));
            } else {
                overnightAdditional.setText(ResourceStrings.format(transmitDescRes, errorMessage));
                overnightAdditional.setContentDescription(ResourceStrings.format(contentDescRes, errorMessage));
            }
        }

        ImpactOrderEditActivity activity = getOrderEditActivity();
        if (activity != null) {
            // An open editor sheet is refreshed after every banner change.
            Oe2EditorBottomSheetDialog.refreshEditor(activity);
        }
    }

    public final void updateOrderTypeLabel(Oe2OrderType order) {
        // The label is hidden for a null type and in the hsbc app.
        boolean show = order != null && !AppType.hsbc();
        BaseUIUtil.setVisible(orderTypeTextContainer, show);

        if (show) {

            OrderSide orderSide = OrderSide.fromCode(getOrderSide());
            Record contract = getPresetRecord();
            String availability = ConnectionUtils.formatAvailability(OrderPreviewFacade.getTradingHoursInfo(contract, getOvernightMessage(), getTradingHours()), contract);
            String text = null;
            // Only LIMIT, STOP and MARKET get text, each including the formatted availability; any
            // other type shows null text but still gets its icon.
            if (StringUtils.areEqual(order, Oe2OrderType.LIMIT)) {
                text = ResourceStrings.format(R.string.LIMIT, orderSide.label(), availability);
            } else if (StringUtils.areEqual(order, Oe2OrderType.STOP)) {
                text = ResourceStrings.format(R.string.STOP_FORMAT, orderSide.label(), availability);
            } else if (StringUtils.areEqual(order, Oe2OrderType.MARKET)) {
                text = orderSide.isBuy()
                        ? ResourceStrings.format(R.string.MARKET_BUY_FORMAT, availability)
                        : ResourceStrings.format(R.string.MARKET_SELL_FORMAT, availability);
            }

            orderTypeTextTv.setText(text);

            orderTypeIcon.setImageResource(order.getIconResource(orderTypeIcon.getContext()));

            // The clarification request is refreshed for the new order type.
            updateClarification();
        }
    }

    public final void resetSlider() {
        if (transmitSlider != null) {
            // Does nothing before the slider exists.
            transmitSlider.reset();
        }
    }
}
