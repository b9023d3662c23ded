package utils;

import app.dialogs.DialogItem;
import app.notifications.FyiConfiguration;

import com.connection.auth2.StoredToken;

import common.ILogger;

import control.AppTypeHolder;
import control.ConfigSource;

import java.util.Map;

import keyvalue.Persistable;

import links.DepositDestination;

import session.LoginSession;

import ssoserver.SsoTokenCallback;

/**
 * What the shared layer asks of the application that hosts it: the app's state and settings, its
 * token encryption, its dialogs, web apps and sign-on. The application implements it once
 * (app.attrs.AppHostImpl).
 */
public interface SectionStore {
    void refreshApplicationState();

    boolean hasRecurringInvestmentStatus();

    boolean hasActiveRecurringInvestment();

    void saveLastUser(String name);

    boolean isLorvaViaRequired();

    boolean isTradingEnabled();

    boolean canUseTaxBasis();

    boolean isSupported();

    String getCurrentAccount();

    void runOnUiThread(Runnable r);

    String getAppName();

    AppTypeHolder getAppTypeHolder();

    boolean isPermitted(LoginSession session);

    HostListener getDataStore();

    void setDataStore(HostListener dataStore);

    boolean isGlobalFeatureOn();

    void openCqeMessages(String html, ILogger log);

    StoredToken encryptToken(String token);

    String decryptToken(StoredToken token);

    void startForegroundService();

    void enqueueDialog(DialogItem item);

    Persistable getPersistentStorage();

    void storeCredentials(DepositDestination destination, String token);

    String getDisplayText(String message);

    void trackAbFeatures();

    void requestSsoToken(SsoTokenCallback callback, boolean isWebApp);

    String getServerUrl();

    boolean isPaperAccount();

    CharSequence formatHtml(String html);

    boolean isSsoEnabled();

    void showMessageOnUi(String message);

    void openWebApp(String host, String path, String hash, Map camelCasedCookies, Map cookies, ResultCallback callback);

    String formatMessage(String message);

    ConfigSource getLeftConfigs();

    ConfigSource getRightConfigs();

    FyiConfiguration getFyiConfiguration();

    boolean isSecondaryFlagOn();
}
