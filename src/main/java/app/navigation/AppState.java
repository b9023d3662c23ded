package app.navigation;

import atws.shared.app.ActiveSession;
import atws.shared.app.AppSettings;

import connection.ConnectionAccount;

import session.LoginSession;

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

  /** The session's state has come (the user is logged in). */
  default boolean isInitialized() {
    return isLoggedIn();
  }

  static AppState instance() {
    return ServiceLocator.getAppState();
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
