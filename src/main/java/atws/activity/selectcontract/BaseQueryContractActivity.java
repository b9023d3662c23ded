/*
 * Base screen for a contract search: it reads its launch extras into fields, wires the search
 * field's key, editor-action and text listeners, and sends full queries (runQuery, left to
 * subclasses) or paced type-ahead searches through a QueryContractSubscription. The shared
 * screenState decides between recent searches, type-ahead results and query results; it is saved,
 * restored and passed to subclasses through onScreenStateChanged. When a contract is picked,
 * handleContractSelected and finishWithContract build a result intent. finishWithResult then
 * either returns that intent to the caller or launches the screen chosen by the order side and
 * redirect target. readIntentExtras must run before a passed-in query runs. The text watcher is
 * attached only between onResumeGuarded and onPause.
 */
package atws.activity.selectcontract;

import appbase.AppBaseActivity;

import common.StringUtils;

import app.contract.SecurityType;
import app.contract.ContractGroup;
import app.contract.MarketRule;

import contractdetails.ContractDetailsData;
import contractsearch.ContractWindowLauncher;

import app.attrs.SubscriptionManager;

import app.navigation.ServiceLocator;

import help.HelpLauncher;

import app.details.views.FragmentDialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import atws.activity.base.CollapseController;
import atws.activity.booktrader.BookTraderActivity;
import atws.activity.selectcontract.QueryContractSubscription.ScreenState;
import atws.activity.melneno.restapiwebapp.taxlot.TaxOptimizerWebAppActivity;
import atws.app.TwsApp;
import atws.impact.search.SearchProvider;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.NavLaunchCallback;
import atws.shared.options.OptionsUtils;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.selectcontract.RedirectTarget;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.SimpleTextWatcher;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.WebAppArgsReader;
import atws.shared.util.RequestCodes;
import atws.shared.web.WebAppContext;

import app.contract.Contract;
import contract.ContractMessage.SearchBy;
import contract.ContractMessage.SearchType;
import contract.ContractSelector;
import contract.OptionsWizardMode;

import control.ControlRegistry;
import control.OrderSide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.regex.Pattern;

import ssoserver.SsoServer;

import utils.FeaturesHelper;
import utils.TextFormatter;
import utils.ResultCallback;
import utils.RecordView;

public abstract class BaseQueryContractActivity extends AppBaseActivity {
    /**
     * Starts as UNSPECIFIED and is saved and restored under "BUNDLE_LIST_VIEW_MODE". On resume,
     * UNSPECIFIED and RECENT_SEARCH both fall back to the recent-search view.
     */
    public ScreenState screenState = ScreenState.UNSPECIFIED;
    public String contractQuery;
    /**
     * Read from the launch extras and overwritten by finishWithResult with its resultOk argument.
     * While true, a picked contract is only handed back through setResult, and no follow-up screen
     * is opened.
     */
    public boolean returnToParent;
    public Bundle extraBundle;
    public boolean collapseStackOnDone;
    public RedirectTarget redirectTarget;
    /**
     * Stored as the boxed char read from the extras. When it decodes to BUY or SELL,
     * finishWithResult opens the order screen whatever the redirect target is.
     */
    public Character orderSide;
    /**
     * When true, the text watcher skips clearing and type-ahead, but it still calls
     * onSearchTextChanged.
     */
    public boolean suppressTextChange;
    /**
     * Sec types whose sec defs are dropped from query results by filterContracts. Reset to null
     * each time extras are read.
     */
    public String[] secTypeFilter;
    /**
     * Market-rule values; a sec def that matches one of them is also dropped, but only while
     * secTypeFilter is non-empty.
     */
    public String[] secTypeFilterSecondary;
    /**
     * When set, it replaces the stored session value as the source of preferred sec types in
     * getFilteredSecTypes.
     */
    public String companySearchSecTypes;
    public String mirrorData;
    public String fundFamilyConidEx;

    public String title;
    public final View.OnKeyListener keyListener = (v, keyCode, event) -> onSearchKey(v, keyCode, event);
    public TextWatcher textWatcher;
    /**
     * Wall-clock time in ms of the last executeTypeAhead. Starting at 0 makes the first type-ahead
     * run immediately.
     */
    public long lastTypeAheadTime = 0;
    /**
     * The pending delayed type-ahead, if any. Each new keystroke cancels it before a new one is
     * scheduled.
     */
    public TimerTask typeAheadTask;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Extras are read first, so contractQuery, the filters and the redirect fields are set
        // before the subscription is fetched and before the query below runs.
        if (intent != null) {
            readIntentExtras(intent);
        }
        // Creates and registers the subscription if none is kept under this screen's key, so later
        // getSubscription calls reuse the same one.
        getSubscription();
        TwsToolbar toolbar = getPrimaryToolbar();
        if (toolbar != null) {
            toolbar.getNavigationView().setOnClickListener(view -> onNavigationClick(view));
        }
        getSearchEditText().setOnKeyListener(keyListener);
        getSearchEditText().setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        // A query passed in the intent is written into the field and run at once. The watcher does
        // not exist yet, so this setText does not also start a type-ahead.
        if (contractQuery != null) {
            getSearchEditText().setText(contractQuery);
            runQuery();
        }

        // Built here but attached only in onResumeGuarded and removed in onPause, so text changed
        // while paused starts no search.
        textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!suppressTextChange) {
                    // Empty text, or a disabled type-ahead feature, clears results and returns to
                    // recent searches with focus on the field. It also cancels any paced task so a
                    // stale type-ahead cannot fire afterwards.
                    if (StringUtils.isEmpty(s.toString()) || !ControlRegistry.getInstance().allowedFeatures().typeAheadSearch()) {
                        getSubscription().clearResults();
                        showRecentSearch();
                        getSearchEditText().requestFocus();
                        cancelTypeAheadTask();
                    } else {
                        runTypeAhead();
                    }
                }
                onSearchTextChanged(s);
            }
        };
    }

    public abstract EditText getSearchEditText();

    /** The text goes into the search field with the cursor after it. */
    @Override
    public void setSearchText(String text) {
        EditText editor = getSearchEditText();
        editor.setText(text);
        editor.setSelection(editor.length());
    }

    /** The hint shows in the empty search field. */
    public void showHint(String hint) {
        getSearchEditText().setHint(hint);
    }

    public void showRecentSearch() {
        setScreenState(ScreenState.RECENT_SEARCH);
    }

    /**
     * Toolbar navigation behaves exactly like back, so it sets the same result code as
     * onBackPressed.
     */
    private void onNavigationClick(View view) {
        onBackPressed();
    }

    public abstract void runQuery();

    /**
     * Runs at most one type-ahead request per second. If the last one ran 300 ms ago, a task is
     * scheduled 700 ms later. If it ran 1500 ms ago, the search runs now. The text is captured at
     * call time, and the earlier task is cancelled, so only the latest text inside the window is
     * searched.
     */
    public final void runTypeAhead() {
        final String text = getSearchEditText().getText().toString();

        cancelTypeAheadTask();

        long ms = System.currentTimeMillis() - lastTypeAheadTime;
        if (ms > 1000) {
            executeTypeAhead(text);
        } else {
            // run query after the remaining part of the second
            typeAheadTask = new TimerTask() {
                // Set by cancel so a run that has already fired still stops. It is checked on the
                // timer thread and again on the UI thread, where the run may be queued after
                // cancel.
                private boolean cancelled = false;

                @Override
                public boolean cancel() {
                    cancelled = true;
                    return super.cancel();
                }

                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }

                    // Moved to the UI thread because executeTypeAhead updates views and the
                    // subscription state.
                    runOnUiThread(() -> runSearch(text));
                }

                private void runSearch(String text) {
                    if (cancelled) {
                        return;
                    }
                    executeTypeAhead(text);
                }
            };
            // ms is at most 1000 here, so the delay is the remainder of the one-second window
            // since the last request.
            RecordView.schedule("TypeAhead pacer", 1000 - ms, typeAheadTask);
        }
    }

    /**
     * Does nothing for null, empty or all-space text, or when no user storage is available.
     * Otherwise it shows the loading indicator, switches to the type-ahead state and sends the
     * request.
     */
    public final void executeTypeAhead(String text) {
        PersistentState settings = UserPersistentStorage.current();
        if (!hasNonBlankText(text) || settings == null) {
            return;
        }
        setTypeAheadLoadingVisible(true);
        setScreenState(ScreenState.TYPE_AHEAD_SEARCH);
        String preferredSecTypes = getFilteredSecTypes(settings);
        // Company search is used only when that feature is allowed and the filtered sec-type list
        // is non-empty. An empty list is sent as null rather than "".
        SearchBy searchBy = ControlRegistry.getInstance().allowedFeatures().companySearch() && StringUtils.isNotEmpty(preferredSecTypes) ? SearchBy.SYMBOL_AND_COMPANY : SearchBy.SYMBOL;
        searchContracts(text, searchBy, !StringUtils.isNotEmpty(preferredSecTypes) ? null : preferredSecTypes, SearchType.TYPE_AHEAD);
        // Stamped after the request is sent, so the one-second pacing in runTypeAhead is measured
        // from this request.
        lastTypeAheadTime = System.currentTimeMillis();
    }

    /**
     * Parses the companySearchSecTypes extra, or else the stored session value, removes the types
     * excluded from search, and joins the rest back into codes. The result can be empty when every
     * type is excluded.
     */
    public final String getFilteredSecTypes(PersistentState settings) {
        String preferredSecTypes = companySearchSecTypes != null ? companySearchSecTypes : settings.getSessionToken();
        List<String> secTypes = SecurityType.parseList(preferredSecTypes);
        secTypes.removeAll(SecurityType.searchExcluded());
        preferredSecTypes = SecurityType.joinCodes(secTypes);
        return preferredSecTypes;
    }

    public final void redirectContract(ContractDetailsData contractDetails, RedirectTarget defaultRedirectTarget) {
        handleContractSelected(contractDetails, resolveRedirectTarget(redirectTarget, defaultRedirectTarget));
    }

    /**
     * Takes results[0], so the caller must pass a non-empty array. This screen's own
     * redirectTarget wins unless RedirectTarget reports it as null, and then the default is used.
     */
    public final void redirectFirstContract(ContractDetailsData[] results, RedirectTarget defaultRedirectTarget) {
        handleContractSelected(results[0], resolveRedirectTarget(redirectTarget, defaultRedirectTarget));
    }

    /**
     * Event contracts, when that feature is on, are resolved through their underlying conid. With
     * in-app event contracts, the subscription fetches a representative contract that is then
     * finished with on the UI thread. Without it, the underlying is opened externally. Every other
     * sec type goes straight to finishWithContract.
     */
    public final void handleContractSelected(final ContractDetailsData contractDetailsData, final RedirectTarget someTarget) {
        final SecurityType type = SecurityType.fromCode(contractDetailsData.getSecType());
        if (SecurityType.isEventContract(type) && FeaturesHelper.getInstance().eventContracts()) {
            final int conid = contractDetailsData.getUnderlying().getConid();
            if (FeaturesHelper.getInstance().inAppEventContracts()) {
                getSubscription().requestEventRepresentative(this, conid, new ResultCallback<ContractWindowLauncher.ContractEventResult>() {

                    @Override
                    public void onResult(ContractWindowLauncher.ContractEventResult result) {
                        handleResult(result);
                    }

                    private void handleResult(final ContractWindowLauncher.ContractEventResult result) {
                        // The representative contract keeps the sec type of the contract that was
                        // picked.
                        final ContractDetailsData cd = ContractDetailsData.create(result.getContract(), type);
                        runOnUiThread(() -> openContract(cd, someTarget));
                    }

                    @Override
                    public void onFail(String result) {
                        getLogger().error("Failed to get Event Contract Representative Contract. Falling back to external browser Forecast Trader. Error: " + result);
                        // On failure the underlying conid is opened through the same external path
                        // as when in-app event contracts are off.
                        fallbackToUnderlying(conid);
                    }

                    private void openContract(ContractDetailsData contractDetailsData, RedirectTarget someTarget) {
                        finishWithContract(contractDetailsData, someTarget);
                    }
                });
            } else {
                openUnderlyingConid(conid);
            }
        } else {
            finishWithContract(contractDetailsData, someTarget);
        }
    }

    public final RedirectTarget resolveRedirectTarget(final RedirectTarget potentialTarget, final RedirectTarget fallbackTarget) {
        if (RedirectTarget.Companion.isNull(potentialTarget)) {
            return fallbackTarget;
        }
        return potentialTarget;
    }

    public final void openUnderlyingOnUiThread(final int conid) {
        openUnderlyingConid(conid);
    }

    /**
     * Adds underlying_conid to the SsoServer singleton's parameters, launches through
     * HelpLauncher, then closes this screen without setting a result.
     */
    public final void openUnderlyingConid(int conid) {
        SsoServer s = SsoServer.getInstance();
        s.addParams(Collections.singletonMap("underlying_conid", Integer.toString(conid)));
        HelpLauncher.launch(this, s);
        finish();
    }

    public final void showErrorToast() {
        Toast.makeText(this, 2132083060, Toast.LENGTH_LONG).show();
    }

    /**
     * Called from the subscription callback, so the launch is posted to the UI thread.
     */
    public void fallbackToUnderlying(final int conid) {
        runOnUiThread(() -> openUnderlyingOnUiThread(conid));
    }

    public final void onSearchClick(View view) {
        BaseUIUtil.hideKeyboard(this, getSearchEditText().getWindowToken());
        runQuery();
    }

    public final boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        // Only Enter key-down is consumed and runs the full query. Other keys, including Enter
        // key-up, fall through to the field.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
            BaseUIUtil.hideKeyboard(this, getSearchEditText().getWindowToken());
            runQuery();
            return true;
        }
        return false;
    }

    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search action acts like the search button: it hides the keyboard and runs
        // the full query.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            BaseUIUtil.hideKeyboard(this, getSearchEditText().getWindowToken());
            runQuery();
            return true;
        }
        return false;
    }

    public boolean usesToolbarNavigation() {
        return false;
    }

    @Override
    public void onPause() {
        // Removed so text changes while paused start no type-ahead. It is re-added in
        // onResumeGuarded.
        getSearchEditText().removeTextChangedListener(textWatcher);
        super.onPause();
    }

    @Override
    public void onResumeGuarded() {
        // Unpauses the subscription and re-attaches the watcher. The loading indicator is hidden
        // because a type-ahead started before pausing would otherwise leave it showing.
        getSubscription().setPaused(false);
        getSearchEditText().addTextChangedListener(textWatcher);
        setTypeAheadLoadingVisible(false);
        super.onResumeGuarded();

        // Query and type-ahead views are kept as they were. Any other state is reset to recent
        // searches.
        switch (screenState) {
            case QUERY_RESULT:
            case TYPE_AHEAD_SEARCH:
                break;
            case UNSPECIFIED:
            case RECENT_SEARCH:
            default:
                showRecentSearch();
        }
        // Replays the current text to the subclass because changes made while paused were not seen
        // by the watcher.
        onSearchTextChanged(getSearchEditText().getText());
    }

    @Override
    public void onBackPressed() {
        setResult(10);
        super.onBackPressed();
    }

    @Override
    public void onRestoreInstanceStateGuarded(Bundle savedInstanceState) {
        super.onRestoreInstanceStateGuarded(savedInstanceState);
        // The key matches onSaveInstanceStateGuarded. The value is null when nothing was saved,
        // and then the current state is kept.
        ScreenState se = (ScreenState) savedInstanceState.getSerializable("BUNDLE_LIST_VIEW_MODE");
        if (se != null) {
            setScreenState(se);
        }
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);
        outState.putSerializable("BUNDLE_LIST_VIEW_MODE", screenState);
    }

    public void addToWatchlist(final ContractGroup contractGroup, final Contract selectedSecDef, final ContractSelector.QuickAddToWatchlist watchListData) {
        getSubscription().selectContract(watchListData, contractGroup, selectedSecDef, this, fundFamilyConidEx);
    }

    /**
     * Resets the state to UNSPECIFIED so showSearchResults skips the recent-search branch. It then
     * clears the old view with an empty result of the same search type before sending the request.
     * The required derivative sec type comes from the launch intent; no leg sec type is sent.
     */
    public void searchContracts(String queryString, SearchBy searchBy, String preferredSecTypes, SearchType searchType) {
        screenState = ScreenState.UNSPECIFIED;
        showSearchResults(null, null, null, 0, searchType, null, null);
        final String requiredDerivativeSecType = getIntent().getStringExtra("atws.selectcontract.required_derivative_sec_type");
        requestContractSearch(queryString, searchBy, preferredSecTypes, searchType, requiredDerivativeSecType, fundFamilyConidEx, null);
    }

    public void requestContractSearch(String queryString, SearchBy searchBy, String preferredSecTypes, SearchType searchType, String requiredDerivativeSecType, String fundFamilyConidEx, String requiredLegSecType) {
        getSubscription().search(queryString, searchBy, preferredSecTypes, searchType, requiredDerivativeSecType, fundFamilyConidEx, requiredLegSecType);
    }

    /**
     * Unlike searchContracts, it neither resets the state nor clears the view, and it also passes
     * a required leg sec type.
     */
    public void searchWithDerivative(String queryString, SearchBy searchBy, String preferredSecTypes, SearchType searchType, String requiredLegSecType) {
        final String requiredDerivativeSecType = getIntent().getStringExtra("atws.selectcontract.required_derivative_sec_type");
        requestContractSearch(queryString, searchBy, preferredSecTypes, searchType, requiredDerivativeSecType, fundFamilyConidEx, requiredLegSecType);
    }

    public void requestContractData(String contracts, int[] additionalFields) {
        getSubscription().requestContractData(contracts, additionalFields);
    }

    /**
     * Success redirects to BOOK_TRADER. Failure shows the error toast on the UI thread and falls
     * back to DEFAULT. In both cases the current returnToParent decides resultOk.
     */
    public void finishExit(Intent intent, boolean success) {
        RedirectTarget target;
        if (success) {
            target = RedirectTarget.BOOK_TRADER;
        } else {
            runOnUiThread(() -> showErrorToast());
            target = RedirectTarget.DEFAULT;
        }
        finishWithResult(intent, target, returnToParent);
    }

    /**
     * Fills the extras the next screen reads: conid-exchange, sec type, a display title built from
     * the contract fields, a short symbol, the exchange and the external position holder.
     */
    public final void putContractExtras(Intent intent, ContractDetailsData contractDetailsData) {
        final Contract contract = contractDetailsData.getContractInfo();
        final String secType = contract.getSecType();
        final String symbolTitle = BaseUIUtil.buildTitle(contractDetailsData.getConidEx(), SecurityType.fromCode(secType), contract.localSymbol(), contract.getSymbol(), contract.getExpiry(), contract.getStrike(), contract.getRight());
        intent.putExtra("atws.activity.conidExchange", contractDetailsData.getConidEx());
        intent.putExtra("atws.activity.secType", secType);
        intent.putExtra("atws.activity.symbol", symbolTitle);
        intent.putExtra("atws.activity.shortSymbol", TextFormatter.getShortSymbol(SecurityType.fromCode(secType), contract.getSymbol(), contract.localSymbol()));
        intent.putExtra("atws.activity.exchange", contractDetailsData.getRecord().exchange());
        intent.putExtra("atws.activity.ext_pos_holder", contractDetailsData.getRecord().extPosHolder());
    }

    /**
     * resultOk is stored in returnToParent and chooses RESULT_OK or RESULT_CANCELED. When it is
     * false, a conid-exchange is looked for and a one-shot launch runnable is handed to the
     * subscription's showSearchDialog. This activity finishes at the end unless
     * collapseStackOnDone is set.
     */
    public final void finishWithResult(final Intent intent, final RedirectTarget target, boolean resultOk) {
        returnToParent = resultOk;

        if (extraBundle != null) {
            // The caller's extra bundle is passed back unchanged with the result.
            intent.putExtra("atws.activity.intent.query_contract_extra_bundle", extraBundle);
        }
        setResult(resultOk ? RESULT_OK : RESULT_CANCELED, intent);

        if (!returnToParent) {
            String conidEx = intent.getStringExtra("atws.activity.conidExchange");
            if (StringUtils.isEmpty(conidEx)) {
                // no conidEx in the result: take it from the web app arguments, if any
                final WebAppContext wad = WebAppArgsReader.fromBundle(intent.getExtras());
                if (wad != null) {
                    // A non-null conid is taken over the conid-exchange. The conid-exchange is
                    // used only when the conid is missing or empty.
                    if (wad.getConid() != null) {
                        conidEx = wad.getConid();
                    }
                    if (StringUtils.isEmpty(conidEx)) {
                        conidEx = wad.getConidExchange();
                    }
                }
            }

            if (StringUtils.isNotEmpty(conidEx)) {
                final String conidExFinal = conidEx;
                final Runnable returnResultRunnable = new Runnable() {
                    // Guarantees the redirect starts at most once, even if the runnable is invoked
                    // again.
                    private boolean done;

                    @Override
                    public void run() {
                        if (!done) {
                            done = true;
                            final ContractDetailsData contractDetailsData = intent.getParcelableExtra("atws.contractdetails.data");
                            final boolean isEventContractDetailsRedirect = contractDetailsData != null && contractDetailsData.getRecord().isEventContract() && FeaturesHelper.getInstance().inAppEventContracts();
                            // A null target opens the contract class. An in-app event contract
                            // going to DEFAULT or CONTRACT_DETAILS also opens the contract class,
                            // with the event flag. Any other target opens its own redirect class.
                            // A search for an order (its side B or S) opens the order ticket.
                            final OrderSide side = OrderSide.fromCode(orderSide);
                            // For example, order side S always gives the order activity. With no
                            // order side, target BOOK_TRADER on a non-event contract gives
                            // BookTraderActivity through redirectClass.
                            final Class<?> target1 = side == OrderSide.BUY || side == OrderSide.SELL ? ServiceLocator.getPageIntentFactory().getOrderActivityClass() : target != null
                                    ? isEventContractDetailsRedirect && (target == RedirectTarget.DEFAULT || target == RedirectTarget.CONTRACT_DETAILS)
                                    ? ServiceLocator.getInstance().getContractClass(isEventContractDetailsRedirect)
                                    : redirectClass(target) : ServiceLocator.getInstance().getContractClass(isEventContractDetailsRedirect);
                            intent.setClass(BaseQueryContractActivity.this, target1);
                            // Extras named by the target are copied from this screen's own launch
                            // intent, so values passed into the search reach the next screen. Keys
                            // that are absent are skipped.
                            List<String> keys = target != null ? target.intentExtrasKeys() : null;
                            if (keys != null) {
                                Intent myIntent = getIntent();
                                if (myIntent != null) {
                                    for (String key : keys) {
                                        if (myIntent.hasExtra(key)) {
                                            intent.putExtra(key, myIntent.getSerializableExtra(key));
                                        }
                                    }
                                }
                            }
                            startContractActivity(intent);
                        }
                    }
                };
                final String securityType = intent.getStringExtra("atws.activity.secType");
                // Collapses the navigation stack to its root and shows the dialog from the launch
                // callback, not from this screen directly.
                if (collapseStackOnDone) {
                    CollapseController.getInstance().collapseToNavigationRoot(this, new NavLaunchCallback() {
                        @Override
                        public void launch(Activity parent, boolean canAnimate) {
                            getSubscription().showSearchDialog(BaseQueryContractActivity.this, conidExFinal, securityType, returnResultRunnable);
                        }

                        @Override
                        public boolean canLaunch(Activity parent) {
                            return false;
                        }
                    });
                } else {
                    getSubscription().showSearchDialog(this, conidExFinal, securityType, returnResultRunnable);
                }
            } else {
                // With no conid anywhere nothing is launched. The screen still finishes below
                // unless collapseStackOnDone is set.
                getLogger().error("BaseQueryContractActivity.finishExit can't open Contract details. ConidEx is null");
            }
        }
        // When the stack is collapsed, this activity is not finished here.
        if (!collapseStackOnDone) {
            finish();
        }
    }

    /** The screen a redirect target opens with the picked contract. */
    public static Class<?> redirectClass(RedirectTarget target) {
        // The caller passes a non-null target. DEFAULT, CONTRACT_DETAILS and any other target not
        // listed open the contract details screen.
        switch (target) {
            case BOOK_TRADER:
                return BookTraderActivity.class;
            case TAX_OPTIMIZER:
                return TaxOptimizerWebAppActivity.class;
            case OPTIONS:
                return ServiceLocator.getOptionsPageFactory().getOptionsPageClass();
            default:
                return ServiceLocator.getInstance().getContractDetailsActivityClass();
        }
    }

    public boolean isReturnToParent() {
        return returnToParent;
    }

    /**
     * Packs the contract, its extras, the order side and any mirror data into a new intent, marks
     * the record's source as "search", then dispatches on the redirect target.
     */
    public final void finishWithContract(ContractDetailsData contractDetailsData, RedirectTarget someRedirectTarget) {
        Intent intent = new Intent();
        intent.putExtra("atws.contractdetails.data", contractDetailsData);
        contractDetailsData.getRecord().setSource("search");
        putContractExtras(intent, contractDetailsData);
        if (orderSide != null) {
            intent.putExtra("atws.act.contractdetails.orderSide", orderSide);
        }
        if (StringUtils.isNotEmpty(mirrorData)) {
            intent.putExtra("atws.form.selectcontract.mirror_data", mirrorData);
        }
        if (someRedirectTarget == RedirectTarget.TAX_OPTIMIZER) {
            // The tax optimizer gets an intent of its own, so the extras packed above are not
            // sent.
            final Intent taxOptimizerIntent = createTaxOptimizerIntent(contractDetailsData);
            finishWithResult(taxOptimizerIntent, someRedirectTarget, returnToParent);
        } else if (someRedirectTarget == RedirectTarget.OPTIONS && getIntent().getIntExtra("atws.intent.option.wizard.mode", -1) == OptionsWizardMode.REPLACE_OPTION_CHAIN.getId()) {
            // In replace-option-chain wizard mode the wizard opens directly and the screen
            // finishes without setting a result.
            OptionsUtils.openWizard(contractDetailsData.getRecord(), null, this, getLogger());
            finish();
        } else if (someRedirectTarget == RedirectTarget.OPTIONS) {
            // With no primary exchange the record is asked for it first (LISTING_EXCHANGE), and
            // its answer redirects again; the activity stays open meanwhile.
            final String primaryExch = contractDetailsData.getRecord().primaryExchange();
            if (primaryExch == null) {
                getSubscription().m_selectFirstContractRedirect.setRecord(contractDetailsData, someRedirectTarget);
                requestContractData(contractDetailsData.getRecord().getConidEx(), new int[]{columns.ColumnIds.LISTING_EXCHANGE});
            } else {
                // The options page is used when options are enabled or the options dialog is
                // disabled. Otherwise only the dialog is shown and the screen stays open.
                if (ControlRegistry.getInstance().allowedFeatures().optionsEnabled() || !ControlRegistry.getInstance().allowedFeatures().optionsDialogEnabled()) {
                    intent.putExtras(ServiceLocator.getOptionsPageFactory().buildExtras(this, contractDetailsData, primaryExch));
                    finishWithResult(intent, someRedirectTarget, returnToParent);
                } else {
                    FragmentDialogs.show(getSupportFragmentManager());
                }
            }
        } else if (someRedirectTarget == RedirectTarget.BOOK_TRADER) {
            // Book trader selection is handed to the subscription with the prepared intent; this
            // screen is not finished here.
            getSubscription().selectContractWithIntent(intent, contractDetailsData);
        } else if (supportsCustomRedirect(someRedirectTarget)) {
            // Subclasses that accept the target take over the prepared intent.
            onCustomRedirect(intent, contractDetailsData, someRedirectTarget);
        } else {
            finishWithResult(intent, someRedirectTarget, returnToParent);
        }
    }

    /**
     * Hook for subclasses; while it returns false, onCustomRedirect is never reached.
     */
    public boolean supportsCustomRedirect(RedirectTarget redirectTarget) {
        return false;
    }

    public void onCustomRedirect(Intent intent, ContractDetailsData contractDetailsData, RedirectTarget someRedirectTarget) {
    }

    public final Intent createTaxOptimizerIntent(ContractDetailsData contractDetailsData) {
        // The conid comes from the conid-exchange info. The description includes the primary
        // exchange, and the other format arguments are left null.
        final int conid = contractDetailsData.getConidExInfo().getConid();
        final Contract p = contractDetailsData.getContractInfo();
        final String secType = contractDetailsData.getRecord().secType();
        final String description = Contract.format(contractDetailsData.getSecType(), p.getSymbol(), null, p.getExpiry(), p.getStrike(), p.getRight(), contractDetailsData.getRecord().primaryExchange(), null);
        return TaxOptimizerWebAppActivity.createIntent(this, conid, description, secType, null, null);
    }

    @Override
    public void onNewIntentGuarded(Intent intent) {
        readIntentExtras(intent);
        setScreenState(ScreenState.RECENT_SEARCH);
        if (contractQuery != null) {
            getSearchEditText().setText(contractQuery);
            runQuery();
        } else {
            getSearchEditText().setText("");
        }
    }

    public boolean hasRedirectTarget() {
        return !RedirectTarget.Companion.isNull(redirectTarget);
    }

    public String getScreenTitle() {
        // The title extra wins, then the redirect target's title. The result is null when neither
        // is set.
        return title != null ? title : (redirectTarget != null ? redirectTarget.title() : null);
    }

    public boolean shouldShowToolbar() {
        return true;
    }

    /** A new subscription for the search, under this screen's key (the impact search sets it up further). */
    public QueryContractSubscription createSubscription() {
        return new QueryContractSubscription(createSubscriptionKey());
    }

    /** The search's subscription: the one kept under this screen's key, else a new one registered there. */
    @Override
    public QueryContractSubscription getSubscription() {
        // Any kept subscription that is not a QueryContractSubscription, including none, is
        // replaced by a new registered one.
        BaseSubscription subscription = getSubscription2();
        if (!(subscription instanceof QueryContractSubscription)) {
            subscription = createSubscription();
            SubscriptionManager.addSubscription(subscription);
        }
        return (QueryContractSubscription) subscription;
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        // When a launched screen comes back cancelled, except for NO_SEARCH_RESTORE, a pending
        // result is delivered first. Otherwise the last search is repeated, but only if the screen
        // was showing query or type-ahead results.
        if (requestCode != RequestCodes.NO_SEARCH_RESTORE && resultCode == RESULT_CANCELED) {
            QueryContractSubscription subscription = getSubscription();
            if (subscription.hasPendingResult()) {
                subscription.deliverPendingResult(this);
            } else if (screenState != ScreenState.RECENT_SEARCH && screenState != ScreenState.UNSPECIFIED) {
                subscription.repeatSearch();
            }
        }
        super.onActivityResultGuarded(requestCode, resultCode, data);
    }

    public void setScreenState(ScreenState screenState) {
        // The subclass is told before the field changes, so getScreenState still returns the old
        // state inside onScreenStateChanged.
        onScreenStateChanged(screenState);
        this.screenState = screenState;
    }

    public void startContractActivity(Intent intent) {
        // Uses CONTRACT_REDIRECT so the cancelled return is handled by onActivityResultGuarded.
        startActivityForResult(intent, RequestCodes.CONTRACT_REDIRECT);
    }

    public void readIntentExtras(Intent intent) {
        Bundle bundle = intent.getExtras();
        // The three filters are reset even when there are no extras. The other fields keep their
        // earlier values when the bundle is null.
        secTypeFilter = null;
        secTypeFilterSecondary = null;
        companySearchSecTypes = null;
        if (bundle != null) {
            companySearchSecTypes = bundle.getString("atws.form.selectcontract.companySearchSecTypes");
            returnToParent = bundle.getBoolean("atws.form.selectcontract.returnToParent");
            contractQuery = bundle.getString("atws.form.selectcontract.contractQuery");
            collapseStackOnDone = bundle.getBoolean("atws.intent.collapse.stack.on.done", false);
            redirectTarget = RedirectTarget.Companion.fromKey(bundle.getString("atws.selectcontract.redirect_target"));
            orderSide = bundle.getChar("atws.act.contractdetails.orderSide");
            secTypeFilter = bundle.getStringArray("atws.form.selectcontract.secTypeFilter");
            secTypeFilterSecondary = bundle.getStringArray("atws.form.selectcontract.secTypeFilterSecondary");
            mirrorData = bundle.getString("atws.form.selectcontract.mirror_data");
            fundFamilyConidEx = bundle.getString("atws.form.selectcontract.fund_family_conidex");
            title = bundle.getString("atws.selectcontract.title");
            extraBundle = bundle.getBundle("atws.activity.intent.query_contract_extra_bundle");
        }
    }

    abstract public void onScreenStateChanged(ScreenState screenState);

    abstract public void onSearchTextChanged(Editable s);

    abstract public void onSearchTypeChanged(SearchType searchType);

    public View.OnClickListener createSearchClickListener() {
        return (v) -> onSearchClick(v);
    }

    /**
     * Only the space character counts as blank: "   " gives false, while "\t" and " a" give true.
     */
    public final boolean hasNonBlankText(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ') {
                return true;
            }
        }
        return false;
    }

    /**
     * Default does nothing; subclasses display query results here.
     */
    public void onQueryResults(List<ContractGroup> contracts, String contractSearchString, int additionalMsgId) {

    }

    public final List<ContractGroup> filterContracts(List<ContractGroup> results) {
        return filterContractsBySecType(results, secTypeFilter, secTypeFilterSecondary);
    }

    /**
     * Removes, rather than keeps, the matching sec defs: a sec def stays only if its sec type is
     * not in secTypeIds and its market rule matches no secondary entry. With null or empty
     * secTypeIds the list is returned as given, even if secondary entries are set. For example, a
     * group with STK and OPT filtered by {"OPT"} comes back with STK only.
     */
    public final List<ContractGroup> filterContractsBySecType(List<ContractGroup> contracts, String[] secTypeIds, String[] secTypeIdsSecondary) {
        if (contracts == null || secTypeIds == null || secTypeIds.length == 0) {
            return contracts;
        }

        List<ContractGroup> filteredContracts = new ArrayList<ContractGroup>();
        for (ContractGroup cg : contracts) {
            boolean matches;
            List<Contract> secDefs = new ArrayList<Contract>();
            for (Contract sec : cg.getSecDefs()) {
                matches = false;
                for (String filterSecType : secTypeIds) {
                    if (filterSecType.equals(sec.getSecType())) {
                        matches = true;
                        break;
                    }
                }
                if (secTypeIdsSecondary != null) {
                    for (String filterMarketRule : secTypeIdsSecondary) {
                        if (filterMarketRule.equals(sec.getMarketRule()) ||
                                (filterMarketRule.equals(MarketRule.defaultRule.toString()) && !MarketRule.futureRule.toString().equals(sec.getMarketRule()))) {
                            matches = true;
                            break;
                        }
                    }
                }

                if (!matches) {
                    secDefs.add(sec);
                }
            }
            // Groups left with no sec defs are dropped. A kept group is a new ContractGroup built
            // from cg and given only the surviving list; setSecDefs is never called on cg.
            if (!secDefs.isEmpty()) {
                ContractGroup clone = new ContractGroup(cg);
                clone.setSecDefs(secDefs);
                filteredContracts.add(clone);
            }
        }

        return filteredContracts;
    }

    public void showSearchResults(final List<ContractGroup> contracts, List<ContractGroup> typeAheadResults, final String requestString, int minimalAcceptableMatch, SearchType searchType, List<String> companyNames, Map<String, String> companyIconHrefs) {
        // While showing recent searches, incoming results are ignored. The state is set again so
        // the subclass is re-notified, and the recent-search hook runs.
        if (screenState == ScreenState.RECENT_SEARCH) {
            setScreenState(screenState);
            onRecentSearchShown();
        } else if (SearchType.TYPE_AHEAD.equals(searchType)) {
            setScreenState(ScreenState.TYPE_AHEAD_SEARCH);
            showTypeAheadResults(typeAheadResults, companyNames, companyIconHrefs);
        } else {
            setScreenState(ScreenState.QUERY_RESULT);
            onQueryResults(contracts, requestString, minimalAcceptableMatch);
        }
    }

    public void onRecentSearchShown() {
    }

    abstract public void showTypeAheadResults(List<ContractGroup> typeAheadResults, List<String> companyNames, Map<String, String> companyIconHrefs);

    abstract public void clearResults();

    /**
     * The task reference is kept after cancel. Cancelling a task that has already run is harmless.
     */
    public final void cancelTypeAheadTask() {
        if (typeAheadTask != null) {
            typeAheadTask.cancel();
        }
    }

    /**
     * Keeps only letters and digits, each followed by \s* so the pattern matches across spaces,
     * and lowercases the result; for example "A-1" becomes "a\s*1\s*". It returns null for a null
     * query or when compilation fails and is logged. An empty or symbol-only query gives an empty
     * pattern.
     */
    public final Pattern buildSearchPattern(String query) {
        String s = query;
        if (s != null) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (Character.isDigit(c) || Character.isAlphabetic(c)) {
                    b.append(c);
                    b.append("\\s*");
                }
            }
            try {
                return Pattern.compile(b.toString().toLowerCase().replaceAll("[\\<\\(\\[\\^\\-\\=\\$\\!\\|\\]\\}\\)\\?\\+\\.\\>]", "\\\\$0").replaceAll("\\*\\*", "*"));
            } catch (Exception e) {
                getLogger().exception(e);
            }
        }
        return null;
    }

    public abstract String getSearchKey();

    public boolean hasRecentSearches() {
        // Builds a search provider for this screen's key and reports whether it holds at least one
        // stored result.
        return SearchProvider.INSTANCE.create(TwsApp.getInstance().getApplicationContext(), getSearchKey()).getResults().size() > 0;
    }

    public void setSuppressTextChange(boolean suppressTextChange) {
        this.suppressTextChange = suppressTextChange;
    }

    public ScreenState getScreenState() {
        return screenState;
    }

}
