/*
 * Bottom sheet that closes one or more currency balances. The static entry points either open the
 * manual cancel time dialog or build this sheet, choosing the impact or standard subclass by app
 * type and putting the symbols, order origin and optional order and cancel times in its argument
 * bundle. createContentView reads those arguments, builds a ConfigMenuProvider presenter keyed by
 * the symbol string, and binds the warning, loading and preview views. showScreen then switches
 * which of the three views is visible and records the mode in the presenter. Presenter callbacks
 * post to the handler and check that the fragment is still attached before touching views, while
 * BaseFragmentLogic ties the subscription to the lifecycle.
 */
package atws.activity.fxconversion;

import atws.app.R;
import common.StringUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseFragmentLogic;
import atws.activity.base.ActivityCallbacks;
import atws.activity.orders.CashBalanceManualCancelTimeDialog;
import atws.impact.converter.ImpactCloseCurrencyBottomSheetFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.app.BaseClient;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.UserSettings;

import control.AppType;
import control.ServiceLocator;
import control.ControlRegistry;

import account.Account;

import resources.ResourceStrings;

import images.IconLoader;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import orders.OrderTypeToken;

import links.DepositDestination;
import links.LinkEntry;
import links.VideoLinkCallback;

import utils.Logger;
import utils.PrivacyModeSnackbar;

public abstract class BaseCloseCurrencyBottomSheetFragment extends TwsBottomSheetDialogFragment implements ActivityCallbacks {

    /**
     * Root view inflated in createContentView; findViewById and every bind method read through it,
     * so it must be set before any of them run.
     */
    public View m_content;
    /**
     * Built lazily by getSubscription, or replaced by setPresenter when onSubscriptionChanged
     * finds an existing child subscription with the same key; cleared in onDestroy.
     */
    public ConfigMenuProvider m_presenter;
    public String m_orderOrigin;
    public BaseFragmentLogic m_helper;
    public BaseSubscription.SubscriptionKey m_subscriptionKey;
    /**
     * Bound to the looper of the thread that constructs the fragment; showError, showWarning and
     * updatePreview post through it so view work runs on that thread.
     */
    public Handler m_handler = new Handler();
    /**
     * Filled by loadArguments from the comma-separated symbol argument; an empty list when that
     * argument is null or empty.
     */
    public List m_symbols;
    /**
     * Read with Bundle.getLong, so it is 0 when showCloseCurrencyDialog was given a null order
     * time; the cancel time below works the same way.
     */
    public long m_orderTime;

    public View m_warningView;
    public View m_loadingView;
    public View m_previewView;
    public ViewGroup m_previewContainer;
    public TextView m_orderTypeView;
    public TextView m_routingView;
    public TextView m_commissionValueView;
    public TextView m_commissionCurrencyView;
    public TextView m_totalValueView;
    public TextView m_totalCurrencyView;
    public View m_placeOrderButton;
    public List m_balances;
    public long m_cancelTime;

    /**
     * Needs m_content inflated; every preview field is looked up inside the preview subtree rather
     * than the whole content.
     */
    public final void bindViews() {
        m_previewView = m_content.findViewById(R.id.fx_conversion_preview_confirm_content);
        m_previewContainer = (ViewGroup) m_previewView.findViewById(R.id.preview_rows_container);
        m_orderTypeView = (TextView) m_previewView.findViewById(R.id.order_type_value);
        m_routingView = (TextView) m_previewView.findViewById(R.id.routing_value);
        m_commissionValueView = (TextView) m_previewView.findViewById(R.id.commission_value);
        m_commissionCurrencyView = (TextView) m_previewView.findViewById(R.id.commission_currency);
        m_totalValueView = (TextView) m_previewView.findViewById(R.id.convert_value);
        m_totalCurrencyView = (TextView) m_previewView.findViewById(R.id.convert_currency);

        m_previewView.findViewById(R.id.reloadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the order through the presenter and switches to PLACE_ORDER, which shows
                // the loading view; updatePreview will not bring the preview back while that mode
                // is set.
                getSubscription().placeOrder();
                showScreen(ScreenDisplayMode.PLACE_ORDER);
            }
        });

        // Must be assigned before loadBalances, whose callback sets this button's click listener
        // and visibility.
        m_placeOrderButton = m_previewView.findViewById(R.id.submitButton);
        loadBalances();
    }

    // The link button is only shown once the configured link entries have been received
    private void loadBalances() {
        final DepositDestination dependencyRequired = DepositDestination.FX_CONVERSION;
        // The request answers through a callback, which may arrive off the main thread, hence the
        // runOnUiThread below; the result map is indexed by the destination's key.
        ServiceLocator.instance().request(dependencyRequired, new VideoLinkCallback() {
            @Override
            public void onFailure(String symbol) {
                Logger.warning("Failed to get " + dependencyRequired);
            }

            @Override
            public void onSuccess(Map result) {
                // Only the first LinkEntry is used: its url is passed to confirmLoginName on
                // click, and a null url makes the button INVISIBLE, which keeps its layout space.
                m_balances = (List) result.get(dependencyRequired.key());
                if (m_balances != null && !m_balances.isEmpty()) {
                    // When the fragment is no longer attached the result is dropped and the button
                    // keeps its layout state.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_placeOrderButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BaseClient.instance().confirmLoginName(((LinkEntry) m_balances.get(0)).url());
                                    }
                                });
                                if (((LinkEntry) m_balances.get(0)).url() != null) {
                                    m_placeOrderButton.setVisibility(View.VISIBLE);
                                } else {
                                    m_placeOrderButton.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Times are put only when non-null, so loadArguments later reads 0 for a missing one. For
     * example, symbolString "EUR,GBP" with null times yields a sheet for two symbols with both
     * times 0.
     */
    public static void showCloseCurrencyDialog(String symbolString, String orderOrigin, Long orderTime, Long cancelTime,
            FragmentManager manager, Context context) {
        Bundle args = new Bundle();
        args.putString("atws.activity.close.currency.symbols", symbolString);
        args.putString("atws.act.contractdetails.orderOrigin", orderOrigin);
        if (orderTime != null) {
            args.putLong("atws.close.currency.order.time.extra", orderTime.longValue());
        }
        if (cancelTime != null) {
            args.putLong("atws.close.currency.order.cancel.time.extra", cancelTime.longValue());
        }

        BaseCloseCurrencyBottomSheetFragment dialog;
        if (AppType.impact()) {
            dialog = new ImpactCloseCurrencyBottomSheetFragment();
        } else {
            dialog = new CloseCurrencyBottomSheetFragment();
        }
        dialog.setArguments(args);

        // The context's own support fragment manager wins; the passed manager is used only when
        // the context is not a FragmentActivity.
        FragmentManager fm = context instanceof FragmentActivity
            ? ((FragmentActivity) context).getSupportFragmentManager()
            : manager;
        dialog.show(fm, "closeCurrencyBottomSheet");
    }

    public static void showManualCancelTimeDialog(FragmentManager fm, String symbolString, String orderOrigin) {
        // Shown instead of the sheet when the current account needs a manual cancel time; it gets
        // the account, symbols and origin.
        final CashBalanceManualCancelTimeDialog rowsList = new CashBalanceManualCancelTimeDialog();
        rowsList.showCloseCurrencyDialog(ControlRegistry.getInstance().getCurrentAccount(), symbolString, orderOrigin);
        rowsList.show(fm, "manualCancelTime");
    }


    public static void showWhenActivityReady(Activity activity, final FragmentManager fm, final String symbolString,
            final String orderOrigin, final Long orderTime, final Long cancelTime) {
        // Does nothing for an activity that is not a FragmentActivity; otherwise showing is
        // deferred to ActivityResultHandler, which passes the context used to pick the fragment
        // manager.
        if (activity instanceof FragmentActivity) {
            ActivityResultHandler.runWithActivity(activity,
                    context -> showCloseCurrencyDialog(symbolString, orderOrigin, orderTime, cancelTime, fm, (Context) context));
        }
    }

    public static void showCloseCurrencyOrCancelTime(Activity activity, String symbolString, String orderOrigin) {
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            // Accounts needing a manual cancel time get the cancel time dialog; others get the
            // sheet with no order or cancel time.
            if (Account.requiresManualCancelTime(ControlRegistry.getInstance().getCurrentAccount())) {
                showManualCancelTimeDialog(fm, symbolString, orderOrigin);
            } else {
                showWhenActivityReady(activity, fm, symbolString, orderOrigin, null,null);
            }
        }
    }

    /**
     * "EUR,GBP" gives [EUR, GBP] and "EUR," gives [EUR], since split drops trailing empty strings;
     * spaces are not trimmed, and the returned list is fixed-size.
     */
    public static List splitSymbols(String symbolString) {
        if (StringUtils.isNotEmpty(symbolString)) {
            return Arrays.asList(symbolString.split(","));
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public View findViewById(int id) {
        // Before inflation this logs with a stack trace and returns null instead of throwing.
        if (m_content != null) {
            return m_content.findViewById(id);
        }
        Logger.error("Can not find view by id, m_content==null on " + this, new Exception("TRACE"));
        return null;
    }

    public BaseSubscription.SubscriptionKey createSubscriptionKey(String symbol) {
        // Uses the base class name, not the subclass, so both variants produce the same key for
        // the same symbols, e.g. "...BaseCloseCurrencyBottomSheetFragment:EUR,GBP";
        // onSubscriptionChanged matches children on it.
        return new BaseSubscription.SubscriptionKey(BaseCloseCurrencyBottomSheetFragment.class.getName() + ":" + symbol);
    }

    public BaseSubscription.SubscriptionKey getSubscriptionKey() {
        if (m_subscriptionKey == null) {
            // Built from the raw symbol string and cached until onDestroy clears it.
            m_subscriptionKey = createSubscriptionKey(getArguments().getString("atws.activity.close.currency.symbols"));
        }
        return m_subscriptionKey;
    }

    public ConfigMenuProvider getSubscription() {
        if (m_presenter == null) {
            // Loads the arguments first so the new presenter gets the symbols, origin and times
            // from the bundle.
            ensureLoaded();
            m_presenter = new ConfigMenuProvider(getSubscriptionKey(), m_symbols, m_orderOrigin, m_orderTime, m_cancelTime);
        }
        return m_presenter;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Every lifecycle override below delegates subscription pause, resume, stop and release to
        // this helper.
        m_helper = new BaseFragmentLogic(this, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        m_helper.onPauseSubscription();
    }

    @Override
    public void onResume() {
        super.onResume();
        (new PrivacyModeSnackbar()).showInFragment(this, m_content);
        m_helper.showSilently();
    }

    @Override
    public void onStop() {
        super.onStop();
        m_helper.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        m_helper.releaseSubscription();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing these makes the next getSubscription rebuild the key and the presenter from the
        // arguments.
        m_symbols = null;
        m_subscriptionKey = null;
        m_presenter = null;
    }

    @Override
    public View createContentView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // Inflated against the parent without attaching; the dialog attaches the returned view
        // itself.
        m_content = layoutinflater.inflate(getLayoutId(), viewgroup, false);
        ensureLoaded();
        // Pushes the arguments into the presenter even when it was created earlier or adopted in
        // onSubscriptionChanged.
        getSubscription().setOrderParameters(m_symbols, m_orderOrigin, m_orderTime, m_cancelTime);
        TextView titleTextView = (TextView) m_content.findViewById(R.id.simpleTitle);
        TextView dialogTitle = (TextView) m_content.findViewById(R.id.dialog_title);

        // Exactly one symbol gives the single header formatted with it, e.g. [EUR]; any other
        // count, including zero, gives the multi header.
        String title = m_symbols.size() == 1
            ? ResourceStrings.format(R.string.CLOSE_CURRENCY_SINGLE_DIALOG_HEADER, m_symbols.get(0))
            : ResourceStrings.getString(R.string.CLOSE_CURRENCY_MULTI_DIALOG_HEADER);
        titleTextView.setText(title);
        dialogTitle.setText(title);
        // All three views must be bound before any showScreen call, since it sets visibility on
        // each of them.
        bindWarningView();
        bindLoadingView();
        bindViews();


        return m_content;
    }

    public final void bindLoadingView() {
        m_loadingView = m_content.findViewById(R.id.loading_view);

    }

    public abstract int getRowLayoutId();

    public abstract int getLayoutId();

    /**
     * A non-empty message is logged and toasted as an error. An empty or null message means
     * success: a BaseActivity shows the submitted text followed by the symbols, e.g. "EUR, GBP",
     * and any other activity gets a toast. Both paths dismiss the sheet, and nothing happens once
     * it is detached.
     */
    public void showError(final String errorMessage) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                if (StringUtils.isNotEmpty(errorMessage)) {
                    Logger.warning(errorMessage);
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Activity activity = getActivity();
                    if (activity instanceof BaseActivity) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(ResourceStrings.getString(R.string.CLOSE_CURRENCY_ORDER_SUBMITTED)).append(" ");
                        for (int i = 0; i < m_symbols.size(); i++) {
                            stringBuilder.append((String)m_symbols.get(i));
                            if (i < m_symbols.size() - 1) {
                                stringBuilder.append(", ");
                            }
                        }
                        ((BaseActivity) activity).showOrderSubmitted(stringBuilder.toString());
                    } else {
                        Toast.makeText(getContext(), R.string.CURRENCY_CONVERSION_SUCCESS, Toast.LENGTH_SHORT).show();
                    }
                }
                dismissAllowingStateLoss();
            }
        });
    }

    /** The sheet's symbols as its texts show them. */
    public static String symbolsToDisplay(List symbols) {
        return joinStrings(symbols);
    }

    public View getWarningView() {
        return m_warningView;
    }

    public List getSymbols() {
        return m_symbols;
    }

    /** The sheet's content view (createContentView). */
    public View getContentView() {
        return m_content;
    }

    /**
     * [EUR, GBP, JPY] gives "EUR, GBP, JPY"; an empty list gives "".
     */
    public static String joinStrings(List strings) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            builder.append((String) strings.get(i));
            if (i < strings.size() - 1) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }

    public final void ensureLoaded() {
        // Reloads when either value is missing, so a bundle without an origin is re-read on every
        // call.
        if (m_symbols == null || m_orderOrigin == null) {
            loadArguments();
        }
    }

    public final void loadArguments() {
        // Assumes arguments were set; the keys match those written by showCloseCurrencyDialog.
        Bundle arguments = getArguments();
        m_symbols = splitSymbols(arguments.getString("atws.activity.close.currency.symbols"));
        m_orderTime = arguments.getLong("atws.close.currency.order.time.extra");
        m_cancelTime = arguments.getLong("atws.close.currency.order.cancel.time.extra");
        m_orderOrigin = arguments.getString("atws.act.contractdetails.orderOrigin");
    }

    public void bindWarningView() {
        m_warningView = m_content.findViewById(R.id.warning_box);
        View message = m_warningView.findViewById(R.id.noteTextView);
        // The note gets a settings key and a message resource, which UserSettings uses to set it
        // up.
        UserSettings.setupWarningNote(message, "all_close_nominal_fx", R.string.CFD_NO_CONVERT_WARNING_MESSAGE);
    }

    public void refresh() {
        // Switches to loading before the request so the old preview is hidden while it is in
        // flight.
        showScreen(BaseCloseCurrencyBottomSheetFragment.ScreenDisplayMode.LOAD_PREVIEW);
        getSubscription().requestPreview();
    }

    public final void showScreen(BaseCloseCurrencyBottomSheetFragment.ScreenDisplayMode mode) {
        // Stored first so updatePreview can read the mode back from the presenter.
        getSubscription().setScreenMode(mode);
        switch (mode) {
        case SHOW_WARNING:
            m_loadingView.setVisibility(View.GONE);
            m_previewView.setVisibility(View.GONE);
            // Called before the warning view becomes visible, so subclasses see the other views
            // already hidden.
            onWarningShown();
            m_warningView.setVisibility(View.VISIBLE);
            break;
        // Every loading-type mode, including NULL, shows only the loading view.
        case LOAD_BASE_CURRENCY:
        case PLACE_ORDER:
        case LOAD_PREVIEW:
        case NULL:
            m_warningView.setVisibility(View.GONE);
            m_previewView.setVisibility(View.GONE);
            m_loadingView.setVisibility(View.VISIBLE);
            break;
        case SHOW_PREVIEW:
            m_warningView.setVisibility(View.GONE);
            m_loadingView.setVisibility(View.GONE);
            m_previewView.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    public void showWarning() {
        // Posted so presenter callbacks from any thread reach the views on the handler's thread.
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                showScreen(ScreenDisplayMode.SHOW_WARNING);
            }
        });
    }

    /**
     * An invalid preview on a single-time show toasts a failure and dismisses. A valid preview
     * outside PLACE_ORDER fills the preview rows. Any other case, such as a null preview or an
     * order in flight, just reapplies the current mode.
     */
    public void updatePreview(final CurrencyConversionPreview preview, final boolean singleTimeShow) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (getActivity() == null) {
                    return;
                }
                if (singleTimeShow && preview != null && !preview.isValid()) {
                    Toast.makeText(getContext(), R.string.CURRENCY_CONVERSION_FAILED, Toast.LENGTH_LONG).show();
                    dismissAllowingStateLoss();
                    return;
                }
                ScreenDisplayMode currentScreen = getSubscription().getScreenMode();
                if (preview != null && preview.isValid() && !ScreenDisplayMode.PLACE_ORDER.equals(currentScreen)) {
                    showScreen(ScreenDisplayMode.SHOW_PREVIEW);
                    // Clearing first makes each preview replace the previous rows rather than
                    // append.
                    m_previewContainer.removeAllViews();
                    LayoutInflater inflater = getLayoutInflater();
                    for (CurrencyConversionPreview.ConversionContract contract : (List<CurrencyConversionPreview.ConversionContract>) preview.getContracts()) {
                        View row = inflater.inflate(getRowLayoutId(), m_previewContainer, false);
                        ((TextView) row.findViewById(R.id.amount_from)).setText(contract.getAmountFrom());
                        ((TextView) row.findViewById(R.id.amount_to)).setText(contract.getAmountTo());
                        final ImageView iconFrom = (ImageView) row.findViewById(R.id.icon_from);
                        // Icons load asynchronously, keyed by the ImageView's hash, and the
                        // callback sets the bitmap when it arrives.
                        IconLoader.instance().load(contract.getIconFrom(), iconFrom.hashCode(),
                                (Bitmap icon) -> iconFrom.setImageBitmap(icon));
                        ((TextView) row.findViewById(R.id.currency_from)).setText(contract.getCurrencyFrom());
                        ((TextView) row.findViewById(R.id.currency_to)).setText(contract.getCurrencyTo());
                        final ImageView iconTo = (ImageView) row.findViewById(R.id.icon_to);
                        IconLoader.instance().load(contract.getIconTo(), iconTo.hashCode(),
                                (Bitmap icon) -> iconTo.setImageBitmap(icon));
                        // Only right-to-left layouts reset the arrow's rotation; left-to-right
                        // keeps the rotation from the row layout.
                        if (BaseUIUtil.isRtlLayout()) {
                            row.findViewById(R.id.arrow_image).setRotation(0f);
                        }
                        m_previewContainer.addView(row);
                    }
                    OrderTypeToken orderToken = OrderTypeToken.fromKey(preview.getOrderType());
                    m_orderTypeView.setText(orderToken.displayName());
                    m_routingView.setText(preview.getRouting());
                    // Commission and total pairs hold currency first and value second, as
                    // CurrencyConversionPreview builds them.
                    m_commissionValueView.setText(BaseUIUtil.toDisplayText((CharSequence) preview.getCommission().second()));
                    m_commissionCurrencyView.setText(BaseUIUtil.toDisplayText((CharSequence) preview.getCommission().first()));
                    m_totalValueView.setText(BaseUIUtil.toDisplayText((CharSequence) preview.getTotal().second()));
                    m_totalCurrencyView.setText(BaseUIUtil.toDisplayText((CharSequence) preview.getTotal().first()));
                } else {
                    showScreen(currentScreen);
                }
            }
        });
    }

    public void setPresenter(ConfigMenuProvider presenter) {
        m_presenter = presenter;
    }

    @Override
    public void onSubscriptionChanged(BaseSubscription subscription) {
        BaseSubscription.SubscriptionKey targetKey = getSubscriptionKey();
        loadArguments();
        BaseSubscription resSubscription = null;
        List<BaseSubscription> subscriptions = subscription.getChildSubscriptions();
        for (BaseSubscription cfdSubscription : subscriptions) {
            if (cfdSubscription.getKey().equals(targetKey)) {
                resSubscription = cfdSubscription;
            }
        }

        if (resSubscription == null) {
            ConfigMenuProvider presenter = getSubscription();
            if (presenter != null) {
                subscription.addChildSubscription(presenter);
            }
        } else {
            setPresenter((ConfigMenuProvider) resSubscription);
        }
    }

    public enum ScreenDisplayMode {
        NULL, LOAD_BASE_CURRENCY, SHOW_WARNING, LOAD_PREVIEW, SHOW_PREVIEW, PLACE_ORDER;

        static public boolean isNull(ScreenDisplayMode mode) {
            // True for both a null mode and NULL.
            return mode == null||mode == NULL;
        }
    }

    public abstract void onWarningShown();

    @Override
    public boolean onDialogResult(int requestCode, Dialog dialog, Bundle bundle) {
        return false;
    }

    @Override
    public Activity getHostActivity() {
        return m_helper.activity();
    }

    @Override
    public Fragment getHostFragment() {
        return this;
    }

    @Override
    public BaseSubscription getSubscription4() {
        return getSubscription();
    }

    /** The sheet holds no child pages to show or hide. */
    @Override
    public void setChildrenVisible(boolean visible) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        getSubscription().cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        m_helper.isSaveStateAllowed();
    }

    @Override
    public BaseFragmentLogic getPageState() {
        return m_helper;
    }

    /**
     * Hidden whenever the current access mode is restricted.
     */
    public void applyPermissionVisibility(View view) {
        BaseUIUtil.setVisible(view, !ControlRegistry.getInstance().getAccessMode().isRestricted());
    }

}
