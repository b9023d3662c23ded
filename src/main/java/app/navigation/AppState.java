package app.navigation;

import atws.shared.app.ActiveSession;
import atws.shared.app.AppSettings;
import atws.shared.intro.IntroController;

import com.connection.auth2.LoadedTokenDataList;
import com.connection.connect.ConnectLogic;
import com.connection.connect.ConnectOptions;
import com.connection.connect.ConnectionTask;

import connection.ConnectionAccount;
import platform.PlatformStatus;
import session.LoginSession;

/**
 * App-wide login, connection and session state, reached through ServiceLocator.getAppState().
 */
public interface AppState {
  AppSettings getAppSettings();
  boolean isLoggedIn();
  /**
   * Takes a Runnable for the login step, instead of the caller polling isLoggedIn().
   */
  void runAfterLogin(Runnable r);
  boolean isLoginInProgress();
  void setLastUser(String username);

  void connectWith(LoginSession user, ConnectLogic logic);
  void reconnect();
  void disconnect();
  boolean isConnected();
  boolean hasPendingLogin();

  void logout();
  void refreshSession();
  void clearSession();

  IntroController getIntroController();

  String getAccountId();
  String getUserName();
  void setCurrentUser(LoginSession user);

  boolean isAccountAllowed(String accountId);
  boolean isDemo();
  boolean isMarketDataEnabled();

  ActiveSession getAppConfig();
  PlatformStatus getPlatformStatus();

  void startSession();
  boolean isFirstLaunch();
  void connectWithOptions(ConnectOptions options);
  boolean isReadOnly();
  boolean isTokenValid();
  boolean isPaperTrading();
  ConnectionAccount getAuthListener();
  /**
   * Returns a boolean result for the given token list.
   */
  boolean restoreTokens(LoadedTokenDataList tokens);
  void notifyServer(String reason);
  ConnectionTask createConnectionTask(ConnectLogic logic);
  ConnectionTask getConnectionTask();
  boolean isPasswordSaved();

  /**
   * tokenTtl is a long whose unit is set by the implementation.
   */
  void saveCredentials(String username, String password, long tokenTtl);

  boolean isAuthenticated();

  boolean isOnline();

  void clearLoginData();
}
