/*
 * Builds the currency converter screen and keeps its views in step with a ConverterChartFlow, the
 * subscription that holds the selected currencies, amounts, rate, alert and conversion status. The
 * view is built in createViewGuarded, and the flow is fetched again through getSubscription4()
 * each time state is needed. The flow reports back through the list, refresh and chart listeners
 * exposed here, which re-read its state, mostly on the UI thread via runOnUi. Picking a currency
 * writes it to the flow, refreshes the editors, slider, rate label and alert, and subscribes or
 * unsubscribes the chart. Editing one amount fills the other at the current rate. A conversion
 * starts from the Convert button directly, or from the slider after account and market-data checks
 * whose switch result lands in createRoRwSwitchLogic.
 */
package atws.activity.converter;

import atws.app.R;
import prefs.Preferences;

import fxui.CurrencyAdapter;
import fxui.ProgressIndicatorController;
import fxui.AmountAdapter;
import fxui.ScreenerCriteriaState;

import fx.ConversionInfo;
import fx.CurrencyRate;
import currency.Currency;
import fx.CurrencyConverter;

import account.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.activity.orders.OrderEntryFieldBase2;
import atws.shared.activity.orders.OrderParamValidator;
import atws.shared.app.BaseClient;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.component.ConvertDrawable;
import atws.shared.ui.component.FormattedTextView;
import atws.shared.ui.component.TwsSlider;
import atws.shared.ui.editor.TwsSpinnerEditor;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.UserSettings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import links.DepositDestination;
import links.LinkEntry;
import links.VideoLinkCallback;

import control.ServiceLocator;
import control.ControlRegistry;

import conversion.ConversionTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import resources.ResourceStrings;

import manualorder.ManualOrderController;

import org.json.JSONException;

import common.StringUtils;

import utils.Logger;
import utils.NumberUtils;
import utils.PrivacyModeSnackbar;

/**
 * Currency converter screen.
 */
public class ConverterFragment extends BaseFragment<ConverterChartFlow> implements
        OrderParamValidator, ConfigMenuListener {

    /**
     * Shown in a balance view instead of the balance when the entered amount equals that balance,
     * as decided by isAmountMatching.
     */
    public static final String NOT_AVAILABLE_STRING = ResourceStrings.get(R.string.converter_cur_not_available);
    /**
     * Passed as the format to FormattedTextView.setAmount, which fills the %s with the balance.
     */
    public static final String AVAILABLE_STRING = ResourceStrings.get(R.string.AVAILABLE_FUNDS) + ": %s";

    /**
     * Key of the boolean extra that carries the slider's accessibility flag through the switch
     * request and back into the result handler.
     */
    private static final String ACCESSIBILITY_BUNDLE_KEY = "ACCESSIBILITY";

    /**
     * Its error state decides whether the Convert button retries or converts, and whether
     * ConvertDrawable draws the error icon.
     */
    public ProgressIndicatorController mProgressIndicator;
    public ConvertDrawable mConvertDrawable;

    // Right panel (TO side)
    public CurrencyAdapter mToAdapter;
    public CurrencyAmountEditor mToAmountEditor;

    // Left panel (FROM side)
    public CurrencyAdapter mFromAdapter;
    public Spinner mFromSpinner;
    public View mFromTouchArea;   // Touch area over the FROM spinner, shown while nothing is selected
    public CurrencyAmountEditor mFromAmountEditor;
    public FormattedTextView mFromBalanceText;
    public View mManualOrderPanel;

    /**
     * Its top edge sets the height of the chart panel and overlay, and it is enabled only while
     * the flow reports canConvert().
     */
    public TwsSlider mOrderSlider;

    /**
     * The main layout, which takes focus so that no edit text holds it and the soft keyboard stays
     * closed.
     */
    public View mFocusTarget;
    public ManualOrderController mManualOrderController;

    /**
     * Chart child fragment, set in onAttachFragment.
     */
    public ConverterChartFragment mChartFragment;

    public TextView mDetailsToggleLink;
    public View mExpandedDetails;
    public View mChartPanel;
    public View mChartOverlay;
    public Spinner mToSpinner;
    public View mToTouchArea;
    /**
     * Largest root height seen so far by the global layout listener, used as the keyboard-closed
     * reference height; null until the first layout pass.
     */
    public Integer mScreenHeight;
    /**
     * Set when the layout shrinks while some view has focus, then cleared on the next full-height
     * layout, which reloads the chart data if it was set.
     */
    public boolean mFocusRequested;
    public FloatingActionButton mConvertButton;
    public TextView mRateLabel;
    public View mAlertBox;
    public FormattedTextView mToBalanceText;
    /**
     * Link entries from the service locator for FX conversion; the alerts link opens only the
     * first entry's URL.
     */
    public List<LinkEntry> mAlerts;
    public View mAlertsLink;
    /**
     * Currency passed in the arguments or the saved state.
     * Cleared once it has been selected in one of the spinners.
     */
    public String mInitialCurrency;

    /**
     * A fresh flow is built from the key alone; the extra args are ignored.
     */
    @Override public ConverterChartFlow createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        return new ConverterChartFlow(subscriptionKey);
    }

    /**
     * Reports the order parameters as complete unconditionally; whether manual orders apply is
     * decided by isValid.
     */
    @Override public boolean isComplete() {
        return true;
    }

    @Override public void onCreateGuarded2(Bundle savedInstanceState) {
    }

    /**
     * The subscription must exist before any getSubscription4() call below, because the adapters
     * read their currency lists from it.
     */
    @Override public View createViewGuarded(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        getOrCreateSubscription2();

        ViewGroup ret = (ViewGroup) inflater.inflate(R.layout.converter_fragment, root, false);

        String fxAmount;

        // First creation reads the currency from the fragment arguments; after recreation it comes
        // from the saved state under the same key that onSaveState writes.
        if( savedInstanceState == null ) {
            fxAmount = getArguments().getString("atws.converter.fx_currency");
        } else {
            // Restore from saved state
            fxAmount = savedInstanceState.getString("atws.converter.fx_currency");
        }

        // Prepare Convert button drawable
        mConvertDrawable = new ConvertDrawable();

        // Rate label, amount editors and currency spinners
        mRateLabel = (TextView) ret.findViewById(R.id.rate_label);
        mFromAmountEditor = (CurrencyAmountEditor) ret.findViewById(R.id.from_amount_edtr);
        mFromSpinner = ret.findViewById(R.id.from_spinner);
        mFromBalanceText = (FormattedTextView) ret.findViewById(R.id.from_balance);
        mFromTouchArea = ret.findViewById(R.id.from_spinner_touch);
        mToAmountEditor = (CurrencyAmountEditor) ret.findViewById(R.id.to_amount_edtr);
        mToSpinner = ret.findViewById(R.id.to_spinner);
        mToBalanceText = (FormattedTextView) ret.findViewById(R.id.to_balance);
        mToTouchArea = ret.findViewById(R.id.to_spinner_touch);

        // Progress indicator
        mProgressIndicator = new ProgressIndicatorController(ret.findViewById(R.id.progress_indicator));
        setupBanner(ret, null);

        // Setup currency selection spinners
        mFromAdapter = new CurrencyAdapter(getContext());
        mToAdapter = new CurrencyAdapter(getContext());

        mFromSpinner.setAdapter(mFromAdapter);
        mToSpinner.setAdapter(mToAdapter);

        // Starting lists only; later list changes reach the spinners through the list listeners,
        // which call bindSpinner.
        mFromAdapter.setCurrencies(((ConverterChartFlow) getSubscription4()).getFromList());
        mToAdapter.setCurrencies(((ConverterChartFlow) getSubscription4()).getToList());

        // Kept until bindSpinner finds this code in a currency list and selects it; a null
        // argument leaves any earlier value untouched.
        if( fxAmount != null ) {
            mInitialCurrency = fxAmount;
        }
        // The touch areas cover the spinners while nothing is selected, so they forward the click
        // to open the spinner popup.
        mFromTouchArea.setOnClickListener(e -> mFromSpinner.performClick());
        mToTouchArea.setOnClickListener(e -> mToSpinner.performClick());

        // Alert box with expandable details
        mAlertBox = ret.findViewById(R.id.alert_box);
        mExpandedDetails = ret.findViewById(R.id.expanded_details);
        mDetailsToggleLink = (TextView) ret.findViewById(R.id.toggle_details_link);
        Button dontShowMeAgainButton = (Button) ret.findViewById(R.id.dont_show_me_again);
        Button yesDismissButton = (Button) ret.findViewById(R.id.dismiss_detail);

        // Flips the expanded details and records the new state in AlertDetails, so
        // updateDetailsVisibility restores the same state later; does nothing when the flow has no
        // alert details.
        mDetailsToggleLink.setOnClickListener(v -> {
            BaseConverterFlow.AlertDetails details = ((ConverterChartFlow) getSubscription4()).getAlertDetails();
            if( details != null ) {
                if( mExpandedDetails.getVisibility() == View.VISIBLE ) {
                    mExpandedDetails.setVisibility( View.GONE );
                    mDetailsToggleLink.setText( R.string.converter_show_details );
                    details.setExpanded( false );
                } else {
                    mExpandedDetails.setVisibility( View.VISIBLE );
                    mDetailsToggleLink.setText( R.string.converter_hide_details );
                    details.setExpanded( true );
                }
            }
        } );

        // Stores a persistent don't-show-again preference for the converter alert and hides the
        // box, but leaves the AlertDetails flags as they are.
        dontShowMeAgainButton.setOnClickListener(v -> {
            Preferences.getInstance().setDontShowAgain("converter_alert");
            ConverterFragment.this.mAlertBox.setVisibility(View.GONE);
        });

        // Marks the alert dismissed in the flow so that updateDetailsVisibility keeps the box
        // hidden; without alert details the click does nothing.
        yesDismissButton.setOnClickListener(v -> {
            BaseConverterFlow.AlertDetails details = ((ConverterChartFlow) getSubscription4()).getAlertDetails();
            if (details != null) {
                details.setDismissed(true);
                mAlertBox.setVisibility(View.GONE);
            }
        });

        // Convert FAB — also retries when the indicator shows an error
        mConvertButton = (FloatingActionButton) ret.findViewById(R.id.convert_button);
        // With an error shown, a click only resets the flow status so the user can try again.
        // Otherwise the current manual order, or null without a controller, is copied into the
        // flow before the conversion starts.
        mConvertButton.setOnClickListener(v -> {
            if (mProgressIndicator.hasError()) {
                // Retry after an error
                focusAndHideKeyboard();
                ((ConverterChartFlow) getSubscription4()).resetStatus();
            } else {
                ((ConverterChartFlow) getSubscription4()).setManualOrder(mManualOrderController == null ? null : mManualOrderController.getOrder());
                submitConversion();
            }
        });

        // Slider submit; the accessibility variant passes true
        mOrderSlider = (TwsSlider)ret.findViewById(R.id.accessibility_slider);
        mOrderSlider.setOnSubmitListener(new TwsSlider.SubmitListener() {
            @Override
            public void onAccessibilitySubmit(View view) {
                submit(true);
            }

            @Override
            public void onSubmit(View view) {
                submit(false);
            }

            // Does nothing when not logged in. A read-only account gets a dialog instead of the
            // flow, and the read flag tells the accessibility path from the normal one.
            public final void submit(boolean read) {
                if( ControlRegistry.getInstance().isLoggedIn() ) {
                    Account acct = ControlRegistry.getInstance().getCurrentAccount();
                    if( acct != null && acct.isReadOnly() ) {
                        showDialog(91);
                    } else {
                        startAccessibilityFlowForRate(read);
                    }
                }
            }
        });
        mOrderSlider.setBasicDisplayMode(PersistentSettings.instance.isBasicDisplayMode());

        // Keep the chart panel heights in sync with the space above the slider
        View chartContainer = ret.findViewById(2131430522);
        mChartPanel = ret.findViewById(2131430700);
        mChartOverlay = ret.findViewById(2131430701);
        // The chart panel height is the container height minus the slider's top. For example, a
        // container from 0 to 1600 with the slider top at 1200 gives 400. Layout is requested only
        // when the height actually changes, which avoids an endless layout loop. The overlay is
        // null-checked, the panel is not.
        chartContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top - mOrderSlider.getTop();
                if( mChartPanel.getLayoutParams().height != height ) {
                    mChartPanel.getLayoutParams().height = height;
                    mChartPanel.requestLayout();
                }
                if( mChartOverlay != null && mChartOverlay.getLayoutParams().height != height ) {
                    mChartOverlay.getLayoutParams().height = height;
                    mChartOverlay.requestLayout();
                }
            }
        });

        // Both run before any currency is bound, so the slider and button start from the flow's
        // current state.
        updateSliderEnabled();
        updateConvertState();

        // Amount editors stay invisible until a currency is selected
        BaseUIUtil.setVisibleOrInvisible(mFromAmountEditor, false);
        BaseUIUtil.setVisibleOrInvisible(mToAmountEditor, false);

        // Detects the soft keyboard from height changes. With a largest height of 2000, a layout
        // of 1800 gives 1800 * 1.15 = 2070 >= 2000, so the keyboard counts as closed. A layout of
        // 1200 gives 1380 < 2000, so the slider and Convert button are hidden.
        ret.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if( mScreenHeight == null || mScreenHeight < ret.getHeight() )
                    mScreenHeight = ret.getHeight();

                // Show slider and FAB when keyboard is hidden, hide it otherwise.
                final boolean visible = mScreenHeight <= ret.getHeight() * 1.15;

                if( visible ) {
                    // We want to set the focus after the widget is re-layouted
                    final boolean focusRequested = mFocusRequested;
                    mOrderSlider.post(new Runnable() {
                        @Override
                        public void run() {
                            BaseUIUtil.setVisibleOrGone(mOrderSlider, visible);
                            BaseUIUtil.setVisibleOrGone(mConvertButton, visible);

                            // Reload the chart data once the keyboard has been closed
                            if (mChartFragment != null && focusRequested) {
                                // A second post lets the slider and button visibility change lay
                                // out before the chart reloads.
                                mOrderSlider.post(new Runnable() {
                                    @Override public void run() {
                                        updateChartData();
                                    }
                                });
                            }
                        }
                    });
                    mFocusRequested = false;
                } else {
                    BaseUIUtil.setVisibleOrGone(mOrderSlider, visible);
                    BaseUIUtil.setVisibleOrGone(mConvertButton, visible);
                    Activity activity = getActivity();
                    // Only a focused view counts as keyboard use, so a later full-height layout
                    // reloads the chart only after real typing.
                    if( activity != null && activity.getCurrentFocus() != null && !mFocusRequested ) {
                        mFocusRequested = true;
                    }
                }
            }
        });

        // Prevent the keyboard from opening on entry, move the focus somewhere else
        mFocusTarget = ret.findViewById(R.id.converter_main_layout);
        // The privacy hint message is tinted with the theme's first chart line color.
        showPrivacyModeHint(
            (TextView) ret.findViewById(R.id.out_of_privacy_mode_desctiption),
            ret.findViewById(R.id.out_of_privacy_mode_icon),
            BaseUIUtil.getViewThemeColor(ret, R.attr.color_chart_line_1),
            ResourceStrings.get(R.string.converter_disable_privacy_message));

        mAlertsLink = ret.findViewById(R.id.alert_link_sep);
        // Loads asynchronously; the alerts link stays as laid out until the callback makes it
        // visible.
        loadAlerts();

        // Manual order panel
        setupManualOrder(ret, savedInstanceState);

        // Initial keyboard hiding, otherwise it is re-opened upon the first focus of the spinner or edit text
        focusAndHideKeyboard();

        return ret;
    }

    /**
     * Shows the privacy mode hint with the given message in the given color, or hides it.
     */
    public static void showPrivacyModeHint(TextView textView, View icon, int color, String message) {
        // When privacy mode is on, the text is a resource prefix, a space and the message. The
        // color span starts right after the prefix, so the space and message are tinted: a
        // 5-character prefix gives a span from 5 to the end. The icon is optional and follows the
        // text's visibility.
        if( ControlRegistry.getInstance().getDisplaySettings().isPrivacyModeOn() ) {
            String prefix = ResourceStrings.get(2132083285);
            SpannableString text = new SpannableString(prefix + " " + message);
            text.setSpan(new ForegroundColorSpan(color), prefix.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            if( icon != null ) {
                icon.setVisibility(View.VISIBLE);
            }
        } else {
            textView.setVisibility(View.GONE);
            if( icon != null ) {
                icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The slider is released before the base class clears the root view.
     */
    @Override public void clearRootView() {
        mOrderSlider.release();
        super.clearRootView();
    }

    /**
     * The initial currency is saved only while no spinner has consumed it yet. The manual order
     * time is the key that setupManualOrder later passes to restoreOrder.
     */
    @Override public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        if( mInitialCurrency != null ) {
            outState.putString( "atws.converter.fx_currency", mInitialCurrency);
        }
        if( mManualOrderController != null ) {
            outState.putString( "BUNDLE_MANUAL_ORDER_TIME", mManualOrderController.getOrderTime() );
        }
    }

    @Override public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        new PrivacyModeSnackbar().showInFragment( this, view.findViewById( R.id.converter_main_layout ) );
    }

    /**
     * Forwards the account change only after the manual order controller exists.
     */
    public void updateAccount(Account accountModel) {
        if( mManualOrderController != null )
            mManualOrderController.onAccountChanged( accountModel );
    }

    /**
     * Returns the listener that forwards rate updates to the chart.
     */
    public ConverterChartFlow.ChartCallback getChartListener() {
        return mChartCallback;
    }

    /**
     * Rate updates arriving before the chart fragment attaches are dropped, not queued.
     */
    public ConverterChartFlow.ChartCallback mChartCallback = new ConverterChartFlow.ChartCallback() {
        @Override public void onRateUpdate(CurrencyRate currencyRate) {
            if( mChartFragment != null ) {
                mChartFragment.updateRate( currencyRate );
            }
        }
    };

    /**
     * A single menu entry, which opens the help topic for currency conversion.
     */
    @Override public List<PageConfigContext> getConfigMenuItems() {
        ArrayList<PageConfigContext> ret = new ArrayList<>();
        ret.add(new PageConfigContext(R.string.FX_CONVERT_CURRENCY_TITLE, PageConfigContext.PageConfigType.ACTION, () -> logConvertCurrency(), null, "FAQ", R.drawable.ic_menu_wht_faq) );
        return ret;
    }

    private static void logConvertCurrency() {
        UserSettings.openHelp("atws_convert_currency", ResourceStrings.get(2132083349), false);
    }

    /**
     * Resets the progress indicator of the Convert button.
     */
    public void resetIndicator() {
        // Runs on the UI thread; after clear() the indicator has no error, so the icon returns to
        // its normal state.
        runOnUi(new Runnable() {
            @Override public void run() {
                mProgressIndicator.clear();
                updateConvertIcon();
            }
        });
    }

    /**
     * Resets the slider and the Convert button state.
     */
    public void reloadChart() {
        // Resetting the slider also refreshes the Convert button's enabled state, since a pending
        // conversion may have ended.
        runOnUi(new Runnable() {
            @Override public void run() {
                ConverterFragment.this.mOrderSlider.reset();
                ConverterFragment.this.updateConvertEnabled();
            }
        });
    }

    /**
     * Called when a child fragment is attached. Captures chart fragment reference.
     *
     * @param fragment - the attached fragment
     */
    @Override public void onAttachFragment(Fragment fragment) {
        Logger.log("ConverterFragment.onAttachFragment() childFragment=" + fragment);

        // If the flow has no criteria yet, the chart fragment's own subscription becomes the
        // stored criteria. If the flow already holds criteria, they are applied to the newly
        // attached chart, so its settings carry over to a new chart fragment instance.
        if( fragment instanceof ConverterChartFragment ) {
            mChartFragment = (ConverterChartFragment) fragment;

            // Get criteria from state if set
            ConverterChartFlow state = (ConverterChartFlow) getSubscription4();
            ScreenerCriteriaState criteria = state.getCriteria();
            if( criteria == null ) {
                // Chart fragment created its criteria - store in state
                state.setCriteria((ScreenerCriteriaState) mChartFragment.getOrCreateSubscription2());
            } else {
                mChartFragment.applyCriteria(criteria);
            }
        }
    }

    /**
     * Releases the currency adapters and the manual order controller.
     */
    @Override public void onDestroy() {
        // The fields are assigned only in createViewGuarded and setupManualOrder, so they are null
        // if the view was never created.
        if( mFromAdapter != null ) {
            mFromAdapter.release();
        }
        if( mToAdapter != null ) {
            mToAdapter.release();
        }
        if (mManualOrderController != null) {
            mManualOrderController.destroy();
        }
        super.onDestroy();
    }

    /**
     * The icon follows the indicator's error state; the drawable is set again and the button
     * invalidated so it redraws.
     */
    public final void updateConvertIcon () {
        mConvertDrawable.setError( mProgressIndicator.hasError() );
        mConvertButton.setImageDrawable( mConvertDrawable );
        mConvertButton.invalidate();
    }

    /**
     * A saved, non-empty order time restores the order that was being edited. Otherwise the
     * controller starts on the current account.
     */
    public final void setupManualOrder(View rootView, Bundle savedInstanceState) {
        mManualOrderPanel = rootView.findViewById(R.id.order_frame);
        ( (TextView) mManualOrderPanel.findViewById( R.id.text ) ).setText( R.string.MANUAL_ORDER );
        mManualOrderController = new ManualOrderController( this, getActivity(), mManualOrderPanel, OrderEntryFieldBase2.Mode.DEFAULT );
        // restore the edited order after recreation
        String time = savedInstanceState == null ? null : savedInstanceState.getString("BUNDLE_MANUAL_ORDER_TIME");
        if (StringUtils.isNotEmpty(time)) {
            mManualOrderController.restoreOrder(time);
        } else {
            mManualOrderController.setAccount( ControlRegistry.getInstance().getCurrentAccount() );
        }
    }

    /**
     * Handles the result of the switch requested by handleAccessibility once the base handler
     * declines it. The accessibility flag set by the slider decides between showing a dialog and
     * confirming the conversion with the current manual order. Every result that reaches past the
     * base handler counts as handled.
     */
    @Override public ActivityResultHandler createRoRwSwitchLogic() {
        return new ActivityResultHandler(this) {
            @Override public String getLogName() {
                return "ConverterFragment.RoRwSwitchLogic";
            }

            @Override public boolean handleResult(Activity activity, Intent data) {
                if( super.handleResult(activity, data) ) {
                    return true;
                }
                if( data.getBooleanExtra(ACCESSIBILITY_BUNDLE_KEY, false) ) {
                    showDialog(11);
                } else {
                    ((ConverterChartFlow) getSubscription4()).setManualOrder(mManualOrderController == null ? null : mManualOrderController.getOrder());
                    ((ConverterChartFlow) getSubscription4()).confirmConversion();
                    updateConvertEnabled();
                }
                return true;
            }
        };
    }

    /**
     * Shows the conversion status on the progress indicator.
     */
    public void onRateChanged (ConversionTracker.Status e) {
        // Status updates may come from another thread, so the indicator and icon are updated on
        // the UI thread.
        runOnUi(new Runnable() {
            @Override public void run() {
                mProgressIndicator.setStatus(e);
                updateConvertIcon();
            }
        });
    }

    /**
     * Whether the current account allows manual orders.
     */
    @Override public boolean isValid() {
        // Also decides, through updatePanelVisibility, whether the manual order panel is shown and
        // whether the flow allows a manual order.
        return Account.isManualCancelTimeAllowed(ControlRegistry.getInstance().getCurrentAccount());
    }

    /**
     * The keyboard is hidden first so it does not reopen on return from the accessibility flow.
     */
    public void startAccessibilityFlowForRate(boolean read) {
        focusAndHideKeyboard(); // no open keyboard on returning from the accessibility flow
        runOnUi(() -> handleAccessibility(read));
    }

    /**
     * Without market data enabled, a switch is requested with the read flag under
     * ACCESSIBILITY_BUNDLE_KEY, the key the handler from createRoRwSwitchLogic reads. With market
     * data enabled, a dialog is shown and the slider is reset through reloadChart.
     */
    public final void handleAccessibility(boolean read) {
        if (!BaseClient.getInstance().isMarketDataEnabled()) {
            Bundle b = new Bundle();
            b.putBoolean(ACCESSIBILITY_BUNDLE_KEY, read);
            getSubscriptionRegistry().requestSwitch(b);
        } else {
            showDialog(94);
            reloadChart();
        }
    }

    /**
     * A failure is only logged. On success the link is wired on the UI thread, and only while the
     * fragment is still attached to an activity, since the callback can arrive after detaching.
     */
    public final void loadAlerts() {
        DepositDestination contentType = DepositDestination.FX_CONVERSION;

        ServiceLocator.getInstance().request(contentType,
            new VideoLinkCallback() {
            @Override
            public void onFailed(String reason) {
                Logger.warning("Failed to get " + contentType);
            }

            @Override
            public void onLoaded(Map result) {
                mAlerts = (List<LinkEntry>) result.get(contentType.key());

                if (mAlerts != null) {
                    Activity activity = getActivity();

                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAlertsLink.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BaseClient.getInstance().confirmLoginName(mAlerts.get(0).getUrl());
                                    }
                                });

                                mAlertsLink.setVisibility(View.VISIBLE);
                            }
                        });
                }
            }
        });
    }

    /**
     * The keyboard is hidden before converting, and the conversion itself runs on the UI thread.
     */
    public void submitConversion() {
        focusAndHideKeyboard();
        runOnUi(new Runnable() {
            @Override public void run() {
                ((ConverterChartFlow) getSubscription4()).convert();
            }
        });
    }

    /**
     * Clears the status, flags a reset and notifies the flow's listeners, which refresh the views
     * from the cleared state.
     */
    public void resetForm() {
        // Reset subscription state for new conversion
        ConverterChartFlow state = (ConverterChartFlow) getSubscription4();
        state.resetStatus();
        state.setResetRequested(true);
        state.notifyStateChanged();
    }

    /**
     * Focus moves to the main layout even when detached; only the keyboard hiding needs an
     * activity.
     */
    public void focusAndHideKeyboard() {
        mFocusTarget.requestFocus();
        FragmentActivity activity = getActivity();

        if( activity != null ) {
            BaseUIUtil.hideKeyboard(activity);
        }
    }

    /**
     * Handles a currency selection in either spinner.
     * The position stored in the spinner tag filters out repeated selections.
     */
    public final AdapterView.OnItemSelectedListener mSpinnerSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Object posTag = parent.getTag();

            if( !(posTag instanceof Integer) || (((Integer)posTag).intValue() != position)) {
                parent.setTag( Integer.valueOf( position ) );
            } else {
                return;
            }

            focusAndHideKeyboard();
            if( parent.equals(mFromSpinner) ) {
                Object item = mFromAdapter.getItem(position);
                // Position 0 shows the touch area again, the same state bindSpinner shows when
                // nothing is selected.
                Currency fromCurrency = item != null ? (Currency) item : null;
                ((ConverterChartFlow) getSubscription4()).setFromCurrency(fromCurrency);
                BaseUIUtil.setVisibleOrGone(mFromTouchArea, position == 0);
            } else if( parent.equals(mToSpinner) ) {
                Object item = mToAdapter.getItem(position);
                Currency toCurrency = item != null ? (Currency) item : null;
                ((ConverterChartFlow) getSubscription4()).setToCurrency(toCurrency);
                BaseUIUtil.setVisibleOrGone(mToTouchArea, position == 0);
            }

            // Each amount editor is shown only when its side has a currency, and its balance text
            // is hidden when it has none.
            BaseUIUtil.setVisibleOrInvisible(mFromAmountEditor, ((ConverterChartFlow) getSubscription4()).getFromCurrency() != null);
            if (((ConverterChartFlow) getSubscription4()).getFromCurrency() == null)
                mFromBalanceText.setVisibility(View.GONE);

            BaseUIUtil.setVisibleOrInvisible(mToAmountEditor, ((ConverterChartFlow) getSubscription4()).getToCurrency() != null);
            if (((ConverterChartFlow) getSubscription4()).getToCurrency() == null)
                mToBalanceText.setVisibility(View.GONE);

            // The editors are rebuilt before the rate label and alert are refreshed.
            // requestConversion runs last, so the chart subscribes once both currencies are set
            // and the flow can convert.
            updateConvertState();
            updateEditorAdapters();
            updateSliderEnabled();
            updateRateLabel();
            updateDetailsVisibility();
            requestConversion();
        }

        @Override public void onNothingSelected(AdapterView<?> parent) {
            // Nothing to do
        }
    };

    public final void updateConvertState() {
        ConverterChartFlow state = (ConverterChartFlow) getSubscription4();

        if( !state.hasStatus() ) {
            state.resetStatus();
            mProgressIndicator.clear();
        } else {
            mProgressIndicator.setStatus(state.getStatus());
        }

        updateConvertIcon();
    }

    public final void updatePanelVisibility() {
        boolean valid = isValid();
        ((ConverterChartFlow) getSubscription4()).setManualOrderAllowed(valid);
        BaseUIUtil.setVisibleOrGone(mManualOrderPanel, valid);
    }

    public final void updateConvertEnabled() {
        mConvertButton.setEnabled( ((ConverterChartFlow) getSubscription4()).canConvert() && !((ConverterChartFlow) getSubscription4()).isConverting());
    }

    public final void updateDetailsVisibility() {
        if( isDestroyed2() ) return;

        BaseConverterFlow.AlertDetails details = ((ConverterChartFlow) getSubscription4()).getAlert();
        if( details != null ) {
            BaseUIUtil.setVisibleOrGone(mAlertBox, !details.isDismissed());
            BaseUIUtil.setVisibleOrGone(mExpandedDetails, details.isExpanded());
            mDetailsToggleLink.setText( details.isExpanded() ? R.string.converter_hide_details : R.string.converter_show_details );
        } else {
            mAlertBox.setVisibility(View.GONE);
        }
    }

    /**
     * The edited amount is stored in the flow, and the other editor is filled at the current rate
     * with its listener detached, so no callback loop starts and the derived amount is not stored.
     * For example, if rate.convert(100.0, EUR) returns 91.46, the TO editor shows 91.46 while the
     * flow keeps only the FROM amount.
     */
    public final TwsSpinnerEditor.SelectionListener mAmountEditorChangeListener = new TwsSpinnerEditor.SelectionListener() {
        @Override
        public void onSelected(TwsSpinnerEditor editor, int pos)
        {
            Currency inputFrom = ((ConverterChartFlow) getSubscription4()).getFromCurrency();
            Currency inputTo = ((ConverterChartFlow) getSubscription4()).getToCurrency();
            CurrencyRate rate = ((ConverterChartFlow) getSubscription4()).getRate();
            Double val = (Double) editor.getSelection();

            if (editor.equals(mFromAmountEditor)) {
                ((ConverterChartFlow) getSubscription4()).setFromAmount(val);


                if(inputFrom != null && inputTo != null && rate != null ) {
                    // Changing other editors silently and not saving in subscription
                    mToAmountEditor.setOnItemSelectedListener(null);
                    Double toAmount = rate.convert( val, inputFrom );
                    mToAmountEditor.setSelection( toAmount != null ? Double.toString(toAmount) : null );
                    mToAmountEditor.setOnItemSelectedListener( this );
                }
            } else if (editor.equals(mToAmountEditor)) {
                ((ConverterChartFlow) getSubscription4()).setToAmount(val);

                if(inputFrom != null && inputTo != null && rate != null ) {
                    // Changing other editors silently and not saving in subscription
                    mFromAmountEditor.setOnItemSelectedListener(null);
                    Double fromAmount = rate.convert( val, inputTo );
                    mFromAmountEditor.setSelection(fromAmount != null ? Double.toString(fromAmount) : null);
                    mFromAmountEditor.setOnItemSelectedListener( this );
                }
            }

            // Runs after either editor changes, so the status, balances and alert reflect the new
            // amount; the keyboard is hidden last.
            updateConvertState();
            updateBalanceTexts();
            updateDetailsVisibility();

            focusAndHideKeyboard();
        }
    };

    /**
     * A null amount never matches. The TO side compares against the negated amount: an entered 500
     * matches a FROM balance of 500, or a TO balance of -500.
     */
    public final boolean isAmountMatching(Currency model, Double amount, boolean isFrom) {
        if( amount == null ) return false;

        Double leftAmount = isFrom ? amount : amount * -1.0;

        return model.getAmount() == leftAmount;
    }

    /**
     * Refreshes the status, editors, slider and rate label on the UI thread when the flow reports
     * new data; unlike a currency selection, it leaves the alert box and chart subscription alone.
     */
    public final BaseConverterFlow.RefreshListener mParentReloadListener = new BaseConverterFlow.RefreshListener() {
        @Override public void onRefresh() {
            runOnUi(new Runnable() {
                @Override public void run() {
                    updateConvertState();
                    updateEditorAdapters();
                    updateSliderEnabled();
                    updateRateLabel();
                }
            });
        }
    };

    public BaseConverterFlow.RefreshListener getRefreshListener() {
        return mParentReloadListener;
    }

    /**
     * Rebinds the TO spinner with the FROM list as the other side's list, which bindSpinner checks
     * before giving the initial currency to TO.
     */
    public final BaseConverterFlow.CurrencyListListener mToListListener = new BaseConverterFlow.CurrencyListListener() {
        @Override public void onListChanged() {
            runOnUi(() -> {
                bindSpinner(mToSpinner, mToAdapter, ((ConverterChartFlow) getSubscription4()).getToList(),
                        ((ConverterChartFlow) getSubscription4()).getFromList(), mToTouchArea, mToAmountEditor, false);
            });
        }
    };

    /**
     * Rebinds the FROM spinner; the FROM side takes the initial currency whenever its own list
     * contains it.
     */
    public final BaseConverterFlow.CurrencyListListener mFromListListener = new BaseConverterFlow.CurrencyListListener() {
        @Override public void onListChanged() {
            runOnUi(() -> {
                bindSpinner(mFromSpinner, mFromAdapter, ((ConverterChartFlow) getSubscription4()).getFromList(),
                    ((ConverterChartFlow) getSubscription4()).getToList(), mFromTouchArea, mFromAmountEditor, true);
            });
        }
    };

    public BaseConverterFlow.CurrencyListListener getFromListListener() {
        return mFromListListener;
    }

    public BaseConverterFlow.CurrencyListListener getToListListener() {
        return mToListListener;
    }

    /**
     * The slider is enabled exactly when the flow can convert; the Convert button also needs no
     * conversion in progress.
     */
    public final void updateSliderEnabled() {
        if( isDestroyed2() ) return;

        mOrderSlider.setEnabled( ((ConverterChartFlow) getSubscription4()).canConvert() );

        updateConvertEnabled();
    }

    /**
     * Updates the exchange-rate label, e.g. "1 EUR = 0.91460 USD",
     * or shows the conversion error when no rate is available.
     */
    public final void updateRateLabel() {
        // With both currencies and a rate, rateFor gives the TO amount for one FROM unit,
        // formatted with RATE_FORMAT. Otherwise the label shows the shared conversion error, or is
        // emptied when there is none.
        if( isDestroyed2() ) return;

        ConverterChartFlow state = (ConverterChartFlow) getSubscription4();
        Currency from = state.getFromCurrency();
        Currency to = state.getToCurrency();
        CurrencyRate rate = state.getRate();

        if( from != null && to != null && rate != null ) {
            double bidToAsk = CurrencyConverter.INSTANCE.rateFor( rate, from );
            CharSequence text = BaseUIUtil.fromHtml("1 " + from.getCode() + " = "
                + NumberUtils.RATE_FORMAT.format( bidToAsk ) + " " + to.getCode());
            mRateLabel.setText( text );
        } else {
            ConversionInfo info = ConversionInfo.INSTANCE;
            if( info.hasError() ) {
                mRateLabel.setText( ResourceStrings.get(R.string.converter_error) + " " + info.getError() );
            } else {
                mRateLabel.setText("");
            }
        }
    }

    /**
     * Rebind the spinner with the provided currency list.
     * Called when a spinner adapter is reloaded.
     */
    public final void bindSpinner(Spinner spinner, CurrencyAdapter adapter,
            Collection<Currency> currencies, Collection<Currency> previousSecondary,
            View touchArea, View spinnerText, boolean isFrom) {
        // Temporarily remove selection listener to prevent events during setup
        spinner.setOnItemSelectedListener(null);

        // The adapter is refilled first, because both the initial currency lookup and indexOf
        // below work on the new list.
        adapter.setCurrencies(currencies);

        Currency selected = null;
        int selectedPos = 0;

        if( mInitialCurrency != null ) {
            Currency initial = Currency.fromCode(mInitialCurrency, currencies);

            if( initial != null && ( isFrom || (Currency.fromCode(mInitialCurrency, previousSecondary) == null ) ) ) {
                mInitialCurrency = null;

                if( isFrom ) {
                    ((ConverterChartFlow) getSubscription4()).setFromCurrency(initial);
                } else {
                    ((ConverterChartFlow) getSubscription4()).setToCurrency(initial);
                }
                selected = initial;
            }
        }
        if( selected == null ) {
            if( isFrom ) {
                selected = ((ConverterChartFlow) getSubscription4()).getFromCurrency();
            } else {
                selected = ((ConverterChartFlow) getSubscription4()).getToCurrency();
            }
        }

        if( selected != null ) {
            selectedPos = adapter.indexOf(selected);
        }

        spinner.setSelection(selectedPos);
        // The tag matches the programmatic selection, so the listener attached below ignores the
        // callback for this position.
        spinner.setTag(Integer.valueOf( selectedPos ));

        // The touch area appears only when nothing is selected, while the amount editor appears
        // only when something is.
        BaseUIUtil.setVisibleOrGone(touchArea, selected == null);
        BaseUIUtil.setVisibleOrInvisible(spinnerText, selected != null);

        // After rebinding, every dependent view and the chart subscription are refreshed, since
        // the selected currency may have changed.
        spinner.setOnItemSelectedListener(mSpinnerSelectionListener);
        updateRateLabel();
        updateBalanceTexts();
        updateEditorAdapters();
        updateDetailsVisibility();
        updateSliderEnabled();
        requestConversion();
        updatePanelVisibility();
    }

    /**
     * Sets new adapters on the amount editors of the selected currencies
     * and fills in the amounts, converting the other side's amount where needed.
     */
    public final void updateEditorAdapters() {
        if( getContext() == null ) {
            return;
        }

        // Update TO editor - shows AmountAdapter when TO currency is set
        ConverterChartFlow state = (ConverterChartFlow) getSubscription4();
        Currency from = state.getFromCurrency();
        Currency to = state.getToCurrency();
        Double fromAmount = state.getFromAmount();
        Double toAmount = state.getToAmount();
        CurrencyRate rate = state.getRate();

        // Precision is the currency's decimals when positive, otherwise 1000.0: 2 decimals give
        // 2.0, while null or 0 gives 1000.0.
        if( to != null ) {
            Integer decimals = to.getDecimals();
            double precision = decimals != null && decimals.intValue() > 0 ? decimals.intValue() : 1000.0;

            AmountAdapter editorAdapter = new AmountAdapter(getContext(), precision, null, null);
            mToAmountEditor.setAdapter(editorAdapter);

            // Block the onItemSelected callbacks while we set the amount
            mToAmountEditor.setOnItemSelectedListener(null);

            Double exchanged = null;
            // A stored TO amount wins; otherwise the FROM amount is converted at the current rate.
            // If neither works, the selection is cleared.
            if( toAmount != null ) {
                // Use previously set to amount
                exchanged = toAmount;
            } else if( from != null && rate != null && fromAmount != null ) {
                // Convert the FROM amount at the current rate
                exchanged = rate.convert(fromAmount, from);
            }

            mToAmountEditor.setSelection(exchanged != null ? exchanged.toString() : null);

            // Restore the listener
            mToAmountEditor.setOnItemSelectedListener(mAmountEditorChangeListener);
        }

        // Update FROM editor - shows AmountAdapter when FROM currency is set
        if( from != null ) {
            Integer decimals = from.getDecimals();
            double precision = decimals != null && decimals.intValue() > 0 ? decimals.intValue() : 1000.0;
            double multiplier = from.getAmount();
            // A new adapter is built each time, with the FROM currency's amount as its multiplier;
            // updateBalanceView then sets its maximum to the same amount.
            mAmountAdapter = new AmountAdapter(getContext(), precision, null, multiplier);
            mFromAmountEditor.setAdapter(mAmountAdapter);

            // Block the onItemSelected callbacks while we set the amount
            mFromAmountEditor.setOnItemSelectedListener(null);

            // The amount stored in the flow is kept as it is; only a missing FROM amount is
            // derived from the TO side.
            if( fromAmount != null ) {
                // Use previously set input amount from the state
            } else if( to != null && rate != null && toAmount != null ) {
                // Convert the TO amount at the current rate
                fromAmount = rate.convert(toAmount, to);
            } else {
                fromAmount = null;
            }

            mFromAmountEditor.setSelection(fromAmount != null ? fromAmount.toString() : null);

            // Restore the listener
            mFromAmountEditor.setOnItemSelectedListener(mAmountEditorChangeListener);
        }

        // Balances are refreshed last, because their not-available check reads the amounts just
        // placed in the editors.
        updateBalanceTexts();
    }

    /**
     * Amount adapter of the FROM editor; its maximum follows the FROM balance.
     */
    public AmountAdapter mAmountAdapter;

    /**
     * The balance view is hidden when there is no currency or it has no balance. If the entered
     * amount equals the balance, the not-available text is shown; otherwise the formatted
     * available balance. Only the FROM side caps its amount adapter.
     */
    public final void updateBalanceView(CurrencyAmountEditor editor, FormattedTextView balanceView, Currency currency, boolean isFrom) {
        editor.setBalanceFromCurrency(currency);

        if( currency != null && currency.hasBalance() ) {
            if( isAmountMatching(currency, (Double) editor.getSelection(), isFrom) ) {
                balanceView.setText( NOT_AVAILABLE_STRING );
            } else {
                double amount = currency.getAmount();
                balanceView.setAmount( amount, AVAILABLE_STRING );
            }
            if (isFrom && mAmountAdapter != null) {
                mAmountAdapter.setMaxAmount( currency.getAmount() );
            }

            balanceView.setVisibility( View.VISIBLE );
        } else {
            balanceView.setVisibility( View.GONE );
        }
    }

    /**
     * Updates or hides the available balance views for the current currencies.
     */
    public final void updateBalanceTexts() {
        // The flow may call in after destruction, so the views are left untouched then.
        if( isDestroyed2() ) {
            return;
        }

        ConverterChartFlow state = (ConverterChartFlow) getSubscription4();
        updateBalanceView(mFromAmountEditor, mFromBalanceText, state.getFromCurrency(), true);
        updateBalanceView(mToAmountEditor, mToBalanceText, state.getToCurrency(), false);
    }

    /**
     * Subscribes the chart to the selected currency pair, or unsubscribes it.
     */
    public final void requestConversion() {
        // Subscribing only when the flow can convert keeps the chart tied to a valid pair;
        // otherwise any earlier chart subscription is dropped.
        if( isDestroyed2() ) return;

        ConverterChartFlow state = (ConverterChartFlow) getSubscription4();

        if( state.canConvert() ) {
            state.subscribeChart(state.getFromCurrency(), state.getToCurrency());
        } else {
            state.unsubscribeChart();
        }
    }

    /**
     * Called after the keyboard closes; does nothing before the chart fragment has attached.
     */
    public void updateChartData() {
        if( mChartFragment != null ) {
            mChartFragment.reloadData();
        }
    }


}
