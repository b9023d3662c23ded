package app.attrs;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import app.navigation.ActivityDialogs;
import app.navigation.AppState;
import app.navigation.ServiceLocator;

import atws.shared.app.BaseClient;
import atws.shared.intro.IntroController;
import atws.shared.persistent.PersistentSettings;

import com.connection.auth2.LoadedTokenDataList;

import connection.ConnectionAccount;

import control.ConnectionOptionsBuilder;
import control.ControlRegistry;

import melneno.BackgroundTaskRunner;

import session.LoginSession;

import startup.StartupActivity2;

import utils.Logger;

/**
 * The application's context for the trading session, one for the process: the client, the login
 * state, the screen in front, and what the session asks the user about (pending items).
 */
public class AppContext {

    /** Which screen is in front. */
    public static class ActivityTracker {
        public Activity getCurrentActivity() {
            return ActivityDialogs.getCurrentActivity();
        }
    }

    private static final AppContext s_instance = new AppContext();

    private final LoginSubscription m_loginSubscription = new LoginSubscription();
    private final ActivityTracker m_activityTracker = new ActivityTracker();
    private final List<Object> m_pendingItems = new CopyOnWriteArrayList<>();

    public static AppContext instance() {
        return s_instance;
    }

    public static AppContext getInstance() {
        return s_instance;
    }

    /**
     * Opens the login screen from the given screen, or from the one in front when null; finish closes
     * that screen. Without auto login the form waits for the user.
     */
    public void startLogin(boolean finish, boolean autoLogin, Activity activity) {
        Activity from = activity != null ? activity : m_activityTracker.getCurrentActivity();
        if (from == null) {
            Logger.warning("AppContext.startLogin: no screen to start the login from");
            return;
        }
        if (autoLogin) {
            StartupActivity2.startLogin(from, finish);
        } else {
            android.content.Intent intent = StartupActivity2.createLaunchIntent(from);
            intent.putExtra("atws.paid.auto.login", false);
            StartupActivity2.launchWithIntent(from, finish, intent);
        }
    }

    public static BaseClient getClient() {
        return BaseClient.getInstance();
    }

    public LoginSubscription loginSubscription() {
        return m_loginSubscription;
    }

    public LoginSubscription getLoginSubscription() {
        return m_loginSubscription;
    }

    /** Which new features (by descriptor id) the user has not seen yet: the menu marks them NEW. */
    public IntroController descriptorTracker() {
        return BaseClient.getInstance().getIntroState();
    }

    public ActivityTracker getActivityTracker() {
        return m_activityTracker;
    }

    public void setCurrentActivity(Activity activity) {
        ActivityDialogs.setCurrentActivity(activity);
    }

    public AppState getAppState() {
        return ServiceLocator.getAppState();
    }

    public static AppState getCurrentState() {
        return ServiceLocator.getAppState();
    }

    /** The user's table layouts (restored from the settings or changed on a screen) are kept. */
    public boolean isLayoutCustomized() {
        return atws.shared.ui.table.BaseLayoutManager.instance != null && !atws.shared.ui.table.BaseLayoutManager.instance.layoutsByType.isEmpty();
    }

    public boolean isLoggedIn() {
        return ControlRegistry.getInstance().isLoggedIn();
    }

    /** The session is read-only: orders and edits are not offered. */
    public boolean isRestrictedMode() {
        return ControlRegistry.getInstance().getSessionTracker().isRestrictedMode();
    }

    public ConnectionAccount getAccount() {
        return BaseClient.getInstance().getAuthListener();
    }

    /** The user name of the last login on this device. */
    public String getLastUser() {
        return PersistentSettings.instance.getUname();
    }

    /**
     * The items that the session asks the user to act on, the live list: the pending-items dialog
     * lists them and removes those that the user confirmed.
     */
    public List getPendingItems() {
        return m_pendingItems;
    }

    /** Reads the stored login tokens off the main thread and hands them to the callback. */
    public void readTokens(Consumer<LoadedTokenDataList> callback) {
        BaseClient.getInstance().readTokens(callback);
    }

    public void loginWithSession(LoginSession session) {
        BaseClient.getInstance().loginWithSession(session);
    }

    /** How the next disconnect behaves (reconnect or not, log out or not). */
    public void setConnectionOptions(ConnectionOptionsBuilder options) {
        ControlRegistry.getInstance().setConnectionOptions(options.build());
    }

    public void disconnect() {
        ControlRegistry.getInstance().disconnect("AppContext.disconnect", false);
    }

    /** The homepage, a server-driven page below the web app host, shows once the web app descriptors named that host. */
    public boolean isHomepageEnabled() {
        return BackgroundTaskRunner.host() != null;
    }

    /** Watchlists can be kept and changed once the user is logged in. */
    public boolean allowsWatchlists() {
        return isLoggedIn();
    }

    /** The feature switches the server allows in this session. */
    public utils.FeaturesHelper getFeatures() {
        return utils.FeaturesHelper.getInstance();
    }

    /** The server's feature switches apply to a session that is logged in (the logout dialog's note). */
    public boolean isFeatureActive() {
        return isLoggedIn();
    }

    /** The quote tables may show the extended columns the server offers. */
    public boolean hasExtendedColumns() {
        return utils.FeaturesHelper.getInstance().extendedColumnsEnabled();
    }

    /** The quote tables show the flags column (the server's flags of a contract). */
    public boolean isFlagsColumnEnabled() {
        return utils.FeaturesHelper.getInstance().has("flagsColumn");
    }

    /** The contract details show a bond's yields (the server's "bondYields" feature). */
    public control.FeatureSwitch getContractDetailsSettings() {
        return new control.FeatureSwitch(ControlRegistry.getInstance().getAllowedFeatures(), "bondYields");
    }

    /** The server manages the screens' settings (its "managedSettings" feature): the user can't edit them. */
    public boolean isSettingsEnabled() {
        return utils.FeaturesHelper.getInstance().has("managedSettings");
    }

    /** Funds transfers and deposits (the server's "fundsTransfer" feature). */
    public static control.FeatureSwitch getAppConfig() {
        return new control.FeatureSwitch(ControlRegistry.getInstance().getAllowedFeatures(), "fundsTransfer");
    }

    /** The app's settings that the details screens read (this context), as the position sections name them. */
    public static AppContext getAppSettings() {
        return instance();
    }

    /** A position shows its delta P&L too (a feature the server allows). */
    public boolean isDeltaPnlEnabled() {
        return utils.FeaturesHelper.getInstance().has("deltaPnl");
    }

    /** The tables and details show the daily P&L of a position (a feature the server allows). */
    public boolean showDailyPnl() {
        return utils.FeaturesHelper.getInstance().has("dailyPnl");
    }

    public boolean isDailyPnlEnabled() {
        return showDailyPnl();
    }

    /** The contract summary shows the further P&L values (unrealized, realized). */
    public boolean extraPnlEnabled() {
        return utils.FeaturesHelper.getInstance().has("extraPnl");
    }

    /** A P&L value links to its explanation page. */
    public boolean isPnlLinkEnabled() {
        return utils.FeaturesHelper.getInstance().has("pnlLink");
    }

    /** The watchlist layouts leave out the extra columns when the server doesn't offer them. */
    public boolean hideWatchlistExtraColumns() {
        return !utils.FeaturesHelper.getInstance().extraColumnsEnabled();
    }

    /** The flags above are read from the session's allowed features at each call: nothing is kept to refresh. */
    public void refreshFlags() {
    }

    /** The quote pages offer the order types menu. */
    public boolean isOrderTypesEnabled() {
        return utils.FeaturesHelper.getInstance().has("orderTypes");
    }

    /** The underlying of a derivative row is looked up when it isn't stored yet. */
    public boolean isUnderlyingLookupEnabled() {
        return utils.FeaturesHelper.getInstance().has("underlyingLookup");
    }

    /** The server allows the check deposit (with the second-factor app) in this session. */
    public boolean isLorvaViaCheckEnabled() {
        return ControlRegistry.getInstance().getSessionTracker().has("lorvaViaCheck");
    }

    /** A page opened signed in (with an SSO token) finished loading. */
    public void onSsoPageLoaded(String url) {
        Logger.log("Signed-in page loaded: " + url, true);
    }

    private final DeeplinkProvider m_deeplinkProvider = new DeeplinkProvider();

    /** Gives the deeplink that opens the partner's sign-in app. */
    public DeeplinkProvider deeplinkProvider() {
        return m_deeplinkProvider;
    }

    /** external: in the browser rather than inside the application. */
    public void openUrl(String url, boolean external) {
        BaseClient.getInstance().openBrowser(url, external);
    }
}
