/*
 * Implements the SectionStore host interface, mostly by forwarding calls to app singletons such as
 * persisted settings, BaseClient, access rights, analytics, dialogs and UI helpers. Its own state
 * is small: a replaceable HostListener, the last SSO listener and three config holders built in
 * the constructor. Three simulation settings decide the application type, both as a display name
 * and as AppType flags, and initAppType runs on each construction. encryptToken and decryptToken
 * pair up through the key store accessor and store tokens as Base64 text.
 */
package app.attrs;

import common.ILogger;
import common.StringUtils;

import app.navigation.ActivityDialogs;

import app.notifications.FyiConfiguration;

import keyvalue.Persistable;

import access.AccessRightHelper;

import branding.BrandingInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import atws.activity.base.MessageHost;
import atws.activity.completelogin.CompleteLoginCQEMessagesActivity;
import atws.app.TwsApp;
import atws.fyi.FYIConfigurationFactory;
import atws.impact.userapplstatus.UserApplicationStateManager;
import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.app.Analytics;
import atws.shared.app.BaseClient;
import atws.shared.app.TwsKeepForegroundService;
import atws.shared.app.HsbcFeatureManager;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.persistent.PersistentSettings;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.util.BaseUIUtil;
import atws.shared.web.WebAppOpener;

import atws.shared.auth.token.KeyStoreAccessor;

import com.connection.auth2.StoredToken;
import com.connection.auth2.TokenKey;
import com.connection.auth2.XYZSessionTokenType;

import configs.DefaultAppTypeHolder;
import configs.LeftConfigSource;
import configs.RightConfigSource;

import control.AppType;
import control.FeatureFlags;
import control.AppTypeHolder;
import control.ConfigSource;

import links.DepositDestination;

import app.dialogs.DialogItem;
import app.dialogs.DialogsQueue;

import java.util.EnumSet;
import java.util.Map;

import permissions.SessionPermissions;

import session.LoginSession;

import ssoserver.RestWebAppSsoParamsMgr;
import ssoserver.SsoTokenCallback;

import uar.UserAccessRight;

import utils.AppUtils;
import utils.HostListener;
import utils.NoOpListener;
import utils.ResultCallback;
import utils.SectionStore;
import utils.AppSession;

public class AppHostImpl implements SectionStore {

  /**
   * Starts as a NoOpListener, so getDataStore returns a usable listener before any setDataStore
   * call. setDataStore replaces it with whatever it is given, null included.
   */
  public HostListener dataStore = new NoOpListener();
  /**
   * Holds the listener built by the latest requestSsoToken call. Each call overwrites it, and the
   * field keeps the anonymous listener referenced from this object.
   */
  public RestWebAppSsoParamsMgr.ISsoParametersListener m_ssoListener;
  public final AppTypeHolder appTypeHolder = new DefaultAppTypeHolder();
  public final LeftConfigSource leftConfigs;
  public final RightConfigSource rightConfigs;

  public AppHostImpl() {
    // Registers KeyStoreAccessor::new as BaseClient's key store factory before the configs are
    // built and the app type is initialised.
    BaseClient.setKeyStoreFactory(KeyStoreAccessor::new);
    leftConfigs = new LeftConfigSource();
    rightConfigs = new RightConfigSource();
    // Sets the process-wide AppType flags from the current settings each time a host is
    // constructed.
    initAppType();
  }

  @Override
  public void refreshApplicationState() {
    UserApplicationStateManager.instance().refresh();
  }

  @Override
  public boolean hasRecurringInvestmentStatus() {
    return RecurringInvestmentManager.instance().isAvailable();
  }

  @Override
  public boolean hasActiveRecurringInvestment() {
    return RecurringInvestmentManager.instance().isActive();
  }

  @Override
  public void saveLastUser(String eName) {
    PersistentSettings.instance.setRestTelemetryUrl(eName);
  }

  @Override
  public boolean isLorvaViaRequired() {
    return PersistentSettings.instance.isPaperTrading();
  }

  @Override
  public boolean isTradingEnabled() {
    return PersistentSettings.instance.isWebsocketUseNightly();
  }

  @Override
  public boolean canUseTaxBasis() {
    return AccessRightHelper.INSTANCE.hasAccess(UserAccessRight.TAX_BASIS_DECLARATION);
  }

  @Override
  public boolean isSupported() {
    return true;
  }

  @Override
  public String getCurrentAccount() {
    return BaseClient.getInstance().mapProdToPaperName();
  }

  @Override
  public void runOnUiThread(Runnable r) {
    BaseUIUtil.runOnMainThread(r);
  }

  @Override
  public String getAppName() {
    return getAppTypeName();
  }

  public static String getAppTypeName() {
    // Example: with impact and global trader both set and partner off, the result is GLOBAL,
    // because the first branch needs global trader off. The partner setting wins over both, and
    // with none set the branding default name is used. Unlike initAppType, this reads the settings
    // without the AppSession check.
    boolean isImpact = PersistentSettings.instance.isImpactBuildSimulation();
    boolean isGt = PersistentSettings.instance.isGlobalTraderSimulation();
    boolean isHsbc = PersistentSettings.instance.isPartnerBuildSimulation();
    String name;
    if (isImpact && !isGt && !isHsbc) {
      name = "IMPACT";
    } else if (isGt && !isHsbc) {
      name = "GLOBAL";
    } else if (isHsbc) {
      name = "Partner Brokerage";
    } else {
      name = BrandingInfo.defaultAppName();
    }
    return name;
  }

  public static void initAppType() {
    // Each flag is added only when its simulation setting is on and AppSession reports enabled
    // (see isFlagEnabled). With AppSession disabled, AppType.init gets an empty set.
    EnumSet<AppType.Flags> stateFlags = EnumSet.noneOf(AppType.Flags.class);
    if (isFlagEnabled(PersistentSettings.instance.isImpactBuildSimulation())) {
      stateFlags.add(AppType.Flags.IMPACT);
    }
    if (isFlagEnabled(PersistentSettings.instance.isGlobalTraderSimulation())) {
      stateFlags.add(AppType.Flags.GT);
    }
    if (isFlagEnabled(PersistentSettings.instance.isPartnerBuildSimulation())) {
      stateFlags.add(AppType.Flags.HSBC);
    }
    AppType.init(stateFlags);
  }

  @Override
  public AppTypeHolder getAppTypeHolder() {
    return appTypeHolder;
  }

  @Override
  public boolean isPermitted(LoginSession session) {
    return SessionPermissions.isPermitted(session);
  }

  @Override
  public HostListener getDataStore() {
    return dataStore;
  }

  public static boolean isFlagEnabled(boolean isSetup) {
    // Example: a true setting with AppSession disabled gives false. A false setting
    // short-circuits, so AppSession is not consulted.
    return isSetup && AppSession.instance().isEnabled();
  }

  @Override
  public boolean isGlobalFeatureOn() {
    return HsbcFeatureManager.INSTANCE.isHsbcUser();
  }

  @Override
  public void openCqeMessages(String html, ILogger log) {
    // Prefers the current activity and falls back to the application context. Only when both are
    // null is the error logged and nothing opened.
    Context ctx = ActivityDialogs.getCurrentActivity();
    if (ctx == null) {
      ctx = TwsApp.instance().getApplicationContext();
    }
    if (ctx != null) {
      // runWithContext calls back later, and the value handed to the lambda is used as the Context
      // that opens CompleteLoginCQEMessagesActivity with the html payload.
      ActivityResultHandler.runWithContext(ctx, null, resultCode -> openCqeLoginMessages(html, resultCode));
    } else {
      log.err(".openCQELoginMessages no context found. Login messages will not be opened");
    }
  }

  public static void openCqeLoginMessages(String payload, Context ctx) {
    CompleteLoginCQEMessagesActivity.open(ctx, payload);
  }

  @Override
  public StoredToken encryptToken(String token) {
    byte[] b = null;
    try {
      // A null or empty token leaves b null, so the method returns null without touching the key
      // store.
      if (StringUtils.isNotEmpty(token)) {
        b = token.getBytes("UTF-8");
      }
    } catch (Exception e) {
      // A failed UTF-8 conversion is logged and also ends in a null return.
      AppUtils.logException(e);
    }
    if (b == null) {
      return null;
    } else {
      // Encrypts with the in-memory session token type. The StoredToken keeps the key id next to
      // the Base64 text so decryptToken can rebuild the TokenKey.
      TokenKey t = BaseClient.getInstance().getKeyStoreAccessor().encrypt(b, XYZSessionTokenType.K_IN_MEMORY);
      // Base64.DEFAULT wraps long output with line breaks, and decryptToken decodes with the same
      // flag.
      String tokenValue = Base64.encodeToString(t.data(), Base64.DEFAULT);
      return new StoredToken(t.keyId(), tokenValue);
    }
  }

  @Override
  public String decryptToken(StoredToken token) {
    if (token == null) {
      return null;
    } else {
      byte[] encryptedToken = Base64.decode(token.encodedData(), Base64.DEFAULT);
      // Rebuilds the key from the decoded bytes and the stored key id, the reverse of
      // encryptToken.
      TokenKey key = new TokenKey(encryptedToken, token.keyId());
      String decryptedToken = null;
      TokenKey b = BaseClient.getInstance().getKeyStoreAccessor().decrypt(key);
      // A null result from decrypt, or a failed UTF-8 conversion below, yields null.
      if (b != null) {
        byte[] decrypted = b.data();

        try {
          decryptedToken = new String(decrypted, 0, decrypted.length, "UTF-8");
        } catch (Exception e) {
          AppUtils.logException(e);
        }
      }
      return decryptedToken;
    }
  }

  @Override
  public void startForegroundService() {
    // Uses the same context fallback as openCqeMessages, but here the context is passed to
    // TwsKeepForegroundService.start without a null check.
    Context ctx = ActivityDialogs.getCurrentActivity();
    if (ctx == null) {
      ctx = TwsApp.instance().getApplicationContext();
    }
    TwsKeepForegroundService.start(ctx);
  }

  @Override
  public void enqueueDialog(DialogItem item) {
    // The item is queued before the local broadcast goes out, so receivers of dialogAddedAction
    // already find it in DialogsQueue.
    DialogsQueue.getInstance().enqueue(item);
    LocalBroadcastManager
      .getInstance(TwsApp.instance().getApplicationContext())
      .sendBroadcast(new Intent(DialogsQueue.dialogAddedAction));
  }

  @Override
  public Persistable getPersistentStorage() {
    return UserPersistentStorage.getStorageApi();
  }

  @Override
  public void storeCredentials(DepositDestination destination, String token) {
    PersistentSettings.instance.setBaseUrl(destination, token);
  }

  @Override
  public String getDisplayText(String message) {
    return BaseUIUtil.stripBidiChars(message);
  }

  @Override
  public void trackAbFeatures() {
    Analytics.logEvent(Analytics.Event.AB_FEATURES);
  }

  @Override
  public void setDataStore(HostListener dataStore) {
    this.dataStore = dataStore;
  }

  @Override
  public void requestSsoToken(SsoTokenCallback callback, boolean isWebApp) {
    m_ssoListener =
      new RestWebAppSsoParamsMgr.ISsoParametersListener() {

        @Override
        public void onParams(RestWebAppSsoParamsMgr.SsoParamsHolder params) {
          // Invalid params are routed through this listener's own onError with MISCONFIGURATION.
          // Either way the callback only receives the reason text, because the error code is
          // dropped.
          if (params.isValid()) {
            callback.onSuccess(params.getToken(), params.getUrl());
          } else {
            onError("Token in invalid", RestWebAppSsoParamsMgr.ISsoParametersListener.ErrorCode.MISCONFIGURATION);
          }
        }

        @Override
        public void onError(String reason, RestWebAppSsoParamsMgr.ISsoParametersListener.ErrorCode code) {
          callback.onError(reason);
        }
      };
    // Always requests the REUTERS2 SSO type with the application context, and passes isWebApp
    // through unchanged.
    RestWebAppSsoParamsMgr.requestParams(
      TwsApp.instance().getApplicationContext(),
      RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2,
      m_ssoListener,
      isWebApp
    );
  }

  @Override
  public String getServerUrl() {
    return PersistentSettings.instance.getSimulatedGooglePushProtocol();
  }

  @Override
  public boolean isPaperAccount() {
    return BaseClient.isAccountApproved();
  }

  @Override
  public CharSequence formatHtml(String html) {
    return BaseUIUtil.wrapBidi(html);
  }

  @Override
  public boolean isSsoEnabled() {
    return PersistentSettings.instance.isRestapiUseNightly();
  }

  @Override
  public void showMessageOnUi(String message) {
    // Hands the message to the main thread, since showOnCurrentActivity works on the current
    // activity's UI.
    runOnUiThread(() -> showOnCurrentActivity(message));
  }

  @Override
  public void openWebApp(
    String host,
    String path,
    String hash,
    Map camelCasedCookies,
    Map cookies,
    ResultCallback callback
  ) {
    WebAppOpener.open(TwsApp.instance().getApplicationContext(), host, path, hash, camelCasedCookies, cookies, callback);
  }

  @Override
  public String formatMessage(String message) {
    return BaseUIUtil.buildSymbolText(message);
  }

  public static void showOnCurrentActivity(String txt) {
    Activity c = ActivityDialogs.getCurrentActivity();
    // instanceof is false for null, so the message is dropped silently when no activity is current
    // or the current one is not a MessageHost.
    if (c instanceof MessageHost) {
      ((MessageHost) c).showError(txt);
    }
  }

  @Override
  public ConfigSource getLeftConfigs() {
    return leftConfigs;
  }

  @Override
  public FyiConfiguration getFyiConfiguration() {
    return FYIConfigurationFactory.INSTANCE;
  }

  @Override
  public ConfigSource getRightConfigs() {
    return rightConfigs;
  }

  @Override
  public boolean isSecondaryFlagOn() {
    // True only when CCP is supported and the simulated CCP password login setting is on.
    return FeatureFlags.isCcpSupported() && PersistentSettings.instance.isSimulateCcpPwdLogin();
  }
}
