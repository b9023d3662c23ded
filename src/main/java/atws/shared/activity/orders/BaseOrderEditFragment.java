/*
 * An abstract base for an order-ticket fragment. It reads the opening intent and any saved state
 * into fields, binds a form holder, and drives a subscription of type T that builds, previews,
 * submits and cancels the order, while the OrderEntryView calls are mostly passed on to the
 * holder. onCreateGuarded2 builds m_orderState from the arguments and copies them into
 * orderIntent. initViews and onViewCreatedGuarded then read the views and intent extras,
 * bindOrderHolder attaches the holder, and onSubscriptionReady either restores saved order data or
 * resets the form before queuing submitRunnable. setAccountData and setTaxOptimizerId write to the
 * activity intent, orderIntent and the arguments together, so a restart or recreation reopens the
 * ticket with the same values. Long actions go through progressDialog and the subscription's
 * pending action, which falls back to exitRunnable.
 */
package atws.shared.activity.orders;

import account.Account;
import account.AccountEvent;
import account.AllocationDataHolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import atws.activity.base.RequestCodeHost;
import atws.activity.base.SharedBaseFragment;
import atws.activity.contractdetails.OptionFlagHelper;
import atws.activity.orders.OvernightTradingScheduleResponse;
import atws.shared.msg.ProspectusMandatoryAcceptanceManager;
import atws.shared.options.OptionsUtils;
import atws.shared.orders.OrderStatus;
import atws.shared.persistent.PersistentSettings;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.ui.AlertDialogFragment;
import atws.shared.ui.RecordBinder;
import atws.shared.ui.RecordViewer;
import atws.shared.ui.component.LinkTextView;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.DismissCallback;
import atws.shared.util.UserSettings;
import atws.shared.util.IntentUtils;
import atws.shared.util.RecordUtils;
import atws.shared.util.RequestCodes;
import atws.shared.web.WebSession;

import com.google.android.material.appbar.AppBarLayout;

import contractdetails.ContractDetailsData;

import app.contract.Contract;

import control.AppType;
import control.EventContractData;
import control.OrderSide;
import control.Record;
import control.ControlRegistry;


import dialog.MessageDialog;
import orders.OrderDialogUtils;
import dialogs.ProgressDialog2;

import help.HelpLauncher;

import app.ids.LayoutIds2;
import app.ids.StringIds2;
import app.ids.ViewIds;

import impact.ImpactOrderDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.navigation.ServiceLocator;

import oca.OcaView;

import oca.ChildOrder;
import oca.OrderManager;

import orders.AttachOrderDisplayStatus;
import orders.Order;
import orders.OrderExtras;
import orders.OrderInfo;
import orders.OrderListener;
import orders.OrderRequest;
import orders.OrderPreset;
import orders.OrderRules;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderAvailability;
import orders.OrderParamValue;
import orders.OvernightState;
import orderdetails.OrderDetails;

import org.json.JSONObject;

import recent.RecentOrders;

import resources.ResourceStrings;

import app.contract.ConidExchange;
import app.contract.SecurityType;

import ssoserver.SsoServer;

import common.StringUtils;

import utils.AppSession;
import utils.DelayedRunner;
import utils.Logger;
import utils.TaggedLogger;

/**
 * T is the type getSubscription4 returns and H the type getOrderHolder casts orderHolder to. P
 * appears only in the type parameters, including FullSearchRunnable's reference to the enclosing
 * fragment.
 */
public abstract class BaseOrderEditFragment <P extends OrderEntryHost, T extends OrderEntryBase, H extends BaseOrderEntryDataHolder>
        extends ContractOrdersFragment<T> implements OcaView, OrderCancelHelper.CancelHost, OrderEntryView {
    /**
     * The ticket's contract, returned by getAccountData2. initViews takes it from m_orderState's
     * request. applyRecord replaces it with a contract built from the record when the request is
     * missing or its conid is a zero id.
     */
    public Contract m_orderDetails;
    /**
     * Built by onCreateGuarded2 from the arguments. While it is null, the getters that read it
     * return null or false instead of failing.
     */
    public OrderIntentData m_orderState;
    public String partitionId;
    /**
     * Restored from saved state. Otherwise initViews sets it to the OCA child order id or to the
     * elapsed-realtime clock as a string. closeOrder renews it, and getLastError returns it.
     */
    public String m_localOrderId;
    /**
     * Order values to restore, taken from saved state or from the arguments. onSubscriptionReady
     * applies them once and then clears the field, and saveState refreshes it.
     */
    public OrderDataParcelable m_orderData;
    /**
     * Built in initViews from the OCA child order. It receives m_orderData's attach and attached
     * status codes when those codes map to a status with display text.
     */
    public OrderDataParcelable m_linkedOrderData;
    public String ocaGroupId;
    /**
     * Read from the intent's account extra. setAccountData writes it back into the activity
     * intent, orderIntent and the arguments as well as this field.
     */
    public OrderValueKey account;
    public String ocaChildOrderId;
    public String taxOptimizerId;
    public Boolean isClose;
    public Boolean isCloseSide;
    public String orderOrigin;
    public BaseOrderEntryDataHolder orderHolder;
    public View detailsView;
    public Intent orderIntent;
    public View bannerView;
    public TextView bannerText;
    public View stubView;
    public View recurringView;
    public TextView hintText;
    public OrderEntryFileDownloadLogic ticketViewHolder;
    public ProgressDialog2 progressDialog;
    public OrderEditNoteView scheduleView;
    public RecordViewer recordViewer;
    public AppBarLayout appBar;
    /**
     * The order side as a character. Only 'B' and 'S' are pushed to the holder and used for the
     * combo search; the OrderSide.UNSUPPORTED code closes the activity in onCreateGuarded2.
     */
    public char orderSide;
    /**
     * Kept in the saved state so that maybeRecordRecent adds the record to the recent list at most
     * once per ticket, even across recreation.
     */
    public boolean addedToRecent = false;
    /**
     * Banner keys gathered from saved state, the persistent store and the intent. A key being
     * present makes isOvernightAllowed false for that state. The set is written into every restart
     * intent and into the saved state as a String array.
     */
    public final Set overnightBannerKeys = new HashSet<>();
    /**
     * getLogTag is abstract and runs here during construction, before the subclass's own field
     * initializers, so it must not depend on subclass fields.
     */
    public final TaggedLogger logger2 = new TaggedLogger(getLogTag());

    /**
     * Posted to the UI thread by onOrderSubmitted. It only acts when the subscription's preview
     * request is an ActiveOrder that is already placed; it then switches the ticket over to that
     * order.
     */
    public final Runnable submitRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable can run after the host activity is gone, so it exits with a warning
            // instead of touching views.
            if (getHostActivity() == null) {
                getLogger().logWarning("OrderEditFragment.onOrderSubmitted ignored: activity is missing or dead");
                return;
            }

            final T viewData = getSubscription4();
            final Order newOrder = (viewData != null) ? viewData.getOrderPreviewRequest() : null;
            if (newOrder instanceof Order.ActiveOrder && newOrder.isPlaced()) {
                final Bundle args = requireArguments();
                // The subscription's contract id is stored under the order-id key, both in the
                // arguments and, further down, in orderIntent. A recreated or restarted ticket
                // therefore reopens on this order.
                args.putLong("atws.act.order.orderId", viewData.getContractId());
                // The force_submit_mode flag is cleared only when the order is active. A placed
                // but inactive order keeps the flag as it was.
                if (newOrder.isActive()) {
                    args.putBoolean("force_submit_mode", false);
                }
                getFragmentIntent(BaseOrderEditFragment.this).putExtra("atws.act.order.orderId", viewData.getContractId());
                OrderManager.getInstance().clear();

                // Order of steps: load the order without rules, let notifyOrderStatus react to its
                // status, clear the form, refresh and show the holder. resetModified runs last, so
                // the values just loaded do not count as edits.
                orderHolder.applyOrderNoRules(newOrder);
                notifyOrderStatus();
                clearForm();
                orderHolder.refreshDisplay();
                orderHolder.setVisible(true);
                orderHolder.resetModified();
            }
        }
    };

    /**
     * registerForActivityResult must be called before the fragment is created, which a field
     * initializer guarantees. onActivityResult launches intents through it, and their results
     * reach onEditResult.
     */
    public final ActivityResultLauncher activityResultLauncher = this.registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onEditResult);

    /**
     * NamedRunnable named "exit". Equality goes by name, so onRestoreHook can recognise a pending
     * exit action and setPendingAction uses this as its default.
     */
    public final Runnable exitRunnable = new NamedRunnable("exit") {
        @Override
        public void run() {
            final Activity a = getActivity();
            // Nothing happens when the activity is already finishing, so a second run does not set
            // the result or call finish again.
            if (a != null && !a.isFinishing()) {
                final BaseOrderEntryDataHolder holder = getOrderHolder();
                // RESULT_OK (with a result intent, which the opener reads) is reported only when
                // the holder has a live status. Otherwise the caller gets the default result.
                if (holder != null && holder.hasLiveStatus()) {
                    a.setResult(Activity.RESULT_OK, new Intent());
                }
                a.finish();
            }
        }
    };

    /**
     * Its comboId stays null until a caller assigns it, and it is passed to the combo search
     * intent unchanged.
     */
    public final FullSearchRunnable fullSearchRunnable = new FullSearchRunnable();

    public final DialogInterface.OnDismissListener dismissListener;
    public final Runnable m_reloadRunnable;
    public final Runnable retryRunnable;
    public final Runnable disableSubmitRunnable;
    public final OrderMarketDataHelper stateHandler;
    public final AlertDialogFragment.AlertDialogListener alertListener;

    /**
     * Builds the listeners and runnables that need this instance. createStateHandler is
     * overridable and runs here, before any subclass field is initialised.
     */
    public BaseOrderEditFragment() {
        // Attached to every dialog by onDialogResult. Dismissing any ticket dialog therefore turns
        // the preview-loading state off.
        dismissListener = (dialog) -> onDialogDismissed(dialog);
        // Run by the confirm dialog of request code 12. It starts a cancel of the holder's order.
        m_reloadRunnable = this::refreshHolderOrder;
        // The retry action of dialog 11. It asks the subscription registry to refresh.
        retryRunnable = this::refreshQuote;
        disableSubmitRunnable = () -> clearPreviewLoading();
        stateHandler = createStateHandler();
        alertListener = new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onDialogCancelled(final int requestCode, final DialogInterface dialog) {
                // do nothing
            }

            @Override
            public void onDialogButtonClicked(final int requestCode, final DialogInterface dialog, final int button) {
                // Request code 208 is the one showConditionsRemoveDialog uses. Only the positive
                // button clears the holder's conditions, and nothing happens when the holder has
                // no conditions controller.
                if (requestCode == 208) {
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        OrderConditionsController controller = orderHolder.getConditionsController();
                        if (controller != null) {
                            controller.clearConditions();
                        }
                    }
                } else if (requestCode == 216 && button == DialogInterface.BUTTON_POSITIVE) {
                    OptionsPanelController panel = orderHolder.getOptionsPanel();
                    if (panel != null) {
                        panel.removeCurrentOption();
                    }
                }
            }

            @Override
            public void onDialogDismissed(final int requestCode, final DialogInterface dialog) {
                // do nothing
            }
        };
    }

    /**
     * Used when dialog 11 is dismissed with its negative action. It turns the preview-loading
     * state off.
     */
    private void clearPreviewLoading() {
        getOrCreateSubscription2().setPreviewLoading(false);
    }

    /**
     * Transmits the ticket's order: the request the subscription builds from the form goes out
     * through the controller (with its cost report, when a preview brought one); the answer comes
     * to the subscription's submit callback.
     */
    @Override
    public void submitOrder() {
        T subscription = getSubscription4();
        OrderSubscriptionLogic controller = subscription != null ? subscription.controller : null;
        OrderRequest request = controller != null ? subscription.createOrderRequest() : null;
        // A missing subscription, controller or request all end here with a warning, and nothing
        // is sent.
        if (request == null) {
            getLogger().warning("submitOrder: no order request to send");
            return;
        }
        controller.sendCostReportOrFinish(request, subscription.getOrderRequestHelper());
    }

    /**
     * The answer to the ticket's cancel (CancelHost): a refusal shows its reason; an accepted
     * cancel comes back as the order's status, which closes the ticket.
     */
    @Override
    public OrderListener getOrderCallback() {
        // A new listener is made on each call. Only onError is handled, and the error is shown
        // through the subscription when one exists.
        return new OrderListener() {
            @Override
            public void onError(String error) {
                T subscription = getSubscription4();
                if (subscription != null) {
                    subscription.showError(error);
                }
            }
        };
    }

    /** The ticket's activity, for the cancel helper (CancelHost). */
    @Override
    public FragmentActivity getActivity2() {
        return getActivity();
    }

    /**
     * A static accessor, so callers holding any BaseOrderEditFragment can read its orderIntent
     * field.
     */
    public static Intent getFragmentIntent(final BaseOrderEditFragment f) {
        return f.orderIntent;
    }

    /**
     * The conid and exchange come from the order's contract JSON. Symbol, comment, security type,
     * status message, underlying, long name and exchange are copied onto the launch builder.
     */
    public static ContractDetailsData buildContractDetails(final OrderInfo orderInfo) {
        final ConidExchange conidExchange = new ConidExchange(orderInfo.getContractJson());
        final Contract.ContractDetailsLaunchBuilder builder = new Contract.ContractDetailsLaunchBuilder(conidExchange)
                .withSymbol(orderInfo.getSymbol())
                .withComment(orderInfo.getComment())
                .withSecType(orderInfo.getSecType())
                .withStatusMessage(orderInfo.getStatusMessage())
                .withUnderlying(orderInfo.getUnderlyingSymbol()).companyName(orderInfo.getLongName())
                .withExchange(orderInfo.getExchange());
        return new ContractDetailsData(builder.build());
    }

    /**
     * Builds the ticket intent for the page activity class from ServiceLocator. The dominant price
     * goes under a different key depending on whether an order id is given. For example, orderId
     * 42 with price 10.5 gives orderId=42 and dominant_price=10.5, while a null orderId with the
     * same price gives only initial_dominant_price=10.5.
     */
    public static Intent buildOrderIntent(final Context ctx, final Boolean saveRecentRecord, final Double dominantPrice,
                                          final ContractDetailsData contractDetails, final Character orderSide,
                                          final Long orderId, final String orderOrigin, final String marketDataAvailability) {
        final Intent intent = new Intent(ctx, ServiceLocator.getPageIntentFactory().getActivityClass());
        intent.putExtra("atws.contractdetails.data", contractDetails);
        intent.putExtra("atws.act.contractdetails.orderSide", orderSide);

        if (orderId != null) {
            intent.putExtra("atws.act.order.orderId", orderId);
            if (dominantPrice != null) {
                intent.putExtra("atws.act.order.dominant_price", dominantPrice);
            }
        } else {
            if (dominantPrice != null) {
                intent.putExtra("atws.act.order.initial_dominant_price", dominantPrice);
            }
        }
        // Any non-null saveRecentRecord, Boolean.FALSE included, puts true under sameRecord. A
        // null leaves the extra out.
        if (saveRecentRecord != null) {
            intent.putExtra("atws.activity.orders.sameRecord", true);
        }

        // Null or empty origin and market-data strings are left out of the intent rather than
        // stored as empty extras.
        if (StringUtils.isNotEmpty(orderOrigin)) {
            intent.putExtra("atws.act.contractdetails.orderOrigin", orderOrigin);
        }

        if (StringUtils.isNotEmpty(marketDataAvailability)) {
            intent.putExtra("atws.form.quotes.mktDataAvailability", marketDataAvailability);
        }
        return intent;
    }

    /**
     * The side comes from the order's right character and the origin is null. The order's account
     * alias is passed in the marketDataAvailability slot, so it lands under the
     * mktDataAvailability extra.
     */
    public static Intent buildIntentFromOrder(final Context ctx, final OrderInfo orderInfo, final Boolean saveRecentRecord, final Double dominantPrice) {
        final Character orderSide = orderInfo.getRightChar();
        final Long orderId = orderInfo.orderId;
        return buildOrderIntent(ctx, saveRecentRecord, dominantPrice,
                buildContractDetails(orderInfo),
                orderSide,
                orderId, null, orderInfo.getAccountAlias());
    }

    /** The ticket that modifies an existing order: buildIntentFromOrder's intent. */
    public static Intent createModifyIntent(final Context ctx, final OrderInfo orderInfo, final Boolean saveRecentRecord, final Double dominantPrice) {
        return buildIntentFromOrder(ctx, orderInfo, saveRecentRecord, dominantPrice);
    }

    /**
     * Null-safe. It is true only for a placed order whose status code OrderStatus.orderDone
     * accepts.
     */
    public static boolean isOrderDone(final Order order) {
        return order != null && order.isPlaced() && OrderStatus.orderDone((String) order.getStatusCode());
    }

    public static void openClosePositionLink() {
        UserSettings.showHelp("Forecast_Trader_Close_position", StringIds2.forecastClosePositionTitle);
    }

    /**
     * Returns orderOrigin, the origin extra that initViews read from the intent.
     */
    @Override
    public String getAccountName() {
        return orderOrigin;
    }

    /**
     * Before a cancel, the subscription's preview is refreshed.
     */
    @Override
    public void prepareCancel() {
        getOrCreateSubscription2().refreshPreview();
    }

    /**
     * Turns the preview-loading state off, then resets the form through the subclass's resetForm.
     */
    public final void disableSubmitAndReset() {
        getOrCreateSubscription2().setPreviewLoading(false);
        resetForm();
    }

    /**
     * Moves the ticket between its overnight and regular contract and restarts it. A switch
     * happens only when the contract's overnight state differs from busy: busy=true on a SMART
     * contract gives false^true=true and switches, while busy=true on an overnight contract gives
     * true^true=false and does nothing. The banner keys and sameRecord=false are written even when
     * no switch follows.
     */
    @Override
    public void setBusy(boolean busy) {
        final Intent intent = getOrderIntent();
        if (intent != null) {
            intent.putExtra("atws.activity.orders.sameRecord", false);
            intent.putExtra("SHOW_OVERNIGHT_TRADING_BANNER", (String[]) overnightBannerKeys.toArray(new String[0]));

            // The intent is expected to carry contract details; a missing extra would make the
            // next line throw.
            final ContractDetailsData contractDetails = (ContractDetailsData) intent.getParcelableExtra("atws.contractdetails.data");
            final ConidExchange conidExchange = contractDetails.getExchange();
            if (conidExchange.isOvernight() ^ busy) {
                final Parcelable prevDetails = intent.getParcelableExtra("atws.contractdetails.data.previous");
                // When an earlier switch stored the other contract as previous, the two are
                // swapped back instead of building a new one.
                if (prevDetails != null) {
                    intent.putExtra("atws.contractdetails.data", prevDetails);
                    intent.putExtra("atws.contractdetails.data.previous", contractDetails);
                } else {
                    // The conid is kept, and the exchange becomes OVERNIGHT when busy and SMART
                    // otherwise. The exchange and primary exchange below are OVERNIGHT when busy
                    // and null otherwise.
                    final ConidExchange conidOvernight = new ConidExchange(conidExchange.getConid(), busy ? "OVERNIGHT" : "SMART");
                    final Contract contractPrev = Contract.ContractDetailsLaunchBuilder
                            .fromContract(contractDetails.getContract())
                            .withConidExchange(conidOvernight)
                            .withExchange(busy ? "OVERNIGHT" : null)
                            .withPrimaryExchange(!busy ? null : "OVERNIGHT")
                            .build();
                    intent.putExtra("atws.contractdetails.data", new ContractDetailsData(contractPrev));
                    // The details being replaced become the previous ones, so the next opposite
                    // call takes the swap branch.
                    intent.putExtra("atws.contractdetails.data.previous", contractDetails);
                }
                // Subclasses add their extras through onPrepareIntent before restartWhenReady
                // finishes the activity and starts the intent.
                onPrepareIntent(intent);
                restartWhenReady();
            }
        }
    }

    /**
     * Bound to dismissListener. Closing any attached dialog ends the preview-loading state.
     */
    public final void onDialogDismissed(final DialogInterface dialog) {
        getOrCreateSubscription2().setPreviewLoading(false);
    }

    /**
     * An empty hook. It is called after a submitted order is applied, when an order is opened and
     * at the end of onSubscriptionReady.
     */
    @Override
    public void clearForm() {
    }

    @Override
    public Record getRecord() {
        return m_orderState != null ? m_orderState.getActiveRecord() : null;
    }

    /**
     * Null when no rules response has arrived or the response carries no rules.
     */
    public OrderPreset getOrderPreset() {
        final OrderRulesResponse response = getOrCreateSubscription2().getOrderRules();
        return response != null && response.getRules() != null ? response.getRules().preset() : null;
    }

    /**
     * The preferred path finishes the activity and starts orderIntent. Without orderIntent, the
     * activity's own intent gets a fresh counter from RequestCodeHost.nextRequestCode and is
     * started again.
     */
    public final void restartActivity() {
        final Activity a = getActivity();
        if (a != null) {
            final Intent intent = getOrderIntent();
            if (intent != null) {
                a.finish();
                a.startActivity(intent);
            } else {
                final Intent i = a.getIntent();
                i.putExtra("atws.intent.counter", RequestCodeHost.nextRequestCode());
                a.finish();
                startActivity(i);
            }
        } else if (AppSession.getInstance().isLoggingEnabled()) {
            getLogger().logInfo(".restartActivityWithRestartIntent not executed. Activity is null");
        }
    }

    /**
     * True only when hasChanges is false, the contract and arguments exist, and the contract is
     * either not overnight or previous details are stored. switchToOvernight requires it.
     */
    @Override
    public boolean isDirty() {
        final Contract contract = getAccountData2();
        final Bundle args = getArguments();
        return !hasChanges() && contract != null && args != null &&
                (!contract.getExchangeInfo().isOvernight() || args.getParcelable("atws.contractdetails.data.previous") != null);
    }

    /**
     * Marks dialog 201 as shown through OrderDialogUtils, then lets the subclass's showOrderError
     * run.
     */
    @Override
    public void hideOvernightAd() {
        OrderDialogUtils.markShown(201);
        showOrderError();
    }

    /**
     * Returns the value of the subscription's selected option, the same value getContractSymbol
     * returns.
     */
    @Override
    public String getOvernightMessage() {
        OrderEntryBase.KeyValueOption option = getOrCreateSubscription2().getSelectedOption();
        return option != null ? option.getValue() : null;
    }

    /**
     * newHeight = panel height - anchor top + getExtraHeight. For example, panel top 0 and bottom
     * 800, anchor top 300 and extra 0 give 500. Layout is requested only when the height changes;
     * since trackDetailsHeight calls this from a global layout listener, requesting layout every
     * time would retrigger the listener without end.
     */
    public final void updateDetailsHeight(final View panel, final View anchor) {
        int newHeight = panel.getBottom() - panel.getTop() - anchor.getTop() + getExtraHeight();
        if (detailsView.getLayoutParams().height != newHeight) {
            detailsView.getLayoutParams().height = newHeight;
            detailsView.requestLayout();
        }
    }

    /**
     * Clears the tax optimizer id and account data in the field, activity intent, orderIntent and
     * arguments. It needs an attached activity and a non-null orderIntent.
     */
    @Override
    public void onResumeOrder() {
        setTaxOptimizerId(null);
        setAccountData(null);
    }

    /**
     * Record updates that arrive after the fragment's state was saved are dropped instead of being
     * applied to the views.
     */
    public final void updateRecordIfNotSaved(Record record) {
        if (!isStateSaved()) {
            applyRecord(record);
        }
    }

    public final void updateLayoutRecord(Record record) {
        RecordBinder binder = this.recordViewer;
        if (binder != null) {
            binder.bind(record);
        }
    }

    /**
     * Whether event-contract details apply to the preset record. It gates initOptionalViews.
     */
    public boolean shouldShowDetails() {
        return OrderUtils.isEventContractEnabled(getPresetRecord());
    }

    public void onEditResult(final ActivityResult result) {
        // The conditions screen's result: its conditions are kept for the order.
        OrderConditionsController controller = orderHolder != null ? orderHolder.getConditionsController() : null;
        // Only the conditions result code with data is handled. The conditions JSON string
        // replaces the controller's conditions, and any other result is ignored.
        if (controller != null && result.getResultCode() == RequestCodes.ORDER_CONDITIONS_RESULT && result.getData() != null) {
            controller.setConditions(result.getData().getStringExtra("atws.act.order.orderData.conditions.json"));
        }
    }

    /**
     * Reads the intent extras into the fields; every value is null or false when there is no
     * intent. Saved state is restored before the OCA linking because that step reads the restored
     * m_orderData, and the local id is chosen afterwards so a saved id wins.
     */
    public void initViews(View rootView, Bundle savedInstanceState) {
        final ContractDetailsData request = (m_orderState != null) ? m_orderState.getRequest() : null;
        m_orderDetails = (request != null ? request.getContract() : null);

        appBar = (AppBarLayout) rootView.findViewById(ViewIds.appBar);

        final Intent intent = (m_orderState != null) ? m_orderState.getIntent() : null;
        isClose = intent != null && intent.getBooleanExtra("atws.act.contractdetails.orderClose", false);
        isCloseSide = intent != null && intent.getBooleanExtra("atws.act.contractdetails.orderCloseSide", false);
        orderOrigin = (intent != null) ? intent.getStringExtra("atws.act.contractdetails.orderOrigin") : null;
        partitionId = (intent != null) ? intent.getStringExtra("atws.pportfolio.partition.id") : null;
        ocaGroupId = (intent != null) ? intent.getStringExtra("atws.act.order.oca_group_id") : null;
        ocaChildOrderId = (intent != null) ? intent.getStringExtra("atws.act.order.oca_child_order_id") : null;
        // The account is read only when the extra exists, so a missing extra leaves null rather
        // than casting nothing.
        account = (intent != null) && intent.hasExtra("atws.act.order.account.data") ? (OrderValueKey) intent.getSerializableExtra("atws.act.order.account.data") : null;
        taxOptimizerId = (intent != null) ? intent.getStringExtra("atws.act.contractdetails.taxOptimizerId") : null;

        if (savedInstanceState != null) {
            m_localOrderId = savedInstanceState.getString("atws.act.order.localOrderId");
            m_orderData = (OrderDataParcelable) savedInstanceState.getParcelable("atws.act.order.orderData");

            // The saved order id is used only when the state has none. A null id becomes 0 through
            // longOrDefault and is then replaced with the saved value.
            if (m_orderState != null && Logger.longOrDefault(m_orderState.getOrderId(), 0L) == 0L) {
                m_orderState.setOrderId(savedInstanceState.getLong("atws.act.order.orderId"));
            }
            addedToRecent = savedInstanceState.getBoolean("SAVED_STATE_ADDED_TO_RECENT", false);
            final String[] orderKeys = savedInstanceState.getStringArray("SHOW_OVERNIGHT_TRADING_BANNER");
            if (orderKeys != null) {
                overnightBannerKeys.addAll(Arrays.asList(orderKeys));
            }
        }

        // OCA orders link to the child order found by ocaChildOrderId. The saved attach codes are
        // carried over only when they map to a displayable status.
        if (isOcaOrder()) {
            ChildOrder childOrder = OrderManager.getInstance().findChildOrder(ocaChildOrderId);
            m_linkedOrderData = (childOrder != null) ? OrderDataParcelable.fromChildOrder(childOrder.orderData()) : null;
            if(m_orderData != null){
                AttachOrderDisplayStatus attachStatus = AttachOrderDisplayStatus.fromCode(m_orderData.getAttachStatusCode());
                if(attachStatus != null && attachStatus.getDisplayText() != null){
                    if(m_linkedOrderData != null){
                        m_linkedOrderData.setAttachStatus(m_orderData.getAttachStatusCode());
                    }
                }
                AttachOrderDisplayStatus attachedStatus = AttachOrderDisplayStatus.fromCode(m_orderData.getAttachedStatusCode());
                if(attachedStatus != null && attachedStatus.getDisplayText() != null){
                    if(m_linkedOrderData != null){
                        m_linkedOrderData.setAttachedStatus(m_orderData.getAttachedStatusCode());
                    }
                }
                // Called here because loadLocalTaxId reads m_orderData, which was restored from
                // saved state above.
                loadLocalTaxId();
            }
        }

        if (m_localOrderId == null) {
            // A new ticket gets the OCA child order id, or the elapsed-realtime clock as text, for
            // example "123456789".
            m_localOrderId = isOcaOrder() ? ocaChildOrderId : Long.toString(SystemClock.elapsedRealtime());
        }

        detailsView = rootView.findViewById(ViewIds.detailsContainer);
        initRulesView(rootView);
        initOptionalViews(rootView);
        // Created last, after the views it reads have been found.
        ticketViewHolder = new OrderEntryFileDownloadLogic(rootView, this);
    }

    /**
     * Acts only when the contract is not yet overnight and isDirty allows it. A form that
     * validates gets confirmation dialog 200 the first time, with the enable flag in its
     * arguments. Otherwise, or once that dialog has been shown, the switch happens at once through
     * setBusy(true).
     */
    @Override
    public void switchToOvernight() {
        final Contract contract = getAccountData2();
        if (contract != null && !contract.getExchangeInfo().isOvernight() && isDirty()) {
            final BaseOrderEntryDataHolder holder = getOrderHolder();
            if (holder != null && holder.validateAll() && !OrderDialogUtils.isShown(200)) {
                Bundle args = new Bundle();
                args.putBoolean("atws.act.order.overnight_trading_enable_or_disable", true);
                showDialogWithArgs(200, args);
            } else {
                setBusy(true);
            }
        }
    }

    @Override
    public boolean isSimpleMode() {
        // Simple mode here means the order state is eligible for an order.
        return isOrderEditable2();
    }

    /**
     * A fresh start checks prospectus acceptance, and a recreation reads the saved bundle first.
     * loadOvernightBanners runs after m_orderState exists because it reads its intent, and
     * createIntentCopy runs last because it copies the banner keys gathered there.
     */
    @Override
    public void onCreateGuarded2(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            readArguments(savedInstanceState);
        } else {
            ProspectusMandatoryAcceptanceManager.INSTANCE.ensureAccepted();
        }
        m_orderState = createEditState(getArguments());
        orderSide = m_orderState.getOrderSide();
        loadOvernightBanners(savedInstanceState);
        // An unsupported side shows a toast and finishes the activity. orderIntent then stays
        // null, and the event side is not applied.
        if (OrderSide.UNSUPPORTED.getCode() == orderSide) {
            Toast.makeText(getContext(), StringIds2.msgUnavailable, Toast.LENGTH_LONG).show();
            Activity activity = getActivity2();
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        EventContractData.Side side = m_orderState.getEventSide();
        if (side != null) {
            setOrderSide(side);
        }
        orderIntent = createIntentCopy();
    }

    /**
     * An empty hook called by setBusy just before the restart, so subclasses can add extras to the
     * switched intent.
     */
    public void onPrepareIntent(final Intent intent) {
    }

    /**
     * The order data is written to both the saved bundle and the arguments, so onRestoreHook can
     * read it back from the arguments. m_orderData is updated too, and the order id is saved only
     * when there is one.
     */
    public void saveState(final Bundle outState) {
        outState.putString("atws.act.order.localOrderId", m_localOrderId);
        outState.putBoolean("SAVED_STATE_ADDED_TO_RECENT", addedToRecent);
        outState.putStringArray("SHOW_OVERNIGHT_TRADING_BANNER", (String[]) overnightBannerKeys.toArray(new String[0]));
        final OrderDataParcelable orderData = buildOrderData();
        if (orderData != null) {
            outState.putParcelable("atws.act.order.orderData", orderData);
            final Bundle args = getArguments();
            if (args != null) {
                args.putParcelable("atws.act.order.orderData", orderData);
            }
            m_orderData = orderData;
        }
        final Long orderId = getOrderId();
        if (orderId != null) {
            outState.putLong("atws.act.order.orderId", orderId);
        }
    }

    public boolean isOrderPreviewAllowed() {
        return ControlRegistry.getInstance().getAllowedFeatures().isOrderPreviewAllowed();
    }

    /**
     * Called by handleOrderStatus after the holder has entered modify mode for a finished order.
     */
    public abstract void onOrderDone(String orderStatus);

    /**
     * Added to the details height computed in updateDetailsHeight. The base adds nothing.
     */
    public int getExtraHeight() {
        return 0;
    }

    /**
     * Opens an SSO session whose "order" parameter is the subscription's contract id as text.
     * Without an activity it only logs a warning.
     */
    public void openForecastTrader() {
        final SsoServer ssoServer = SsoServer.create();
        ssoServer.setParams(Collections.singletonMap("order", getOrCreateSubscription2().getContractId().toString()));
        final FragmentActivity a = getActivity();
        if (a != null) {
            HelpLauncher.launch(a, ssoServer);
        } else {
            getLogger().logWarning("openForecastTrader. Can't open SSO action. Activity is null");
        }
    }

    /**
     * The tag check prevents a second copy when the dialog is already shown. onViewCreatedGuarded
     * re-attaches alertListener to a copy that survived recreation.
     */
    public void showOcaRemoveDialog() {
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.create(new AlertDialogFragment.Builder()
                .requestCode(216)
                .setTitle(ResourceStrings.getString(StringIds2.ocaRemoveTitle))
                .setMessage(ResourceStrings.getString(StringIds2.ocaRemoveMessage))
                .setPositiveButton(ResourceStrings.getString(StringIds2.ocaRemoveConfirm))
                .setNegativeButton(ResourceStrings.getString(StringIds2.cancelLabel))
                .setCancelable(true));
        alertDialogFragment.setListener(alertListener);
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        if (fm.findFragmentByTag("OCA_REMOVE_DIALOG_TAG") == null) {
            alertDialogFragment.show(fm, "OCA_REMOVE_DIALOG_TAG");
        }
    }

    // ---- OrderEntryView: what the ticket's adapters (OrderEntryActivity, OrderEditDelegate) forward

    @Override
    public String getTitle() {
        // The title comes from the active record, and is null when there is no record.
        final Record record = getRecord();
        return record != null ? RecordUtils.getTitleText(record) : null;
    }

    @Override
    public String getCustomTitle() {
        return m_orderDetails != null ? m_orderDetails.getDescription() : null;
    }

    @Override
    public void setActionEnabled(boolean enabled) {
        // Each forwarding method below does nothing when no holder is bound yet.
        if (orderHolder != null) {
            orderHolder.getEntryHost().setSubmitEnabled(enabled);
        }
    }

    @Override
    public void updateView() {
        if (orderHolder != null) {
            orderHolder.refreshDisplay();
        }
    }

    /**
     * Enabled flags are applied before the display refresh, so rows marked for refresh are redrawn
     * in the same pass.
     */
    @Override
    public void refreshView() {
        applyEnabledFlags();
        updateView();
    }

    /** The account of the id becomes the order's account. */
    @Override
    public void loadAccount(String accountId, AccountEvent accountEvent) {
        // An unknown account id or an unbound holder leaves the current account unchanged.
        final Account account = AllocationDataHolder.findAccount(accountId);
        if (account != null && orderHolder != null) {
            orderHolder.getEntryHost().setAccount(account);
        }
    }

    @Override
    public void onSettingsChanged() {
        updateView();
    }

    @Override
    public void onPriceTouched() {
        updateView();
    }

    @Override
    public void setPrice(double price) {
        if (orderHolder != null) {
            orderHolder.getEntryHost().setPrice(price);
        }
    }

    @Override
    public void applyRules(OrderRulesResponse rules, char side) {
        // A null rules response is ignored. Otherwise the rules go to the holder for the given
        // side and the display refreshes.
        if (orderHolder != null && rules != null) {
            orderHolder.applyRules(rules, side);
            updateView();
        }
    }

    /** The form's data, once a form holder is bound. */
    @Override
    public OrderEntryData getActiveData() {
        // A new OrderEntryData is returned on each call while a holder is bound.
        return orderHolder != null ? new OrderEntryData() : null;
    }

    @Override
    public void onReset() {
        resetForm();
    }

    @Override
    public void setValidator(OrderPreviewState buyingPowerDisplay) {
        if (orderHolder != null) {
            orderHolder.getEntryHost().setPreviewListener(buyingPowerDisplay);
        }
    }

    @Override
    public Account getAccount() {
        return orderHolder != null ? orderHolder.getAccount() : null;
    }

    @Override
    public OrderAvailability getOrderAvailability() {
        return orderHolder != null ? orderHolder.getOrderTypeItem() : null;
    }

    @Override
    public void setQuantity(Double quantity) {
        // The controller gets the quantity when it exists, and onQuantityChanged is called either
        // way.
        final OrderEntryBase subscription = getSubscription4();
        if (subscription != null && subscription.controller != null) {
            subscription.controller.setQuantity(quantity);
        }
        onQuantityChanged(quantity);
    }

    /** The quantity was set (setQuantity); the ticket's views that follow it update. */
    public void onQuantityChanged(Double quantity) {
    }

    /** A record with a title came (applyRecord refreshed the subscription's title). */
    public void onTitleDataChanged() {
    }

    /** The rules' messages show on the ticket's message line (none clears it). */
    public void onOrderRulesReceived(List messages) {
        // The messages are joined with line breaks, so ["a", "b"] shows as two lines and an empty
        // list shows an empty string.
        onMessageShown(TextUtils.join("\n", messages));
    }

    @Override
    public void onPageSelected() {
        updateView();
    }

    /** The order as the ticket would send it now. */
    @Override
    public OrderRequest getLastOrder() {
        final OrderEntryBase subscription = getSubscription4();
        return subscription != null ? subscription.createOrderRequest() : null;
    }

    @Override
    public boolean isPreviewAvailable() {
        return isOrderPreviewAllowed();
    }

    @Override
    public void setOrderParams(OrderParamValue params) {
        if (orderHolder != null) {
            orderHolder.getEntryHost().setOrderTypeValue(params);
        }
    }

    @Override
    public void onBack() {
        // Goes through the activity's dispatcher, so the callback registered in
        // onViewCreatedGuarded runs first.
        requireActivity().getOnBackPressedDispatcher().onBackPressed();
    }

    /** The ticket is its own host fragment (OrderEntryView names the shared base). */
    @Override
    public SharedBaseFragment getHostFragment() {
        return this;
    }

    /** The ticket's quote and order data are asked again (the retry of a failed request). */
    @Override
    public void refreshQuote() {
        // A null argument to the registry's refresh.
        getSubscriptionRegistry().refresh(null);
    }

    /**
     * Bound to m_reloadRunnable. It starts a cancel for the holder's account through a new
     * OrderCancelHelper with this fragment as its CancelHost. Nothing happens without a holder.
     */
    public void refreshHolderOrder() {
        final OrderCancelHelper helper = new OrderCancelHelper(this);
        final BaseOrderEntryDataHolder holder = getOrderHolder();
        if (holder != null) {
            helper.startCancel(holder.getAccount());
        }
    }

    /**
     * getOrderHolder must be non-null here. With an account, the recurring-investment prompt is
     * switched off for good before the manager opens for the record's conid and account id. A
     * missing activity or record only logs a warning.
     */
    public void createOrModifyRecurringInvestment() {
        final Account acc = getOrderHolder().getAccount();
        if (acc != null) {
            PersistentSettings.INSTANCE.setRecurringInvestmentsOrderAds(false);
            final FragmentActivity activity = getActivity();
            final Record record = getPresetRecord();
            if (activity != null && record != null) {
                RecurringInvestmentManager.createOrModify(
                        activity,
                        record.getExchangeInfo().getConid(),
                        acc.getAccountId());
            } else {
                getLogger().logWarning("createOrModifyRecurringInvestment. Can't open SSO action. Activity is null");
            }
        }
    }

    @Override
    public boolean isFormValid() {
        // True when an OCA group id came with the intent. isOcaOrder also requires a child order
        // id.
        return !StringUtils.isEmpty(ocaGroupId);
    }

    /**
     * The progress dialog's action is dropped before the view is torn down. The holder's onDismiss
     * runs after super.clearRootView.
     */
    @Override
    public void clearRootView() {
        final ProgressDialog2 dialog = this.progressDialog;
        if (dialog != null) {
            dialog.setAction(null);
            this.progressDialog = null;
        }
        super.clearRootView();
        final DismissCallback callback = getOrderHolder();
        if (callback != null) {
            callback.onDismiss();
        }
    }

    public void notifyOrderStatus() {
        // Does nothing until the subscription has a preview request.
        final Order request = getOrCreateSubscription2().getOrderPreviewRequest();
        if (request != null) {
            handleOrderStatus((String) request.getStatusCode());
        }
    }

    public abstract OrderEditState getEditStateHolder();

    /**
     * The two checks are independent. A done status enters modify mode and calls onOrderDone. A
     * CANCELLED status, unless the app type is hsbc, closes the ticket through runCloseAction 2000
     * ms later under the "SelfDestructor" name.
     */
    public void handleOrderStatus(final String orderStatus) {
        if (OrderStatus.orderDone(orderStatus)) {
            orderHolder.enterModifyMode();
            onOrderDone(orderStatus);
        }

        if (OrderStatus.CANCELLED.getId().equals(orderStatus) && !AppType.hsbc()) {
            DelayedRunner.postDelayed("SelfDestructor", 2000L, () -> runCloseAction());
        }
    }

    /**
     * Ignored before m_orderState exists.
     */
    public void setOrderId(final Long orderId) {
        if (m_orderState != null) {
            m_orderState.setOrderId(orderId);
        }
    }

    @Override
    public WebSession getWebSession() {
        // Null until initViews has created ticketViewHolder.
        return ticketViewHolder != null ? ticketViewHolder.getDownloadMediator() : null;
    }

    /**
     * An empty key falls back to the key of the current overnight state; for example, state
     * AVAILABLE gives "221". When both are empty nothing is added. persist also saves the key in
     * the persistent store, where loadOvernightBanners finds it for later tickets.
     */
    public void addOvernightBanner(String key, boolean persist) {
        if (StringUtils.isEmpty(key)) {
            key = getOvernightBannerKey();
        }
        if (StringUtils.isNotEmpty(key)) {
            overnightBannerKeys.add(key);
            if (persist) {
                ServiceLocator.getPersistentStore().saveBannerKey(key);
            }
        }
    }

    public abstract int getScheduleLayoutId();

    @Override
    public void onRecordUpdated(Record record) {
        // Record updates are moved to the UI thread before binding the record viewer.
        runOnUi(() -> updateLayoutRecord(record));
    }

    public Contract getAccountData2() {
        return m_orderDetails;
    }

    /** The order's titles (the contract's description, then its symbol) and the overnight state of its rules. */
    public OrderDetails getOrderDetails() {
        // The description and symbol are null without a contract, and a missing holder or state
        // reports OvernightState.UNAVAILABLE.
        final Contract contract = m_orderDetails;
        final OvernightState state = orderHolder != null ? orderHolder.getOvernightState() : null;
        return new OrderDetails(contract != null ? contract.getDescription() : null, contract != null ? contract.getSymbol() : null,
                state != null ? state : OvernightState.UNAVAILABLE);
    }

    /** The record a forecast is asked for: an event contract's record of the order's side, else the ticket's record. */
    public Record getRecordForForecast() {
        final T data = getSubscription4();
        return data != null && data.controller != null ? data.controller.getEffectiveRecord() : getRecord();
    }

    /** Whether the ticket was opened on a placed order, to modify it. */
    public boolean isOrderModify() {
        // True only for an order id that m_orderState reports as non-zero.
        return m_orderState != null && m_orderState.hasNonZeroOrderId();
    }

    /**
     * Maps the holder's overnight state to a banner key: AVAILABLE gives "221", UNAVAILABLE gives
     * "222", and any other state or a missing holder gives null.
     */
    public String getOvernightBannerKey() {
        final BaseOrderEntryDataHolder holder = orderHolder;
        final OvernightState state = holder != null ? holder.getOvernightState() : null;
        if (StringUtils.equal(state, OvernightState.AVAILABLE)) {
            return String.valueOf(221);
        }
        if (StringUtils.equal(state, OvernightState.UNAVAILABLE)) {
            return String.valueOf(222);
        }
        return null;
    }

    @Override
    public String getLastError() {
        // Returns the local order id as the last-error value.
        return m_localOrderId;
    }

    public OrderDataParcelable buildOrderData() {
        return buildParcelable(OrderDataParcelable.ParcelableContext.SAVE_STATE);
    }

    /**
     * A null saved flag counts as false.
     */
    public boolean isOptionChecked() {
        return Logger.booleanOrDefault(getSavedFlag(), false);
    }

    /**
     * The holder's row state is cleared before values are restored. Saved order data is applied
     * once and dropped, so a later ready call does not apply it again. Defaults are reset only for
     * a new order with rules whose simple order is not blocked. Flags, the submit check and
     * clearForm follow in that order.
     */
    @Override
    public void onSubscriptionReady() {
        super.onSubscriptionReady();

        final BaseOrderEntryDataHolder holder = getOrderHolder();
        if (holder == null) {
            return;
        }

        final T data = getSubscription4();
        final OrderRulesResponse rules = data != null ? data.getOrderRules() : null;
        holder.clearRowsState();

        if (m_orderData != null) {
            applyParcelable(m_orderData);
            m_orderData = null;
        } else if (getOrderId() == null && rules != null && !data.isSimpleOrderBlocked()) {
            resetToDefault();
        }

        applyEnabledFlags();
        onOrderSubmitted();
        clearForm();
    }

    /**
     * Needs an attached activity and arguments. It copies the extras a restart needs from the
     * arguments; missing primitives get their defaults, so size becomes 0.0, side '\0', close
     * false and orderId 0.
     */
    public Intent createIntentCopy() {
        final Intent intent = new Intent(getContext(), getActivity().getClass());
        final Bundle args = new Bundle(getArguments());
        intent.putExtra("atws.intent.counter", RequestCodeHost.nextRequestCode());
        intent.putExtra("atws.contractdetails.data", (ContractDetailsData) args.getParcelable("atws.contractdetails.data"));
        intent.putExtra("atws.contractdetails.data.previous",
                (ContractDetailsData) args.getParcelable("atws.contractdetails.data.previous"));
        intent.putExtra("atws.act.contractdetails.orderSize", args.getDouble("atws.act.contractdetails.orderSize"));
        intent.putExtra("atws.act.contractdetails.orderSide", args.getChar("atws.act.contractdetails.orderSide"));
        if (args.containsKey("atws.act.contractdetails.orderEventSide")) {
            intent.putExtra("atws.act.contractdetails.orderEventSide",
                    args.getString("atws.act.contractdetails.orderEventSide"));
        }
        intent.putExtra("atws.act.contractdetails.orderClose", args.getBoolean("atws.act.contractdetails.orderClose"));
        // A restarted ticket always carries sameRecord=true.
        intent.putExtra("atws.activity.orders.sameRecord", true);
        intent.putExtra("atws.form.quotes.mktDataAvailability",
                args.getString("atws.form.quotes.mktDataAvailability"));
        intent.putExtra("atws.act.contractdetails.orderOrigin",
                args.getString("atws.act.contractdetails.orderOrigin"));
        intent.putExtra("atws.act.order.orderId", args.getLong("atws.act.order.orderId", 0L));
        intent.putExtra("atws.act.order.oca_group_id", args.getString("atws.act.order.oca_group_id"));
        intent.putExtra("atws.act.order.oca_child_order_id", args.getString("atws.act.order.oca_child_order_id"));
        intent.putExtra("atws.act.order.account.data", args.getSerializable("atws.act.order.account.data"));
        intent.putExtra("atws.act.contractdetails.taxOptimizerId",
                args.getString("atws.act.contractdetails.taxOptimizerId"));
        // The combo conid and partition are copied only when not empty, so the copy never holds an
        // empty string for them.
        final String comboConid = args.getString("atws.activity.order.open.combo.conid");
        if (StringUtils.isNotEmpty(comboConid)) {
            intent.putExtra("atws.activity.order.open.combo.conid", comboConid);
        }
        final String partition = args.getString("atws.pportfolio.partition.id");
        if (StringUtils.isNotEmpty(partition)) {
            intent.putExtra("atws.pportfolio.partition.id", partition);
        }
        // The keys are the ones present now, including any added since the ticket opened.
        intent.putExtra("SHOW_OVERNIGHT_TRADING_BANNER", (String[]) overnightBannerKeys.toArray(new String[0]));
        return intent;
    }

    public OrderValueKey getAccountData() {
        return account;
    }

    @Override
    public void onRestoreHook() {
        final T data = getSubscription4();
        final OrderRulesResponse rules = (data != null) ? data.getOrderRules() : null;
        // Rules that arrived while the holder had not loaded them are applied now for the current
        // side.
        if (rules != null && !orderHolder.isRulesLoaded()) {
            orderHolder.applyRules(rules, getOrderSide());
        }
        Bundle args = getArguments();
        // saveState put the order data into the arguments, so it is recovered here when the field
        // is empty. loadLocalTaxId then picks up its tax optimizer id.
        if (m_orderData == null && args != null) {
            m_orderData = (OrderDataParcelable) args.getParcelable("atws.act.order.orderData");
            loadLocalTaxId();
        }
        if (data != null) {
            Runnable action = data.getPendingAction();
            // NamedRunnable compares by name, so a pending exit or full-search action from a
            // previous fragment instance matches. It is replaced by this instance's runnable, so
            // running it acts on the current fragment.
            if (StringUtils.equal(action, exitRunnable)) {
                data.setPendingAction(exitRunnable);
            } else if (StringUtils.equal(action, fullSearchRunnable)) {
                data.setPendingAction(fullSearchRunnable);
            }
            // A null pending action becomes exitRunnable inside setPendingAction.
            setPendingAction(data.getPendingAction());
        }
        RecurringInvestmentManager.getInstance().init(requireContext());
    }

    /**
     * Called from the constructor. An override runs before the subclass's own fields are set.
     */
    public OrderMarketDataHelper createStateHandler() {
        return new OrderMarketDataHelper(this);
    }

    /**
     * The value is written to the field, the activity intent, orderIntent and the arguments, so a
     * restart and a recreation both keep it. It needs an attached activity and a non-null
     * orderIntent.
     */
    public void setAccountData(OrderValueKey accountData) {
        this.account = accountData;
        Intent intent = requireActivity().getIntent();
        if (intent != null) {
            intent.putExtra("atws.act.order.account.data", accountData);
        }
        getOrderIntent().putExtra("atws.act.order.account.data", accountData);
        requireArguments().putSerializable("atws.act.order.account.data", accountData);
    }

    @Override
    public boolean isOrderEditable() {
        final Contract contract = m_orderDetails;
        // True only when a contract is known and its routed exchange is overnight.
        return contract != null && contract.getRoutedExchange().isOvernight();
    }

    public abstract AlertDialog createAlertDialog(final Bundle arguments);

    public void restartWhenReady() {
        final Runnable restartCommand = () -> restartActivity();
        // in debug mode the restart runs at once instead of waiting for the UI queue
        if (AppSession.getInstance().isDebugMode()) {
            restartCommand.run();
        } else {
            runOnUi(restartCommand);
        }
    }

    /**
     * Builds progress dialog 20; its positive button does nothing and its negative button runs the
     * subscription's pending action. Alert dialogs that survived recreation get alertListener
     * again, because the listener is not restored with them. Telemetry events are sent and the
     * back callback is registered for the view's lifecycle.
     */
    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(view, savedInstanceState);

        progressDialog = new ProgressDialog2(getActivity(), 20) {
            public final void onAction() {
                final OrderEntryBase viewData = BaseOrderEditFragment.this.getSubscription4();
                final Runnable action = viewData != null ? viewData.getPendingAction() : null;
                if (action != null) {
                    action.run();
                }
            }

            @Override
            public void onCreate(Bundle dialogState) {
                setTitleId(StringIds2.progressTitle);

                setPositiveButton(ResourceStrings.getString(StringIds2.actionOk), null);

                setNegativeButton(ResourceStrings.getString(StringIds2.actionCancel), () -> this.onAction());

                super.onCreate(dialogState);
            }
        };
        bannerView = view.findViewById(ViewIds.bannerContainer);
        bannerText = (TextView) view.findViewById(ViewIds.bannerText);

        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag("ORDER_CONDITIONS_REMOVE_DIALOG_TAG");
        if (fragment != null) {
            ((AlertDialogFragment) fragment).setListener(alertListener);
        }
        fragment = requireActivity().getSupportFragmentManager().findFragmentByTag("OCA_REMOVE_DIALOG_TAG");
        if (fragment != null) {
            ((AlertDialogFragment) fragment).setListener(alertListener);
        }
        hintText = (TextView) view.findViewById(ViewIds.hintView);
        // The hint view is optional in the layout; when present it gets the disclosure link
        // behaviour.
        if (hintText != null) {
            RecordUtils.setDisclosureLink(hintText);
        }
        final Record record = getRecord();
        OrderEntryTelemetryListener orderState = getOrCreateSubscription2().getOrderEditorState();
        orderState.onPriceChanged(SecurityType.fromCode(record != null ? record.getSecType() : null), !hasChanges(), isClose);
        orderState.onDismissed();
        orderState.onMessage("classic_order_ticket");
        final FragmentActivity a = requireActivity();
        // The callback records the current record for telemetry, then disables itself and
        // dispatches back again. While it is enabled it would receive that second dispatch itself,
        // so disabling it first lets the next handler run.
        a.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                final Record current = getOrCreateSubscription2().getRecord();
                final OrderEntryBase data = getSubscription4();
                if (current != null && data != null) {
                    data.getOrderEditorState().onRecordChanged(current);
                }
                setEnabled(false);
                a.getOnBackPressedDispatcher().onBackPressed();
            }
        });
        OrderEntryBase.KeyValueOption webExtras;
        // From API 33 the class-checked getSerializable is used; older versions use the untyped
        // call and a cast.
        if (Build.VERSION.SDK_INT >= 33) {
            webExtras = requireArguments().getSerializable("atws.act.order.webDrivenExtras", OrderEntryBase.KeyValueOption.class);
        } else {
            webExtras = (OrderEntryBase.KeyValueOption) requireArguments().getSerializable("atws.act.order.webDrivenExtras");
        }
        // Web-driven extras from the arguments become the selected option, or clear it when
        // absent.
        getOrCreateSubscription2().setSelectedOption(webExtras);
    }

    public abstract RecordViewer createQuoteHelper();

    /** The ticket's subscription, typed as the ticket's own. */
    @Override
    public T getSubscription4() {
        return getSubscription();
    }

    public Intent getOrderIntent() {
        return orderIntent;
    }

    @Override
    public boolean isCancelAllowed() {
        // True only when online, the preview request is placed and its status permits
        // cancellation. Both calls assume a preview request exists.
        return ControlRegistry.getInstance().isOnline() && getOrCreateSubscription2().getOrderPreviewRequest().isPlaced()
                && OrderStatus.cancellationAllowed((String) getSubscription4().getOrderPreviewRequest().getStatusCode());
    }

    public OrderIntentData createEditState(Bundle bundle) {
        return new OrderIntentData(bundle);
    }

    /**
     * Flags saved by saveEnabledFlags are indexed by row. A row is forced to refresh when it is
     * dirty now or was dirty when saved, and then revalidated. The flags are cleared afterwards,
     * so they apply once, and the array must hold at least holder.size() entries.
     */
    public void applyEnabledFlags() {
        OrderEditState state = getEditStateHolder();
        if (state == null) {
            return;
        }
        final boolean[] flags = state.getEnabledFlags();
        final BaseOrderEntryDataHolder holder = getOrderHolder();
        if (flags != null && holder != null) {
            for (int i = 0; i < holder.size(); i++) {
                final OrderEntryFieldBase2 row = (OrderEntryFieldBase2) holder.get(i);
                row.setForceRefresh(row.isDirty() || flags[i]);
                row.revalidate();
            }
            state.setEnabledFlags(null);
        }
    }

    public H getOrderHolder() {
        // An unchecked cast of orderHolder to the subclass's holder type.
        return (H) orderHolder;
    }

    public OrderEditState restoreEditState(Bundle state) {
        // A bundle without the edit state returns null after logging a warning.
        OrderEditState editState = (OrderEditState) state.getParcelable("atws.act.order.edit_state");
        if (editState == null) {
            getLogger().logWarning(getClass().getSimpleName() + ".onCreateGuarded atws.act.order.edit_state was not found in bundle");
        }
        return editState;
    }

    public abstract int getLayoutResId();

    /**
     * Needs a holder. Each row's dirty state is recorded by position; for example, three rows with
     * only the second dirty give [false, true, false].
     */
    public void saveEnabledFlags() {
        OrderEditState state = getEditStateHolder();
        if (state == null) {
            return;
        }
        BaseOrderEntryDataHolder holder = getOrderHolder();
        boolean[] flags = new boolean[holder.size()];
        for (int i = 0; i < holder.size(); i++) {
            flags[i] = ((OrderEntryFieldBase2) holder.get(i)).isDirty();
        }
        state.setEnabledFlags(flags);
    }

    public void refreshOvernightSchedule() {
        final BaseOrderEntryDataHolder holder = getOrderHolder();
        if (holder != null) {
            // A schedule is requested only when the holder needs a rules check and the banner for
            // the current state is allowed. Otherwise the schedule view is rebound, and
            // initRulesView then passes it a null schedule.
            if (holder.needsRulesCheck() && isOvernightAllowed()) {
                final T data = getSubscription4();
                if (data != null) {
                    data.requestOvernightSchedule();
                }
            } else {
                updateScheduleView();
            }
        }
    }

    public EventContractData.Side getOrderSide2() {
        return m_orderState != null ? m_orderState.getEventSide() : null;
    }

    /**
     * The holder stays hidden until submitRunnable shows it. A valid order id opens the order, and
     * otherwise a new order is prepared. getEditStateHolder must be non-null here.
     */
    public void bindOrderHolder(final BaseOrderEntryDataHolder holder) {
        orderHolder = holder;
        holder.setVisible(false);

        if (Logger.isValidId(Logger.longOrDefault(getOrderId(), 0L))) {
            onOrderOpened();
        } else {
            onAccountNotReady();
        }

        final OrderEditState state = getEditStateHolder();
        final char sideChar = state.getSideChar();
        // '\0' means the edit state has no side. A real side replaces orderSide and the side in
        // orderIntent.
        if (sideChar != '\0') {
            orderSide = sideChar;
            final Intent intent = orderIntent;
            if (intent != null) {
                intent.putExtra("atws.act.contractdetails.orderSide", sideChar);
            }
        }

        EventContractData.Side eventSide = state.getEventSide();
        if(eventSide != null){
            setOrderSide(eventSide);
        }

        final ContractDetailsData request = m_orderState != null ? m_orderState.getRequest() : null;
        logger2.logWithFlag(String.format(" (for %s). Side: %s", (request != null ? request.getDetails() : "No contract found"), Character.valueOf(orderSide)), true);

        // A closed side goes to onNoAccount. Otherwise only 'B' or 'S' is passed to the holder,
        // and any other character leaves the holder's side alone.
        if (isOrderClosedSide()) {
            onNoAccount();
        } else {
            final char side = orderSide;
            if (side == 'B' || side == 'S') {
                setSideOnHolder(side);
            }
        }

        // The holder is attached last, after its side and mode have been set.
        if (orderHolder != null) {
            orderHolder.attachFragment(this);
        }
    }

    /**
     * Request code 209. The tag check shows at most one account-not-selected dialog at a time.
     */
    public void showOrderRuleError() {
        DialogFragment alertDialogFragment = AlertDialogFragment.create(new AlertDialogFragment.Builder()
                .requestCode(209)
                .setMessage(ResourceStrings.getString(StringIds2.accountNotSelected))
                .setPositiveButton(ResourceStrings.getString(StringIds2.okLabel)));
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        if (fm.findFragmentByTag("ACCOUNT_NOT_SELECTED_DIALOG_TAG") == null) {
            alertDialogFragment.show(fm, "ACCOUNT_NOT_SELECTED_DIALOG_TAG");
        }
    }

    /**
     * The first non-empty value wins: the holder's order reference, then the selected option's
     * value, then the record's symbol. The record must be non-null for the last fallback.
     */
    public String resolveContractName(Record record) {
        BaseOrderEntryDataHolder holder = getOrderHolder();
        String contractName = holder != null ? holder.getOrderRef() : null;
        if (StringUtils.isNotEmpty(contractName)) {
            return contractName;
        }
        String symbol = getContractSymbol();
        if (StringUtils.isNotEmpty(symbol)) {
            return symbol;
        }
        return record.getSymbol();
    }

    /**
     * The event side is kept in both the state and the subscription, so either can be read later.
     */
    public void setOrderSide(EventContractData.Side side) {
        if (m_orderState != null) {
            m_orderState.setEventSide(side);
        }
        final OrderEntryBase orderEntryBase = getSubscription4();
        if(orderEntryBase != null){
            orderEntryBase.setSide(side);
        }
    }

    public String getContractDescription() {
        // Assumes a contract is known; with none, this call would throw.
        return getAccountData2().getDescription();
    }

    @Override
    public DialogInterface.OnDismissListener getDismissListener() {
        return dismissListener;
    }

    public void setMarketDataEnabled(boolean enabled) {
        // Enables or disables the market-data helper built by createStateHandler.
        stateHandler.setEnabled(enabled);
    }

    @Override
    public Record getPresetRecord() {
        return m_orderState != null ? m_orderState.getRecord() : null;
    }

    @Override
    public Runnable getCancelAction() {
        return () -> disableSubmitAndReset();
    }

    public abstract String getLogTag();

    public void stopMarketData() {
        stateHandler.stop();
    }

    @Override
    public char getOrderSide() {
        return orderSide;
    }

    @Override
    public boolean isExpanded() {
        // True only in OCA secondary-order edit mode; without arguments it is false.
        final Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }
        return arguments.getBoolean("atws.activity.intent.is_in_oca_secondary_order_edit_mode", false);
    }

    public OrderDataParcelable buildParcelable(OrderDataParcelable.ParcelableContext context) {
        // Needs a bound holder. The context tells the holder what the parcelable is for.
        return getOrderHolder().createParcelable(context);
    }

    /**
     * Without a details view nothing is tracked. Otherwise the listener stays registered and
     * recomputes the height on every layout pass of the panel's tree.
     */
    public void trackDetailsHeight(final View panel, final View anchor) {
        if (detailsView != null) {
            panel.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateDetailsHeight(panel, anchor));
        }
    }

    /**
     * Preview is switched on first. When the form validates and the progress dialog exists, the
     * action becomes the pending action and the dialog is shown; its negative button runs the
     * action. Otherwise the action runs at once.
     */
    public void runWhenActive(final Runnable action) {
        final OrderEntryBase data = getSubscription4();
        if (data != null) {
            data.setPreviewEnabled(true);
        }
        final BaseOrderEntryDataHolder holder = getOrderHolder();
        if (holder != null && holder.validateAll() && progressDialog != null) {
            setPendingAction(action);
            progressDialog.showDialog();
        } else {
            action.run();
        }
    }

    public Record getPreviousRecord() {
        return m_orderState != null ? m_orderState.getUnderlyingRecord() : null;
    }

    /**
     * True when the state has no banner key or its key has not been recorded. For example, state
     * AVAILABLE with "221" in the set gives false.
     */
    public boolean isOvernightAllowed() {
        final String key = getOvernightBannerKey();
        return StringUtils.isEmpty(key) || !overnightBannerKeys.contains(key);
    }

    public void checkOrderRules() {
        final OrderRulesResponse response = getOrCreateSubscription2().getOrderRules();
        final OrderRules rules = response != null ? response.getRules() : null;
        // Rules of type ON_RESUME never show the rule error.
        if (rules != null && response.getType() != OrderRulesType.ON_RESUME) {
            showOrderRuleError(rules);
        }
    }

    @Override
    public boolean isLoading() {
        // The loading state is reported from whether m_orderState matches the account.
        return m_orderState != null && m_orderState.isMatchingAccount();
    }

    /**
     * Shows dialog 124 with the rule message under ERROR_MESSAGE. This happens only when the
     * message is not empty, hasChanges is false and the ticket is not in OCA secondary edit mode.
     */
    public void showOrderRuleError(OrderRules placedRule) {
        final String rule = (placedRule != null ? placedRule.getMessage() : null);
        if (StringUtils.isNotEmpty(rule) && !hasChanges() && !isExpanded()) {
            Bundle b = new Bundle();
            b.putString("ERROR_MESSAGE", rule);
            showDialogWithArgs(124, b);
        }
    }

    @Override
    public Long getOrderId() {
        return m_orderState != null ? m_orderState.getOrderId() : null;
    }

    public OrderExtras getOrderExtras() {
        BaseOrderEntryDataHolder holder = getOrderHolder();
        Order order = holder != null ? holder.getOrder() : null;
        // Extras exist only for an ActiveOrder; any other order gives null.
        return order instanceof Order.ActiveOrder ? ((Order.ActiveOrder) order).getExtras() : null;
    }

    @Override
    public OcaView getAttachedView() {
        return stateHandler.getOcaView();
    }

    @Override
    public String getPlaceholderText() {
        BaseOrderEntryDataHolder holder = getOrderHolder();
        return holder != null ? holder.getSummaryText() : null;
    }

    public abstract void showOrderError();

    public boolean shouldShowRecurringPrompt(Record record) {
        // The hsbc app type never prompts. When the prompt setting is on but recurring investments
        // already exist, the setting is turned off for good. Otherwise the record must be
        // investable, the holder's account eligible and nothing pending.
        boolean tsb = AppType.hsbc();
        if (tsb) return false;
        boolean shouldShowRecurringOrderAd = PersistentSettings.INSTANCE.isRecurringInvestmentsOrderAds();
        if (shouldShowRecurringOrderAd && RecurringInvestmentManager.getInstance().getCount() > 0) {
            PersistentSettings.INSTANCE.setRecurringInvestmentsOrderAds(false);
            return false;
        }
        return shouldShowRecurringOrderAd && (record.isInvestable() && orderHolder != null
                && RecurringInvestmentManager.getInstance().isEligibleAccount(orderHolder.getAccount()) && !RecurringInvestmentManager.getInstance().isPending());
    }

    /**
     * Each stub is inflated at most once because of the null checks, so refreshOptionalViews can
     * call this repeatedly. The overnight stub is used only for a close order on a forecast
     * contract, and its link opens the close-position help.
     */
    public void initOptionalViews(View rootView) {
        if (shouldShowDetails()) {
            if (recurringView == null) {
                ViewStub viewStub = (ViewStub) rootView.findViewById(ViewIds.recurringStub);
                if (viewStub != null) {
                    viewStub.setLayoutResource(getLayoutResId());
                    recurringView = viewStub.inflate();
                }
            }

            Record record = getPresetRecord();
            if (stubView == null && Logger.booleanOrDefault(isClose, false) && Logger.booleanOrDefault(record.isForecastContract(), false)) {
                ViewStub viewStub = (ViewStub) rootView.findViewById(ViewIds.overnightStub);
                if (viewStub != null) {
                    viewStub.setLayoutResource(LayoutIds2.overnightAdLayout);
                    stubView = viewStub.inflate();
                    LinkTextView overnightLink = (LinkTextView) stubView.findViewById(ViewIds.overnightLink);
                    if (overnightLink != null) {
                        overnightLink.setText(BaseUIUtil.fromHtml(ResourceStrings.getString(StringIds2.overnightLinkText)), TextView.BufferType.SPANNABLE);
                        overnightLink.setLinkAction(() -> openClosePositionLink(), true);
                    }
                }
            }
        }
    }

    public final boolean isCompatibleOrder() {
        // Simple mode, a missing record, physical and event security types, and records without
        // title text all return false.
        if (isSimpleMode()) {
            return false;
        }
        final Record record = getRecord();
        if (record == null) {
            return false;
        }
        final SecurityType st = SecurityType.fromCode(record.getSecType());
        return !SecurityType.isPhysical(st) &&
                !SecurityType.isEventContract(st) &&
                StringUtils.isNotEmpty(RecordUtils.getTitleText(record));
    }

    /**
     * Maps request codes to dialogs: 11 retry, 12 confirm cancel (ImpactOrderDialog for the impact
     * app type), 13 and 16 the subscription's dialogs, 20 the progress dialog, 124 invalid
     * presets, 165 the rule message and 200 the subclass's alert. Any other code, or a null
     * dialog, goes to super.
     */
    @Override
    public Dialog createDialog(final int requestCode, final Bundle arguments, final Activity a) {
        Dialog dialog;
        switch (requestCode) {
            case 11:
                dialog = BaseUIUtil.createOkDialog(getContext(), StringIds2.confirmMessage, retryRunnable, disableSubmitRunnable);
                dialog.setCancelable(true);
                break;
            case 12:
                if (AppType.impact()) {
                    dialog = new ImpactOrderDialog(a, 12, m_reloadRunnable);
                } else {
                    dialog = BaseUIUtil.createDialogSimple(getActivity(), ResourceStrings.getString(StringIds2.confirmCancelMessage),
                            StringIds2.actionCancel, StringIds2.actionOk, m_reloadRunnable, null);
                }
                break;
            case 13:
                dialog = getOrCreateSubscription2().getMessageDialog();
                break;
            case 16:
                dialog = getOrCreateSubscription2().getWarningDialog();
                break;
            case 20:
                dialog = progressDialog;
                break;
            case 124:
                dialog = InvalidPresetsDialog.createDialog(a, arguments);
                break;
            case 165:
                // Dialog 165 needs arguments with the trading currency and price magnifier, which
                // fill the two format slots.
                final Object[] formatArgs = {arguments.getString("atws.order.rule.trading.currency"),
                        arguments.getString("atws.order.rule.price.magnifier")};
                final String ruleMessage = ResourceStrings.getFormatted(StringIds2.ruleMessageFormat, formatArgs);
                MessageDialog md = new MessageDialog(a, 165, null, null, ruleMessage);
                md.setPositiveButton(null, null);
                md.setNegativeButton(ResourceStrings.getString(StringIds2.okLabel), null);
                dialog = md;
                break;
            case 200:
                dialog = createAlertDialog(arguments);
                break;
            default:
                dialog = null;
        }
        return dialog == null ? super.createDialog(requestCode, arguments, a) : dialog;
    }

    public void initRulesView(final View view) {
        final BaseOrderEntryDataHolder holder = getOrderHolder();
        OvernightTradingScheduleResponse schedule = null;
        // A schedule is read only when the holder needs a rules check, the banner is allowed and a
        // subscription exists.
        if (holder != null && holder.needsRulesCheck() && isOvernightAllowed()) {
            final T data = getSubscription4();
            if (data != null) {
                schedule = data.getOvernightSchedule();
            }
        }
        int layoutId = getScheduleLayoutId();
        // The schedule view is inflated once, only when a schedule exists, the layout id is
        // non-zero and a root view was given. Once inflated, it is rebound even with a null
        // schedule.
        if (schedule != null && !StringUtils.isZeroId(layoutId) && scheduleView == null && view != null) {
            ViewStub viewStub = (ViewStub) view.findViewById(ViewIds.scheduleStub);
            viewStub.setLayoutResource(layoutId);
            scheduleView = new OrderEditNoteView(viewStub.inflate(), this);
        }
        if (scheduleView != null) {
            scheduleView.bindSchedule(schedule);
        }
    }

    public final void loadLocalTaxId() {
        // An id already set wins. Only an unset id is filled from the saved order data, when that
        // data has one.
        if (taxOptimizerId != null || (m_orderData == null || m_orderData.getTaxOptimizerId() == null)) {
            return;
        }
        taxOptimizerId = m_orderData.getTaxOptimizerId();
    }

    @Override
    public boolean isCancelable() {
        return m_orderState != null && m_orderState.isRecordEligible();
    }

    public void requestOrderRules(OrderRulesType type, boolean force) {
        final BaseOrderEntryDataHolder holder = getOrderHolder();
        // The holder builds the rules JSON. A null result, or no holder, sends no request.
        final JSONObject request = holder != null ? holder.buildRulesJson(type, force) : null;
        if (request != null) {
            final OrderEntryManager controller = getOrCreateSubscription2().controller;
            controller.requestRules(controller.getRecord(), controller.getOrderSide(), type, request, null);
        }
    }

    public EventContractData.Side resolveSide(Record record) {
        // A side already in the state wins. Otherwise the record's event side is stored through
        // setOrderSide, and the state's side is returned, which is null without a state.
        EventContractData.Side side = getOrderSide2();
        if (side == null) {
            side = record != null ? record.getEventSide() : null;
            if (side != null) {
                setOrderSide(side);
            }
        }
        return m_orderState != null ? m_orderState.getEventSide() : null;
    }

    /**
     * Like setAccountData, the id is written to the field, activity intent, orderIntent and
     * arguments so restarts and recreation keep it.
     */
    public void setTaxOptimizerId(String taxOptimizerId) {
        this.taxOptimizerId = taxOptimizerId;
        Intent intent = requireActivity().getIntent();
        if (intent != null) {
            intent.putExtra("atws.act.contractdetails.taxOptimizerId", taxOptimizerId);
        }
        getOrderIntent().putExtra("atws.act.contractdetails.taxOptimizerId", taxOptimizerId);
        requireArguments().putString("atws.act.contractdetails.taxOptimizerId", taxOptimizerId);
    }

    @Override
    public void onActivityResult(final Intent intent) {
        // Results come back through activityResultLauncher to onEditResult.
        activityResultLauncher.launch(intent);
    }

    public abstract void readArguments(final Bundle args);

    /**
     * A null action becomes exitRunnable. The action is set on both the subscription and the
     * progress dialog, so progressDialog must exist (after onViewCreatedGuarded).
     */
    public void setPendingAction(Runnable r) {
        if (r == null) {
            r = exitRunnable;
        }
        final OrderEntryBase viewData = getSubscription4();
        if (viewData != null) {
            viewData.setPendingAction(r);
        }
        progressDialog.setAction(r);
    }

    public abstract void resetForm();

    @Override
    public void setChildrenVisible(boolean visible) {
        super.setChildrenVisible(visible);
        // The visibility change is passed to ticketViewHolder as a permission result.
        if (ticketViewHolder != null) {
            ticketViewHolder.onPermissionResult(visible);
        }
    }

    public void initRecordViewer() {
        // The viewer is created once and only for a compatible order, then bound to the
        // subscription's record when there is one.
        if (recordViewer == null && isCompatibleOrder()) {
            recordViewer = createQuoteHelper();
            final T data = getSubscription4();
            final Record record = data != null ? data.getRecord() : null;
            if (record != null) {
                RecordBinder binder = recordViewer;
                if (binder != null) {
                    binder.bind(record);
                }
            }
        }
    }

    public void resetToDefault() {
        // Applies the preview request's order options with a null rules type, then checks the
        // rules.
        setRulesType(null, false);
    }

    @Override
    public void closeOrder() {
        // The local id is renewed only when one is set. The order id is cleared, so hasChanges and
        // isOrderModify become false.
        if (m_localOrderId != null) {
            m_localOrderId = Long.toString(SystemClock.elapsedRealtime());
        }
        setOrderId(null);
    }

    public void onNoAccount() {
    }

    @Override
    public void setRulesType(OrderRulesType type, boolean openPrice) {
        // openPrice is not read. The preview request's options are applied to the holder before
        // the rules are checked.
        orderHolder.applyOrderOptions(getOrCreateSubscription2().getOrderPreviewRequest(), true, type);
        checkOrderRules();
    }

    @Override
    public boolean isActive() {
        final Boolean closeSide = isCloseSide;
        // A null isCloseSide counts as false.
        return closeSide != null ? closeSide.booleanValue() : false;
    }

    public void onOrderOpened() {
        clearForm();
    }

    /**
     * Requires the banner views from onViewCreatedGuarded. Option flags show the banner, and
     * anything else hides it. The contract is replaced from the record when the request is missing
     * or its conid is a zero id and the record has a conidEx, keeping the request's alias.
     */
    public void applyRecord(Record record) {
        final OrderEntryTelemetryListener editorState = getOrCreateSubscription2().getOrderEditorState();
        editorState.onRecordLoaded(record);
        editorState.onRecordSelected(record);
        if (OptionFlagHelper.hasFlags(record)) {
            final String[] flags = record.getFlags();
            if (flags != null) {
                bannerView.setVisibility(View.VISIBLE);
                bannerText.setText(OptionFlagHelper.formatFlags(flags));
            } else {
                bannerView.setVisibility(View.GONE);
            }
        } else {
            bannerView.setVisibility(View.GONE);
        }
        final ContractDetailsData request = m_orderState != null ? m_orderState.getRequest() : null;
        String alias = null;
        if ((request == null || StringUtils.isZeroId(request.getDetails().getConid()) || StringUtils.isZeroId(request.getDetails().getConid()))
                && StringUtils.isNotEmpty(record.getConidEx())) {
            final ContractDetailsData replacement = ContractDetailsData.fromRecord(record);
            if (request != null) {
                alias = request.getContract().getAlias();
            }
            if (StringUtils.isNotEmpty(alias)) {
                replacement.getContract().setAlias(alias);
            }
            m_orderDetails = replacement.getContract();
            logger2.log(String.format("Replaced contract data '%s' by '%s'", request, replacement));
        }
        final T data = getSubscription4();
        final Record current = getRecord();
        // Only a current record with title text creates the viewer and refreshes the title.
        if (current != null && data != null && StringUtils.isNotEmpty(RecordUtils.getTitleText(current))) {
            initRecordViewer();
            data.refreshTitle();
            onTitleDataChanged();
        }
        // The disclosure text is shown when present and the hint view is hidden otherwise.
        BaseUIUtil.setTextOrHide(hintText, record.getDisclosure());
        if (getOrderHolder() != null) {
            refreshOptionalViews();
        }
    }

    public boolean isWarned() {
        // Call only after initViews has set isClose; unboxing a null Boolean throws.
        return isClose;
    }

    public void onAccountNotReady() {
        // Needs a bound holder. It is called from bindOrderHolder when there is no valid order id.
        orderHolder.prepareNewOrder();
    }

    public void applyParcelable(final OrderDataParcelable orderData) {
        // Needs a bound holder. The saved order data is turned back into an order and applied.
        orderHolder.applyOrder(orderData.toOrder());
    }

    public void setSideOnHolder(final char code) {
        orderHolder.setSideCode(code);
    }

    public void maybeRecordRecent(Record record) {
        // addedToRecent keeps addToRecent's result, so a false result lets a later record try
        // again.
        if (!addedToRecent) {
            addedToRecent = RecentOrders.addToRecent(ServiceLocator.getPlatformServices().getRecentStore(), record, getLogger());
        }
    }

    public void onRecordChanged(Record record) {
        runOnUi(() -> updateRecordIfNotSaved(record));
    }

    public void refreshOptionalViews() {
        // Nothing happens before the root view exists.
        final ViewGroup rootView = getRootView();
        if (rootView != null) {
            initOptionalViews(rootView);
        }
    }

    /**
     * The keys are the union of the saved bundle, the two keys saved in the persistent store and
     * the intent's array. Being a set, duplicates from initViews' own restore collapse.
     */
    public final void loadOvernightBanners(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            final String[] savedKeys = savedInstanceState.getStringArray("SHOW_OVERNIGHT_TRADING_BANNER");
            if (savedKeys != null) {
                overnightBannerKeys.addAll(Arrays.asList(savedKeys));
            }
        }
        final String firstKey = String.valueOf(221);
        if (ServiceLocator.getPersistentStore().isBannerKeySaved(firstKey)) {
            overnightBannerKeys.add(firstKey);
        }
        final String secondKey = String.valueOf(222);
        if (ServiceLocator.getPersistentStore().isBannerKeySaved(secondKey)) {
            overnightBannerKeys.add(secondKey);
        }
        final Intent intent = m_orderState != null ? m_orderState.getIntent() : null;
        if (intent != null && intent.hasExtra("SHOW_OVERNIGHT_TRADING_BANNER")) {
            final String[] intentKeys = intent.getStringArrayExtra("SHOW_OVERNIGHT_TRADING_BANNER");
            if (intentKeys != null) {
                overnightBannerKeys.addAll(Arrays.asList(intentKeys));
            }
        }
    }

    public String getContractSymbol() {
        // The selected option's value, or null when no option is selected.
        OrderEntryBase.KeyValueOption option = getOrCreateSubscription2().getSelectedOption();
        return option != null ? option.getValue() : null;
    }

    @Override
    public Boolean getSavedFlag() {
        // The selected option's boolean wins. Otherwise a holder with an order reference gives
        // TRUE, and anything else gives null.
        OrderEntryBase.KeyValueOption option = getOrCreateSubscription2().getSelectedOption();
        if (option != null) {
            return option.getBooleanValue();
        }
        final BaseOrderEntryDataHolder holder = getOrderHolder();
        if (holder != null && StringUtils.isNotEmpty(holder.getOrderRef())) {
            return Boolean.TRUE;
        }
        return null;
    }

    public abstract boolean isOrderClosedSide();

    @Override
    public void dismiss() {
        // Closes the download holder when one was created.
        if (ticketViewHolder != null) {
            ticketViewHolder.onClose();
        }
    }

    public boolean isOrderEditable2() {
        return m_orderState != null && m_orderState.isEligibleForOrder();
    }

    @Override
    public Record getRecordSnapshot() {
        return (m_orderState != null ? m_orderState.getSideAdjustedRecord() : null);
    }

    public void onOrderSubmitted() {
        // submitRunnable runs on the UI thread, where it checks for a placed order.
        runOnUi(submitRunnable);
    }

    public void updateScheduleView() {
        // The schedule view is rebound against the current root view.
        initRulesView(getRootView());
    }

    public boolean isOcaOrder() {
        // Needs both the OCA group id and the child order id.
        return isFormValid() && !StringUtils.isEmpty(ocaChildOrderId);
    }

    @Override
    public String getWarningText() {
        return partitionId;
    }

    /**
     * True when an order id is present but Logger.isValidId rejects it. A null id gives false.
     */
    @Override
    public boolean hasChanges() {
        final Long orderId = getOrderId();
        return orderId != null && !Logger.isValidId(orderId.longValue());
    }

    public boolean canModify() {
        // Needs a placed preview request and hasChanges.
        final Order order = getOrCreateSubscription2().getOrderPreviewRequest();
        return order != null && order.isPlaced() && hasChanges();
    }

    /**
     * Request code 208. The tag check shows at most one copy, and alertListener clears the
     * conditions on the positive button.
     */
    public void showConditionsRemoveDialog() {
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.create(new AlertDialogFragment.Builder()
                .requestCode(208)
                .setTitle(ResourceStrings.getString(StringIds2.conditionsRemoveTitle))
                .setMessage(ResourceStrings.getString(StringIds2.conditionsRemoveMessage))
                .setPositiveButton(ResourceStrings.getString(StringIds2.conditionsRemoveConfirm))
                .setNegativeButton(ResourceStrings.getString(StringIds2.cancelLabel))
                .setCancelable(true));
        alertDialogFragment.setListener(alertListener);
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        if (fm.findFragmentByTag("ORDER_CONDITIONS_REMOVE_DIALOG_TAG") == null) {
            alertDialogFragment.show(fm, "ORDER_CONDITIONS_REMOVE_DIALOG_TAG");
        }
    }

    public final void runCloseAction() {
        // The exit runs on the UI thread, and only if the activity is not finishing.
        runOnUi(exitRunnable);
    }

    @Override
    public String getDescription() {
        // Returns the tax optimizer id as the description.
        return taxOptimizerId;
    }

    @Override
    public boolean onDialogResult(final int requestCode, final Dialog dialog, final Bundle args) {
        // Every dialog result gets dismissListener before super handles it.
        dialog.setOnDismissListener(dismissListener);
        return super.onDialogResult(requestCode, dialog, args);
    }

    /**
     * Named "full_search". A side other than 'B' or 'S' falls back to 'B', and the combo search
     * opens in multiple-selection mode with comboId.
     */
    public class FullSearchRunnable extends NamedRunnable {

        public String comboId;

        public FullSearchRunnable() {
            super("full_search");
        }

        @Override
        public void run() {
            final BaseOrderEditFragment<P, T, H> fragment = BaseOrderEditFragment.this;
            char side = fragment.orderSide;
            if (side != 'B' && side != 'S') {
                side = 'B';
            }
            final FragmentActivity a = fragment.getActivity();
            if (a != null) {
                final Intent intent = IntentUtils.createComboSearchIntent(a, side, comboId, true, OptionsUtils.ComboWebAppStartupMode.MULTIPLE_SELECTION);
                BaseOrderEditFragment.this.startActivity(intent);
            }
        }
    }

    /**
     * Two instances with the same name are equal whatever their class or enclosing fragment.
     * onRestoreHook relies on this to match pending actions by name.
     */
    public abstract static class NamedRunnable implements Runnable {
        public final String name;

        public NamedRunnable(final String name) {
            this.name = name;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof NamedRunnable)) {
                return false;
            }
            final NamedRunnable r = (NamedRunnable) o;
            return StringUtils.areEqual(r.name, name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
