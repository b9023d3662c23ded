package app.navigation;

import atws.shared.app.ActiveSession;
import atws.shared.app.AppSettings;

import com.connection.connect.BaseConnectLogic;
import com.connection.connect.ConnectParams;
import com.connection.connect.LoginMode;

import connection.ConnectionAccount;

import control.ControlRegistry;

import session.LoginSession;

import settings.TstSettings;

import transport.ConnectionHandler;

/**
 * App-wide login, connection and session state, reached through ServiceLocator.getAppState().
 */
public interface AppState {
  AppSettings getAppSettings();
  boolean isLoggedIn();
  boolean isConnected();

  boolean isDemo();
  boolean isMarketDataEnabled();

  ActiveSession getAppConfig();

  boolean isReadOnly();

  /** Trading is locked: the session is read-only until the user switches it to read-write. */
  default boolean isLocked() {
    return isReadOnly();
  }
  boolean isTokenValid();
  ConnectionAccount getAuthListener();

  /** The connection's account side: its login session and the user's live/paper choice. */
  default ConnectionAccount getController() {
    return getAuthListener();
  }

  /** Keeps the session for the next login (a re-login for full access), without logging in now. */
  default void saveSession(LoginSession session) {
    getAuthListener().setLoginSession(session);
  }

  boolean isPaidAccount();

  TstSettings getPlatformStatus();

  /** Connects again and logs the session in (RELOGIN: the same user, e.g. once the server's certificate is trusted). */
  void connectWith(LoginSession session, LoginMode mode);

  /** What the last connect used (its server address, a redirect), or null before the first. */
  default ConnectParams getConnectionParams() {
    ConnectionHandler handler = ControlRegistry.getInstance().getActiveConnectionHandler();
    return handler != null ? handler.params : null;
  }

  /** The address of the server of the last connect, or null. */
  default String getServerUrl() {
    ConnectParams params = getConnectionParams();
    return params != null ? params.address().toString() : null;
  }

  /** The login goes to the server that redirectUrl names, and logs the session in there. */
  default void notifyServer(String redirectUrl) {
    BaseConnectLogic.instance().redirectHost = redirectUrl;
    connectWith(getAuthListener().getLoginSession(), LoginMode.RELOGIN);
  }

  /** The session's state has come (the user is logged in). */
  default boolean isInitialized() {
    return isLoggedIn();
  }

  static AppState instance() {
    return ServiceLocator.getAppState();
  }

  /** The platform's services (context, receivers, what the user was shown). */
  default PlatformServices getPlatformServices() {
    return ServiceLocator.getPlatformServices();
  }

  /** The account page can be opened: the user is logged in. */
  default boolean isAccountPageAvailable() {
    return isLoggedIn();
  }

  /** Screens open inside the root container (embedded navigation); this build opens each screen as its own activity. */
  default boolean isEmbeddedNavigation() {
    return false;
  }

  /** The partner's logo of a private label build; this build has none. */
  default android.graphics.Bitmap brandLogo() {
    return null;
  }
}
