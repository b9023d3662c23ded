package atws.shared.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.navigation.AppState;
import app.notifications.AnalyticsTracker;

import atws.shared.intro.IntroController;

import com.connection.auth2.LoadedToken;
import com.connection.auth2.ConnectionState;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.TokenStorage;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.connect.LoginMode;

import common.TokenCrypto;

import connection.ConnectionAccount;

import control.ControlRegistry;

import credentials.CredentialsCallback;
import credentials.SessionTokens;

import java.util.function.Consumer;
import java.util.function.Supplier;

import login.LoginManager;

import session.LoginSession;

import settings.TstSettings;

import utils.Logger;

/**
 * The program's client: the user's session with the server as the screens see it (logged in,
 * read-only, demo, paper), the tokens of the session, the logins that the login screen starts,
 * and the links that it opens in the browser. One instance, created at start (init).
 */
public class BaseClient implements AppState {
    private static BaseClient s_instance;
    private static volatile ActiveSession s_activeSession;

    private final Context m_context;
    private final ConnectionAccount m_account = new ConnectionAccount();
    private final SessionTokens m_sessionTokens = new SessionTokens();
    private final TstSettings m_platformStatus = new TstSettings();
    private static volatile Supplier<TokenCrypto> s_keyStoreFactory;
    private TokenCrypto m_keyStoreAccessor;
    private final ActivityMonitor m_activityMonitor = new ActivityMonitor();
    private final AppSettings m_appSettings = new AppSettings();
    private final IntroController m_introState;
    private final AnalyticsTracker m_fyiRegistration = new AnalyticsTracker();

    public BaseClient(Context context) {
        m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        m_introState = new IntroController(m_context);
    }

    public static synchronized void init(Context context) {
        if (s_instance == null) {
            s_instance = new BaseClient(context);
        }
    }

    public static BaseClient getInstance() {
        return s_instance;
    }

    public static BaseClient instance() {
        return s_instance;
    }

    /** ControlRegistry starts a fresh login (or a switch to read-write access): no idle check waits. */
    public static void onLoginStarted() {
        BaseClient client = s_instance;
        if (client != null) {
            client.m_activityMonitor.setActive(false);
        }
    }

    /** The login state of the application (LoginSubscription) makes itself known. */
    public static void setActiveSession(ActiveSession session) {
        s_activeSession = session;
    }

    /** The session logs in to a paper account. */
    public static boolean isAccountApproved() {
        LoginSession session = s_instance != null ? s_instance.m_account.getLoginSession() : null;
        return session != null && session.isPaperTrading();
    }

    public static boolean isPaperTradingAccount() {
        return isAccountApproved();
    }

    public static boolean isPaperTradingAccountForSso() {
        return isPaperTradingAccount();
    }

    /** The platform started: the client now works in its context. */
    public void attach(Context context) {
        Logger.log("BaseClient.attach " + context, true);
    }

    @Override
    public ConnectionAccount getAuthListener() {
        return m_account;
    }

    @Override
    public AppSettings getAppSettings() {
        return m_appSettings;
    }

    public ActivityMonitor activityMonitor() {
        return m_activityMonitor;
    }

    /** The notifications (FYI) client of the session (a stand-in: the FYI library is not in the first commit). */
    public AnalyticsTracker getFyiRegistration() {
        return m_fyiRegistration;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return m_fyiRegistration;
    }

    public IntroController getIntroState() {
        return m_introState;
    }

    public SessionTokens getSessionTokens() {
        return m_sessionTokens;
    }

    /** How the device's key store for tokens is made (the app host sets it). */
    public static void setKeyStoreFactory(Supplier<TokenCrypto> factory) {
        s_keyStoreFactory = factory;
    }

    /** The device's key store for tokens; made on first use. */
    public synchronized TokenCrypto getKeyStoreAccessor() {
        if (m_keyStoreAccessor == null && s_keyStoreFactory != null) {
            m_keyStoreAccessor = s_keyStoreFactory.get();
        }
        return m_keyStoreAccessor;
    }

    /** The state of the device confirmation (fingerprint, PIN) of the platform. */
    public TstSettings getPlatformStatus() {
        return m_platformStatus;
    }

    /** Drops the session's tokens of the kind the state names (its key is gone). */
    public void clearTokensForCode(ConnectionState code, boolean includeStored) {
        XYZSessionTokenType type = code.tokenType();
        if (type != null) {
            m_sessionTokens.remove(type);
            if (includeStored && type == XYZSessionTokenType.PERM_TOKEN) {
                TokenStorage.clear();
            }
        }
    }

    /** The permanent token of the session, or null. */
    public LoadedToken getLoadedToken() {
        return m_sessionTokens.permanentToken();
    }

    /** Hands the session's tokens to the callback, off the main thread. */
    public void readTokens(Consumer<LoadedTokenDataList> callback) {
        StartupManager.instance().execute(() -> callback.accept(m_sessionTokens.copy()));
    }

    /**
     * The login screen's login: the user, password and live/paper choice that the callback holds.
     * The callback gets the logged-in session, or onFailure with the server's reason.
     */
    public void login(CredentialsCallback callback) {
        LoginSession session = new LoginSession(callback.getUserName(), callback.getPassword(), callback.getTokens(),
                callback.isPaperTrading());
        m_account.setLoginSession(session);
        ControlRegistry.getInstance().setReadOnlyMode(false);
        LoginManager.getInstance().login(session, callback);
    }

    /** Logs in with the session's user and stored tokens; a logged-in session goes on to the main screen. */
    public void loginWithSession(LoginSession session) {
        m_account.setLoginSession(session);
        LoginManager.getInstance().login(session, new CredentialsCallback() {
            @Override
            public void onSuccess(LoginSession loggedIn) {
                s_activeSession.onLoginSuccess(loggedIn);
            }
        });
    }

    @Override
    public void connectWith(LoginSession session, LoginMode mode) {
        Logger.log("BaseClient.connectWith " + mode, true);
        loginWithSession(session);
    }

    /** A started login that waits for the user's answer (a second factor) is dropped. */
    public void clearPendingRequest() {
        m_account.setLoginSession(null);
    }

    @Override
    public boolean isLoggedIn() {
        return ControlRegistry.getInstance().isLoggedIn();
    }

    @Override
    public boolean isConnected() {
        return ControlRegistry.getInstance().isConnected();
    }

    public boolean isSessionActive() {
        return isLoggedIn() && m_account.getLoginSession() != null;
    }

    @Override
    public boolean isReadOnly() {
        return ControlRegistry.getInstance().isReadOnlyMode();
    }

    /** No live connection: what the screens show stays as it was (frozen) until it comes back. */
    public boolean isFrozen() {
        return !isConnected();
    }

    /** Screens that change the account ask for a read-write session: a read-only one logs in with full access first. */
    public boolean isAuthenticationRequired() {
        return isReadOnly();
    }

    @Override
    public boolean isDemo() {
        return ControlRegistry.isDemoEnvironment();
    }

    @Override
    public boolean isPaidAccount() {
        LoginSession session = m_account.getLoginSession();
        return session != null && session.isPaid() && !isDemo();
    }

    /** Live market data comes with a paid login; demo sessions get none. */
    @Override
    public boolean isMarketDataEnabled() {
        return isLoggedIn() && !isDemo();
    }

    /**
     * The user confirms logins by SMS (the server's "smsSecondFactor" feature for the session):
     * the screens offer to move to the authenticator app instead.
     */
    public boolean shouldShowSmsToLorvaViaPrompt() {
        return isLoggedIn() && ControlRegistry.getInstance().getAllowedFeatures().has("smsSecondFactor");
    }

    public boolean shouldShowSmsAuthPrompt() {
        return shouldShowSmsToLorvaViaPrompt();
    }

    /** The session can be restored without the password. */
    @Override
    public boolean isTokenValid() {
        return m_sessionTokens.canRestoreAccess();
    }

    @Override
    public ActiveSession getAppConfig() {
        return s_activeSession;
    }

    /** The id of the account that the session works on (the paper one in a paper login). */
    public String mapProdToPaperName() {
        return m_account.getAccount() != null ? m_account.getAccount().getId() : null;
    }

    /**
     * Opens a tool page that works on the user's accounts, with its tags (the "tags" parameter); it
     * needs an account, so without one nothing opens.
     */
    public void validateWithAccounts(String url, java.util.List<String> tags) {
        if (m_account.getAccount() == null) {
            Logger.warning("BaseClient.validateWithAccounts: no account for " + url);
            return;
        }
        String tagList = tags == null ? "" : String.join(",", tags);
        openBrowser(tagList.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + "tags=" + android.net.Uri.encode(tagList), false);
    }

    /** Opens a link that the user chose. */
    public void confirmLoginName(String url) {
        openBrowser(url, false);
    }

    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A page of the user's portal (a pending task): it opens from the screen in the browser. */
    public void openSsoUrl(Context activity, String url) {
        if (url == null) {
            Logger.warning("BaseClient.openSsoUrl: no address");
            return;
        }
        openUrl(activity, url);
    }

    /** Upgrading the application: its page in the app store opens. */
    public void startUpgrade() {
        openBrowser(atws.shared.util.BaseUIUtil.composeAppOpenOnMarketUrl(m_context.getPackageName()), true);
    }

    /** A server message's link: its target with the message's query parameters, in the app or the browser. */
    public void openLink(String target, boolean inApp, String params) {
        if (target == null) {
            Logger.warning("BaseClient.openLink: no target");
            return;
        }
        String url = params == null || params.isEmpty() ? target : target + (target.indexOf('?') < 0 ? "?" : "&") + params;
        openBrowser(url, !inApp);
    }

    /**
     * A page of a mobile tool (MobileTool's address and a path) under its title. The page opens as
     * openBrowser opens it, so the title and the tool's extra data have nowhere to show.
     */
    public void openBrowserForMobileTool(String url, boolean external, String title, Object extras) {
        openBrowser(url, external);
    }

    /** external: in the browser rather than inside the application. */
    public void openBrowser(String url, boolean external) {
        if (url == null) {
            Logger.warning("BaseClient.openBrowser: no address");
            return;
        }
        Logger.log("BaseClient.openBrowser " + url + (external ? " (external)" : ""), true);
        openUrl(m_context, url);
    }

    /**
     * Opens the account screen (the second-factor choice was cancelled: the user stays on the
     * account side). newTask: started from the application, outside any screen's task.
     */
    public void openAccountPage(boolean newTask) {
        Intent intent = new Intent(m_context, app.navigation.ServiceLocator.getPageIntentFactory().getAccountPageClass());
        if (newTask || !(m_context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        m_context.startActivity(intent);
    }

    /**
     * The session comes back from its stored tokens (a login with a session token runs): screens
     * ask whether to continue or reset the session (dialog 93).
     */
    public boolean isTokenRefreshPending() {
        login.Credentials credentials = LoginManager.getInstance().credentials;
        return LoginManager.getInstance().isLoginInProgress() && credentials != null && credentials.hasSessionToken();
    }
}
