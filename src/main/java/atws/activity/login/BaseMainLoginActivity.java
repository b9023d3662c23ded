/*
 * Adds the full startup path to the login screen. onCreateContent handles a shutdown request, the
 * battery optimisation dialog and handleStartup, which forwards a start intent, starts recovery or
 * tries auto-login. Auto-login answers, login results and read tokens arrive as callbacks and are
 * re-posted through BaseTwsPlatform.post before they set m_loginCompleted or start a token login.
 * login(tokens) throttles form logins by time and subscription state, while a non-empty token list
 * goes straight to readTokensAndLogin. A no-auth flag from the start intent, kept across
 * recreation, lets one token login after a logout be skipped, and the menu sheet switches the
 * helper between live and paper login.
 */
package atws.activity.login;

import app.attrs.AppContext;
import app.attrs.LoginSubscription;
import app.attrs.TwsPlatform;

import login.LoginActLogic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.activity.base.ContextProvider;
import atws.activity.base.DropDownHolder;
import atws.activity.lorvavia.LorvaViaFragmentController;
import atws.activity.image.WelcomeActivity;
import atws.app.TwsApp;
import atws.shared.activity.configmenu.ConfigMenuController;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.app.AppStartupParamsMgr;
import atws.shared.app.AutoLogoutMgr;
import atws.shared.app.BaseClient;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.StartupManager;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.tooltip.Tooltip;
import atws.shared.util.RequestCodes;
import atws.shared.util.BaseUIUtil;
import atws.shared.web.WebAppContext;
import atws.util.AppUiUtil;
import atws.util.ActivityLogger;
import atws.util.LoginType;

import com.connection.auth2.LoadedTokenDataList;

import account.Account;
import common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceStrings;
import push.PushUtils;
import session.LoginSession;
import startup.StartupActivity2;
import tasks.LoginTask;
import utils.Logger;

/**
 * Additional login functions for the full login activity only
 */
public abstract class BaseMainLoginActivity extends BaseLoginActivity implements ContextProvider, ConfigMenuListener {

    /**
     * Time of the last attempt that passed the throttle; 0 means the first attempt passes the time
     * check.
     */
    public long m_lastLoginAttempTime = 0L;
    /**
     * Set to true after a successful auto-login or login result, or right after a token login is
     * started; nothing in this class resets it.
     */
    public boolean m_loginCompleted = false;
    /**
     * Null until it is first read from the start intent's no_auth extra; true means the next token
     * login is skipped once, after which it becomes false.
     */
    public Boolean m_noAuthFlag;
    public View m_menuButtonView;
    public TextView m_subtitleView;

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        // A shutdown extra ends creation before super.onCreateContent, so no login views or helper
        // are built on that path.
        final Intent intent = getIntent();
        // App shutdown requested
        if (intent != null && intent.hasExtra("atws.app.shutdown")) {
            final StartupManager startupManager = StartupManager.getInstance();
            if (startupManager != null) {
                // If a startup manager exists, clearing the tokens waits for its shutdown hook
                // instead of running at once.
                startupManager.runOnShutdown(() -> shutdownApp());
            } else {
                shutdownApp();
            }
            finish();
            // After finishing, the platform destroys the app, and the return skips the rest of
            // creation.
            TwsPlatform.requireInstance().destroyApp(true, true, false);
            return;
        }
        super.onCreateContent(savedInstanceState);

        // The login type and the auto logout manager are started on every normal creation,
        // restores included.
        LoginType.init();
        AutoLogoutMgr.start();
        if (savedInstanceState == null) {
            Logger.log("IBPush-Request-Ignore-Battery-Optimization:" + PushUtils.getBatteryOptimizationStatus(this), true);
        }
        // Do not show the request for disabling Battery Optimisation if the activity is restoring.
        if (savedInstanceState == null && PushUtils.shouldRequestBatteryExemption(this, false)) {
            // On this branch savedInstanceState is null; it is stored in the helper so
            // onActivityResultGuarded can pass it to handleStartup once the key app opened by
            // dialog 140 returns.
            loginHelper.setSavedState(savedInstanceState);
            showDialog(140);
        } else {
            handleStartup(savedInstanceState);
        }

        // The menu button and its subtitle are looked up after startup has begun; setTitleText
        // later shows or hides them.
        m_menuButtonView = findViewById(R.id.login_menu_sheet);
        m_menuButtonView.setOnClickListener(this::showMenuSheet);
        m_subtitleView = m_menuButtonView.findViewById(R.id.login_menu_subtitle);

        // The coordinator gets the saved state here, its listener in onResumeLogic and the pause
        // in onPause.
        login.LoginCoordinator.instance().onCreate(savedInstanceState);
    }

    /** The key app that dialog 140 opened is closed: the startup that the dialog held back goes on. */
    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        super.onActivityResultGuarded(requestCode, resultCode, data);
        if (requestCode == RequestCodes.KEY_APP) {
            handleStartup(loginHelper.getSavedState());
        }
    }

    @Override public LoginType getLoginType() {
        return LoginType.DEFAULT;
    }

    public void onLoginPrepared() {}

    @Override
    public ActivityLogger getLogger2() {
        return new ActivityLogger(getClass());
    }

    public abstract TwsBottomSheetDialogFragment createBottomSheet();

    public void handleStartup(Bundle savedInstanceState) {
        onLoginPrepared();

        // Records whether something other than login has taken over startup.
        boolean startupIntentProcessed = false;
        // Only a fresh creation registers this activity as current and forwards the start intent
        // stored in the launch intent; a restore skips both.
        if (savedInstanceState == null) {
            // Set current LoginActivity instance
            AppContext.getInstance().setCurrentActivity(this);
            final Intent startIntent = getIntent().getParcelableExtra("atws.activity.login.startIntent");
            if (startIntent != null) {
                // Set classloader for the intent extras
                startIntent.setExtrasClassLoader(WebAppContext.class.getClassLoader());
                // The extras class loader set just before is the one that loaded WebAppContext, so
                // parcelables in the forwarded intent's extras can be read.
                startActivity(startIntent);
                startupIntentProcessed = true;
            }
        }

        // The compound OR always runs the recovery check, even when a start intent has already
        // been launched.
        startupIntentProcessed |= LorvaViaFragmentController.startRecoveryIfNeeded(this);
        if (!startupIntentProcessed) {
            proceedLogin(savedInstanceState);
        }
    }

    public void proceedLogin(Bundle savedInstanceState) {
        tryAutoLogin(savedInstanceState);
        // m_loginCompleted is changed only by posted callbacks, so here it reflects only results
        // already delivered.
        if (!isLoginCompleted()) {
            loginHelper.checkSoftKbAlertDialog();
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // For config menu dialog 82, three labeled items, each paired with a boolean from the
        // helper, are set before the dialog is shown.
        if (id == 82 && dialog instanceof ConfigMenuController) {
            final List<Pair<String, Boolean>> configMenuItems = new ArrayList<>(3);
            configMenuItems.add(new Pair<>(ResourceStrings.getString(R.string.MAIN_PAGE_LOGIN), loginHelper.isPaperLoginShown()));
            configMenuItems.add(new Pair<>(ResourceStrings.getString(R.string.PAPER_LOGIN), loginHelper.isRegularLoginShown()));
            configMenuItems.add(new Pair<>(ResourceStrings.getString(R.string.PAPER_LOGIN_FAQ), loginHelper.isPaperLoginEnabledForTest()));
            ((DropDownHolder) dialog).setItems(configMenuItems);
        }
        super.onPrepareDialog(id, dialog, args);
    }

    public void startLoginFlow() {
        // Unlike tryAutoLogin, this passes no saved state and no intent, and a false result leads
        // to checkLogoutWithKeepTokens.
        LoginActLogic.tryAutoLogin(null, AppContext.getInstance().getLoginSubscription().isReadyForLogin(), null, loggedIn -> handleFinishLoginResult(loggedIn));
    }

    public void tryAutoLogin(final Bundle savedInstanceState) {
        final Intent startActivityIntent = getIntent();
        final AppStartupParamsMgr.StartupMode mode = AppStartupParamsMgr.getStartupMode();
        // A null startup mode allows auto-login; a mode can forbid it, and then no callback is
        // scheduled.
        if (mode == null || mode.autoLoginAllowed()) {
            LoginActLogic.tryAutoLogin(savedInstanceState, AppContext.getInstance().getLoginSubscription().isReadyForLogin(), startActivityIntent, loggedIn -> handleAutoLoginCallback(startActivityIntent, savedInstanceState, loggedIn));
        }
    }

    @Override
    public boolean isSessionRequired() {
        return false;
    }

    public final boolean isLoginCompleted() {
        return m_loginCompleted;
    }

    /**
     * For example, an attempt 400 ms after the last passing one gives 400 < 1000 and is ignored;
     * one after 1500 ms passes unless the subscription reports a login in progress.
     */
    public boolean isLoginTooFrequent() {
        // Ignore if another login was made recently, or the session state is busy
        return System.currentTimeMillis() - m_lastLoginAttempTime < 1000L || AppContext.getInstance().getLoginSubscription().isLoginInProgress();
    }

    /**
     * If login is too frequent, or another finishLogin operation is pending, returns that further login is not allowed
     */
    public boolean checkLoginAllowed() {
        // Returns true for a blocked attempt, so callers negate the result.
        if (isLoginTooFrequent()) {
            Logger.info("Too frequent attempt to login. Ignoring.");
            return true;
        }
        // The timestamp is updated only after the time check passes, so ignored taps do not extend
        // the 1000 ms window.
        m_lastLoginAttempTime = System.currentTimeMillis();

        if (!AppContext.getInstance().getLoginSubscription().isReadyForLogin()) {
            Logger.info("Finish login in progress. Ignoring.");
            return true;
        }

        return false;
    }

    public final void shutdownApp() {
        // Clears the client's session tokens.
        BaseClient.getInstance().getSessionTokens().clear();
    }

    @Override
    public void login(LoadedTokenDataList tokens) {
        // A token list that isEmptyMap does not count as empty bypasses the throttle; otherwise
        // the form login runs only when checkLoginAllowed reports no block.
        if (!checkLoginAllowed() || !StringUtils.isEmptyMap(tokens)) {
            readTokensAndLogin(tokens);
        }
    }

    public void checkLogoutWithKeepTokens() {
        final AppContext appCtx = AppContext.getInstance();
        LoginSubscription lsub = appCtx.getLoginSubscription();
        // Nothing happens unless the subscription reports a login in progress.
        if (lsub.isLoginInProgress()) {
            final Intent intent = getIntent();
            final Intent startIntent = (intent != null) ? intent.getParcelableExtra("atws.activity.login.startIntent") : null;
            // The intent is read once; a value restored in onRestoreState takes precedence over
            // the intent.
            if (m_noAuthFlag == null) {
                m_noAuthFlag = (startIntent != null) && startIntent.getBooleanExtra("atws.activity.login.no_auth", false);
            }
            Logger.log(String.format("BaseMainLoginActivity.checkLogoutWithKeepTokens:%s",
                    m_noAuthFlag ? "do NOT login" : "login with available tokens"), true);
            // For example, with no_auth true the first call skips loading tokens and resets the
            // flag, so the next call loads them.
            if (m_noAuthFlag) {
                m_noAuthFlag = false;
            } else {
                loadTokensForLogin();
            }
        }
    }

    public void clearPendingUsername() {
        // Same reset as in onResumeLogic, run here when the account changes.
        final LoginSubscription lsub = AppContext.getInstance().getLoginSubscription();
        if (lsub.isAuthFlagSet()) {
            getPasswordField().setText("");
            restoreSavedUsername();
            lsub.setAuthPending(false);
        }
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
        // The flag is stored under the start intent key and only when it has been set, so a
        // consumed false value survives recreation instead of being read again from the intent.
        if (savedState.containsKey("atws.activity.login.startIntent")) {
            m_noAuthFlag = savedState.getBoolean("atws.activity.login.startIntent");
        }
    }

    @Override
    public void onSaveCustomState(Bundle outState) {
        super.onSaveCustomState(outState);
        if (m_noAuthFlag != null) {
            outState.putBoolean("atws.activity.login.startIntent", m_noAuthFlag);
        }
    }

    public void loadTokensForLogin() {
        // Tokens are read asynchronously, and the result is re-posted by postLoadedTokens before
        // processLoadedTokens acts on it.
        AppContext.getInstance().readTokens(tokens -> postLoadedTokens(tokens));
    }

    public void onAccountChanged(Account oldAccount) {
        clearPendingUsername();
    }

    public final void readTokensAndLogin(LoadedTokenDataList tokens) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("loginPressed");
        }
        // Tokens reach the LoginTask as given, null for a form login; only a session that isFailed
        // does not reject is reported to the subscription, and failed sessions are not reported
        // here.
        startLoginTask(new LoginTask(tokens, this) {
            @Override
            public void onSession(final LoginSession session) {
                if (!LoginSession.isFailed(session)) {
                    AppContext.getInstance().getLoginSubscription().onLoginSuccess(session);
                }
            }
        });
    }

    @Override public boolean isAllowedToCreate(boolean restore) {
        if (BaseUIUtil.isShuttingDown) {
            Logger.warn("not allowed to create - s_simulateCollapseAll on " + this);
        }
        // Creation is refused outside the TWS app and while BaseUIUtil reports shutting down; the
        // warning is logged only in the second case.
        return TwsApp.isTwsApp() && !BaseUIUtil.isShuttingDown;
    }

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();

        // While resumed, the coordinator's messages reach setTitleText.
        login.LoginCoordinator.instance().setListener(this::setTitleText);
    }

    public boolean isSetupNavigationNeeded() {
        final AppStartupParamsMgr.StartupMode mode = AppStartupParamsMgr.getStartupMode();
        // Returns true when it has started other navigation, which can happen only with a startup
        // mode and no logged-in session.
        if (mode != null && !AppContext.getInstance().isLoggedIn()) {
            switch (mode.loginMode()) {
                case NO_LOGIN_REQUIRED_DROP_TO_WELCOME:
                    StartupActivity2.finishToWelcome(this);
                    return true;
                case NO_LOGIN_REQUIRED:
                    mode.proceedInMode(this);
                    return true;
                default:
                    if (mode.restartLoginActivity()) {
                        final String modeName = getIntent().getStringExtra("atws.startup-mode.name");
                        // The login activity is restarted only when the mode asks for it and the
                        // launch intent's mode name differs from the current mode's name.
                        if (!StringUtils.areEqual(modeName, mode.name())) {
                            StartupActivity2.startLogin(this, true);
                            return true;
                        }
                    }
                    break;
            }
        }
        return false;
    }

    public void setupNavigation(int titleId) {
        TwsToolbar twsTitleBar = findViewById(titleId);
        View navigationView = twsTitleBar.getNavigationView();
        if (navigationView != null) {
            // Without signup the navigation view is hidden; with signup it acts as the back
            // button.
            if (WelcomeActivity.isSignupAvailable()) {
                navigationView.setOnClickListener(this::onNavigationClicked);
            } else {
                navigationView.setVisibility(View.GONE);
            }
        }
    }

    public final void onNavigationClicked(View view) {
        this.onBackPressed();
    }

    public final void handleAutoLoginCallback(final Intent intent, final Bundle savedInstanceState, final Boolean result) {
        // The result is re-posted, so onAutoLoginResult runs through BaseTwsPlatform.post rather
        // than inside the callback.
        BaseTwsPlatform.post(() -> onAutoLoginResult(result, intent, savedInstanceState));
    }

    public final void onAutoLoginResult(Boolean result, final Intent intent, final Bundle savedInstanceState) {
        if (result) {
            m_loginCompleted = true;
        } else {
            final Bundle savedBundle = intent.getExtras();
            final AppContext appCtx = AppContext.getInstance();
            final LoginSubscription loginSubscription = appCtx.getLoginSubscription();
            if (loginSubscription.isReadyForLogin()) {
                // After a failed auto-login, tokens are loaded only when login is ready, the
                // activity was freshly created and the launch extras hold the atws.form.login.ro
                // key.
                if (savedInstanceState == null && savedBundle != null && savedBundle.containsKey("atws.form.login.ro")) {
                    loadTokensForLogin();
                }
            }
        }
    }

    @Override
    public boolean shouldProceedOnResume() {
        return false;
    }

    public final void handleFinishLoginResult(Boolean result) {
        BaseTwsPlatform.post(() -> handleLoginResult(result));
    }

    public final void handleLoginResult(Boolean result) {
        if (result) {
            m_loginCompleted = true;
        } else {
            // A false result falls back to the no-auth check, which may start a token login.
            checkLogoutWithKeepTokens();
        }
    }

    public final void postLoadedTokens(LoadedTokenDataList result) {
        BaseTwsPlatform.post(() -> onTokensLoaded(result));
    }

    public final void onTokensLoaded(LoadedTokenDataList result) {
        processLoadedTokens(result);
    }

    public final void setTitleText(String msg) {
        // The menu button is shown only while the coordinator supplies a non-empty message.
        BaseUIUtil.setVisibleOrGone(m_menuButtonView, StringUtils.isNotEmpty(msg));
        if (m_subtitleView != null) {
            m_subtitleView.setText(msg);
        }
    }

    public final void processLoadedTokens(LoadedTokenDataList result) {
        // An empty list leaves m_loginCompleted unchanged; a non-empty one goes through login,
        // which skips the throttle for tokens, and completion is marked right away without waiting
        // for the session.
        if (!result.isEmpty()) {
            login(result);
            m_loginCompleted = true;
        }
    }

    @Override
    public List getPageConfigs() {
        // Each entry's action calls the helper: live and paper turn paper trading off or on, and
        // the FAQ entry opens the paper trading info.
        List<PageConfigContext> pages = new ArrayList<>();
        pages.add(
                new PageConfigContext(ResourceStrings.getString(R.string.MAIN_PAGE_LOGIN), PageConfigContext.PageConfigType.ACTION, this::selectLiveLogin, null, "LIVE_LOGIN")
        );
        pages.add(
                new PageConfigContext(ResourceStrings.getString(R.string.PAPER_LOGIN), PageConfigContext.PageConfigType.ACTION, this::selectPaperLogin, null, "PAPER_LOGIN")
        );
        pages.add(
                new PageConfigContext(ResourceStrings.getString(R.string.PAPER_LOGIN_FAQ), PageConfigContext.PageConfigType.ACTION, this::showPaperLoginFaq, null, "PAPER_LOGIN_FAQ")
        );
        return pages;
    }

    private void showMenuSheet(View view) {
        TwsBottomSheetDialogFragment sheetFragment = createBottomSheet();
        // The subclass creates a new sheet on each click.
        sheetFragment.show(getSupportFragmentManager(), "");
    }

    public final void selectLiveLogin() {
        loginHelper.setPaperTrading(false);
    }

    public final void selectPaperLogin() {
        loginHelper.setPaperTrading(true);
    }

    public final void showPaperLoginFaq() {
        loginHelper.openPaperTradingInfo();
    }

    public void setTooltip(Tooltip tooltip) {
        if (loginHelper != null) {
            loginHelper.showTooltip(tooltip);
        }
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    public Tooltip createTooltip(Runnable navDispatcher) {
        // Null until the helper exists.
        return loginHelper != null ? loginHelper.createPaperLiveTooltip(navDispatcher) : null;
    }

    @Override
    public boolean isBackAllowed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // When the startup parameters ask to exit on back, the app exits; otherwise a persistent
        // setting is cleared and the welcome screen is started.
        if (AppStartupParamsMgr.shouldExitOnBack()) {
            finish();
            TwsPlatform.requireInstance().exit(true);
        } else {
            PersistentSettings.instance.setRtaoWelcomeScreen(false);
            StartupActivity2.startWelcome(this, false, false);
        }
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dlg;
        // Id 2 is an info dialog; other ids fall back to the helper and then to the base activity.
        switch (id) {
            case 2:
                dlg = AppUiUtil.createInfoDialog(this);
                break;
            default:
                dlg = super.onCreateDialog(id, args);
        }
        return dlg;
    }

    @Override
    public void onPause() {
        super.onPause();

        login.LoginCoordinator.instance().onPause();
    }
}
