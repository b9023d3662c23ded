package app.navigation;

import atws.shared.app.ActiveSession;
import atws.shared.app.AppSettings;

import connection.ConnectionAccount;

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

  boolean isPaidAccount();
}
