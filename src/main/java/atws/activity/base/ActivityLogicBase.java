/*
 * Shared screen logic that a host screen hands its lifecycle to. It binds the login session and
 * the screen's subscription across start, resume and pause, builds dialogs by request code, and
 * drives a startup flow. On post-resume, showStartupDialogs runs, and when logged in with no SMS
 * sheet or refresh dialog in the way, registerLocalReceiver shows one queued DialogItem, listens
 * for more, and otherwise processes alerts. Subclasses supply the nav menu and the startup
 * fragment; the ActivityHost supplies the activity, subscription and flags, and must return its
 * BaseActivity from construction on, since the constructor already reads it.
 */
package atws.activity.base;

import connection.ConnectionAccount;

import app.attrs.AppContext;
import app.attrs.PageState;
import app.attrs.LoginSubscription;
import app.attrs.TwsPlatform;
import app.attrs.SubscriptionManager;

import twofactor.AuthToken;

import common.ILogger;
import common.StringUtils;

import dialogs.ConfigDialogFactory;
import exchanges.ContentDescriptions;

import app.configmenu.PageConfigDialog;
import app.configmenu.PageConfigDialog2;

import app.navigation.ActivityDialogs;
import app.navigation.ServiceLocator;

import app.dialogs.DialogItem;
import app.dialogs.DialogsQueue;

import dialogs.ProgressDialog2;
import dialogs.TextDialog;

import app.details.views.OrderRuleDialog;

import keyapp.KeyAppLauncher;

import login.LanguageSelectDialogBuilder;
import login.LoginActLogic;
import login.LoginLogic;
import login.LoginProcessor;

import resources.ResourceStrings;

import atws.activity.image.StartupActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import atws.activity.navmenu.NavMenuBase;
import atws.activity.navmenu.NavMenuBlankActivity;
import atws.shared.activity.alerts.AlertDialogs;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.DialogSource;
import atws.shared.activity.configmenu.ConfigMenuController;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.app.ActiveSession;
import atws.shared.app.AppStartupParamsMgr;
import atws.shared.app.BaseClient;
import atws.shared.app.DialogFactoryHolder;
import atws.shared.fyi.FyiDialogs;
import atws.shared.persistent.AppSettingsStore;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.component.ViewHelper;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.PermissionsManager;
import atws.shared.util.RequestCodes;
import atws.ui.dialog.GenericAlertDialogFragment;

import com.connection.auth2.AuthProcessor;
import com.connection.auth2.TokenAuthProcessor;

import control.AppType;
import control.ControlRegistry;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import utils.Logger;
import utils.PrefixedLogger;

public abstract class ActivityLogicBase extends ActivityDialogs {

    /**
     * Builds its AlertDialog once and reuses it. The message lists the pending items, every listed
     * item goes into selectedItems, and the positive button drops exactly those items and reopens
     * request code 36 when some remain.
     */
    public class PendingDialogBuilder extends AlertDialog.Builder {
        public final HashSet selectedItems = new HashSet();
        public AlertDialog alertDialog;
        public DialogInterface.OnClickListener positiveListener;

        public PendingDialogBuilder(Context context) {
            super(context);
            setPositiveButton(2132085150, positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialoginterface, int i) {
                    List list = AppContext.getInstance().getPendingItems();
                    // Example: pending is [A,B,C,D] while the message listed A,B,C; removing
                    // {A,B,C} leaves [D]. If nothing remains, the dialog is not reopened.
                    list.removeAll(selectedItems);
                    selectedItems.clear();
                    if (!list.isEmpty()) {
                        // The message is rebuilt before showDialog so the reused dialog names only
                        // the items still pending, and those become the new selection.
                        updateMessage(list);
                        ActivityDialogs.getCurrentActivity().showDialog(36);
                    }
                }
            });
        }

        /**
         * Joins the items with commas and no spaces, e.g. [X, Y] gives "X,Y", which fills the
         * resource string's argument. create() builds the cached dialog on first use, so the
         * message can be set before it is shown.
         */
        public final void updateMessage(List list) {
            selectedItems.addAll(list);
            StringBuilder sb = new StringBuilder();
            for (String item : (List<String>) list) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(item);
            }
            create().setMessage(ResourceStrings.getStringWithArg(2132084891, sb.toString()));
        }

        @Override
        public AlertDialog create() {
            if(alertDialog == null)
                alertDialog = super.create();
            return alertDialog;
        }
    }

    public final ActivityHost host;
    public NavMenuBase navMenu;
    public ConfigMenuController configMenu;
    /**
     * Stays null when the screen was not eligible at construction, so each use below checks it
     * first.
     */
    public LoginSubscription session;
    /**
     * Set only by request code 36; showSelectionDialog does nothing until it exists.
     */
    public AlertDialog alertDialog;
    public PendingDialogBuilder builder;
    /**
     * Started on resume in full-screen mode, stopped on destroy, and read by getSettingsState.
     */
    public PlatformReadyWaiter navMenuHelper;
    /**
     * Upper-case ISO country codes, filled in the static block. In these countries
     * showSmsAuthBottomSheet skips the sheet on some counts instead of always showing it.
     */
    public static final List smsCountryCodes;
    /**
     * Handed to the session and refresh dialogs as their continue action.
     */
    public final Runnable startRunnable = new Runnable() {
        public void run() {
            startFlow();
        }
    };
    /**
     * Runs when an SMS sheet finishes, so the startup dialogs are checked again afterwards.
     */
    public final Runnable readOnlyRunnable = new Runnable() {

        public void run() {
            onReadOnlyLoginReady();
        }
    };
    /**
     * Handed to the reset and session dialogs to clear the session's pending flag.
     */
    public final Runnable resetRunnable = new Runnable() {
        public void run() {
            resetSessionFlag();
        }
    };

    /**
     * Registered for DialogsQueue.dialogAddedAction; each broadcast shows at most one queued
     * dialog.
     */
    public final BroadcastReceiver pendingDialogReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            showPendingCoreDialog();
        }
    };

    /**
     * Set only in onDestroy; read by isActive.
     */
    private boolean destroyed;

    /**
     * host is assigned first because isActivityEligible reads it; the session is taken only for
     * eligible screens.
     */
    public ActivityLogicBase(ActivityHost activityhost) {
        host = activityhost;
        navMenuHelper = new PlatformReadyWaiter(activityhost.getActivity());
        if(isActivityEligible())
            session =  AppContext.getInstance().getLoginSubscription();
    }

    /** Whether this logic works for that screen. */
    public boolean isBoundTo(BaseActivity activity) {
        return host.getBaseActivity() == activity;
    }

    /** The session and the screen's subscription report to that screen. */
    public void bindTo(BaseActivity activity) {
        if (session != null) {
            session.bindActivity(activity);
        }
        // Unlike disconnectSubscription, this has no null check, so the host's subscription must
        // exist when bindTo is called.
        host.getSubscription().bindActivity(activity);
    }

    /** The resumed screen's subscription reports to it (a screen's logic may bind it its own way). */
    public void bindSubscription(ActivityHost activityHost) {
        activityHost.getSubscription().bindActivity(activityHost.getBaseActivity());
    }

    /** The screen's logic keeps no page state of its own. */
    public PageState getPageState() {
        return PageState.empty();
    }

    /**
     * Static, so it works through AppContext's session and not this instance's session field,
     * which may be null.
     */
    public static void resetSessionFlag() {
        AppContext.getInstance().getLoginSubscription().setPendingFlag(false);
    }

    /**
     * The receiver step comes first because it may show a queued dialog or process alerts before
     * the host is released.
     */
    public final void startFlow() {
        registerLocalReceiver();
        releaseHost();
    }

    /**
     * Marks cleanup as running, then reruns the startup checks now that the read-only login is
     * ready.
     */
    public final void onReadOnlyLoginReady() {
        ControlRegistry.getInstance().setCleanupRunning(true);
        showStartupDialogs();
    }

    public final void refreshConfigMenu() {
        // configMenu is non-null only while a config dialog from request code 82 is open.
        configMenu.refresh();
    }

    public NavMenuBase getNavMenu() {
        return navMenu;
    }

    /**
     * Extras are null here, so codes whose branch reads extras (99, 122, 123, 126, 135, 218) need
     * createDialogWithArgs instead.
     */
    public Dialog createDialog(int i) {
        return createDialogWithArgs(i, null);
    }

    /**
     * Tries four sources in order and returns the first non-null dialog: the three-argument
     * createDialog, the shared factory, the permission factory, then this switch. A code handled
     * earlier never reaches the switch, and an unknown code returns null.
     */
    public Dialog createDialogWithArgs(final int requestCode, Bundle extras) {
        final BaseActivity baseActivity = host.getBaseActivity();
        final Activity activity = host.getActivity();
        Dialog newDialog = createDialog(requestCode, extras, activity);
        if (newDialog != null) {
            return newDialog;
        }
        Dialog sharedRequestCodedDialog = DialogFactoryHolder.DialogFactoryProvider.createDialog(requestCode, activity);
        if (sharedRequestCodedDialog != null) {
            return sharedRequestCodedDialog;
        }
        Dialog permissionDialog = PermissionsManager.createPermissionDialog(requestCode, activity);
        if (permissionDialog != null) {
            return permissionDialog;
        }
        switch (requestCode) {
            case 3: {
                // The reset dialog gets its note from setDialogMessage when created, and again
                // from onPrepareDialog each time it is shown.
                ProgressDialog2 resetDialog = BaseUIUtil.createResetDialog(activity, resetRunnable);
                setDialogMessage(requestCode, resetDialog);
                return resetDialog;
            }

            case 36:
                // Built only on the first request. Later requests reuse the builder and dialog and
                // only refresh the message from the current pending list.
                if (builder == null && alertDialog == null) {
                    alertDialog = (builder = new PendingDialogBuilder(activity)).create();
                }
                builder.updateMessage(AppContext.getInstance().getPendingItems());
                return alertDialog;

            case 39:
                if(session != null)
                    return session.getComponents().getPrimaryPrompt().createDialog();
                else
                    return null;

            case 82:
                // The menu is built only if isConfigMenuShowing allows it for this activity. Both
                // the base activity and the activity must be ConfigMenuListener implementations,
                // or the casts throw.
                if (ActivityDialogs.isConfigMenuShowing(activity)) {
                    AppCompatDialog configDialog;
                    if (((ConfigMenuListener)baseActivity).useSimpleMenu()) {
                        configDialog = new PageConfigDialog(activity, (ConfigMenuListener)activity, host.isLoggedIn());
                        configMenu = (ConfigMenuController) configDialog;
                    } else {
                        TypedValue value = new TypedValue();
                        // PageConfigDialog2 receives the resolved theme attribute's data; the
                        // simple dialog takes no theme value.
                        activity.getTheme().resolveAttribute(2130969952, value, true);
                        configDialog = new PageConfigDialog2(activity, (ConfigMenuListener) activity, host.isLoggedIn(), value.data);
                        configMenu = (ConfigMenuController) configDialog;
                    }
                    configDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        public void onDismiss(DialogInterface dialoginterface) {
                            // Removing the managed dialog makes the next request for this code
                            // build a new menu instead of reusing the dismissed one. Clearing
                            // configMenu makes hasConfigMenu false and stops later refreshes from
                            // reaching it.
                            activity.removeDialog(requestCode);
                            configMenu = null;
                            baseActivity.onPrepareFragments();
                        }
                    });
                    return configDialog;
                } else {
                    Logger.logError(
                        String.format("Failed to create Page Configuration Menu since %s doesn't support it or nothing to configure", activity));
                    return null;
                }

            case 93:
                // The two factories take the start and reset runnables in opposite orders, so
                // check each signature before changing these arguments.
                return   AppType.impact() ? AlertDialogs.createImpactDialog(activity, resetRunnable, startRunnable): AlertDialogs.createSessionDialog(activity, startRunnable, resetRunnable, ResourceStrings.getString(2132082992));

            case 98:
                return  BaseUIUtil.createConfirmDialog(host.getActivity(), BaseUIUtil.createLogoutRunnable());

            case 99:
                // extras must be non-null and carry "extended_html".
                return FyiDialogs.createHtmlDialog(activity, extras.getString("extended_html"));

            case 101:
                if (baseActivity != null) {
                    return   AlertDialogs.createForActivity(baseActivity);
                } else {
                    return null;
                }

            case 105:
                return  AlertDialogs.createSimpleDialog(activity);

            case 122:
                return    AppType.impact() ? OrderRuleDialog.create(activity, extras): ConfigDialogFactory.createDialog(activity, extras);

            case 123:
                return ContentDescriptions.createDialog(activity, extras);

            case 126:
                // The callbacks act only while connected. Each one clears the credential store
                // before switching login mode or saving a token.
                return  new LoginLogic(new LoginLogic.LoginCallbacks() {
                      @Override
                      public void onReadOnlyLogin() {
                        if(!ControlRegistry.getInstance().isConnected()) {
                            Logger.logError("LoginActLogic.onReadOnlyLogin failed: already disconnected");
                            return;
                        }
                        // Despite the variable name, this is the app state's ActiveSession;
                        // read-only login needs it, and without it only an error is logged.
                        ActiveSession loginSubscription = ServiceLocator.getAppState().getAppConfig();
                        if(loginSubscription != null) {
                            ControlRegistry.getInstance().getActiveConnectionHandler().getCredentialStore().clear();
                            loginSubscription.loginReadOnly();
                        } else {
                            Logger.logError("LoginActLogic.onReadOnlyLogin failed: loginSubscription is missing");
                        }
                    }

                      @Override
                      public void onCancel() {
                        BaseClient.getInstance().openAccountPage(true);
                    }

                      @Override
                      public Context getContext() {
                        return host.getActivity();
                    }

                      @Override
                      public void onAuthTokenSelected(AuthToken t) {
                        if(!ControlRegistry.getInstance().isConnected()) {
                            Logger.logError(String.format("LoginActLogic.authTokenSelected '%s' failed: already disconnected", t));
                            return;
                        }
                        ActiveSession appConfig = ServiceLocator.getAppState().getAppConfig();
                        // Each link of the appConfig, login processor and auth processor chain may
                        // be null. A null or non-token processor ends in the error branch below.
                        LoginProcessor loginProcessor = appConfig != null ? appConfig.getLoginProcessor() : null;
                        AuthProcessor authProcessor;
                        if(loginProcessor != null)
                            authProcessor = loginProcessor.getAuthProcessor();
                        else
                            authProcessor = null;
                        if(authProcessor instanceof TokenAuthProcessor) {
                            ((TokenAuthProcessor)authProcessor).setAuthToken(t);
                            ConnectionAccount acc = AppContext.getInstance().getAccount();
                            ControlRegistry.getInstance().getActiveConnectionHandler().getCredentialStore().clear();
                            Map map = LoginActLogic.readUserTokens();
                            // The token is stored under the current account's username. Without an
                            // account, the map is read and saved back unchanged.
                            if(acc != null)
                                map.put(acc.getCredentials().getUsername(), t);
                            LoginActLogic.saveUserTokens(map);
                        } else {
                            Logger.logError(String.format(
                                "LoginActLogic.authTokenSelected '%s' failed: wrong processor type %s",
                                new Object[] {
                                    t, authProcessor == null ? "null" : authProcessor.getClass().getName()
                                }));
                        }
                    }
                }, extras);

            case 135:
                return  DialogSource.createDialog(activity, extras);

            case 140:
                // OK and cancel both launch the key app with RequestCodes.KEY_APP. With cancel and
                // outside touches disabled, the dialog ends only through one of these actions.
                ProgressDialog2 launchPinnerDialog = new ProgressDialog2(activity, 140, true, false);
                launchPinnerDialog.setMessageText(ResourceStrings.getStringWithPlaceholder(2132085591, "${keyApp}"));
                Runnable dismissLaunchPinnerDialog = new Runnable() {
                    @Override
                    public void run() {
                        KeyAppLauncher.launch(activity, RequestCodes.KEY_APP);
                    }
                };
                launchPinnerDialog.setOkAction(ResourceStrings.getString(2132085150), dismissLaunchPinnerDialog);
                launchPinnerDialog.setCancelAction(dismissLaunchPinnerDialog);
                launchPinnerDialog.setCancelable(false);
                launchPinnerDialog.setCanceledOnTouchOutside(false);
                return launchPinnerDialog;

            case 145:
                if(session != null)
                    return session.getComponents().getSecondaryPrompt().createDialog();
                else
                    return null;

            case 163: {
                // The challenge text comes from the control registry; an empty or missing one
                // yields no dialog.
                String lib_msg = ControlRegistry.getInstance().getDeviceChallenge();
                if(StringUtils.isNotEmpty(lib_msg)) {
                    Dialog dialog = new ProgressDialog2(activity, 163, true, false);
                    ((ProgressDialog2)dialog).setMessageText(lib_msg);
                    ((ProgressDialog2)dialog).setOkAction(ResourceStrings.getString(2132085150),  null);
                    return dialog;
                }
                // without a challenge message no dialog is created
                return null;
            }

            case 218: {
                // extras must be non-null; the language name it carries is passed to the selection
                // dialog.
                String openedFromLanguageName = extras.getString("LANGUAGE_NAME");
                LanguageSelectDialogBuilder languageDialog = new LanguageSelectDialogBuilder(activity, openedFromLanguageName);
                return languageDialog.create();
            }

            case 162: {
                // This local builder hides the PendingDialogBuilder field of the same name inside
                // this case only.
                AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
                builder.setMessage(2132084643);
                builder.setPositiveButton(2132085150, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                return builder.create();
            }
            default: {
                return null;
            }
        }

    }

    /**
     * Acts only on request code 3 when the dialog is a TextDialog. The note is set when features
     * are enabled and a feature is active, and cleared to null otherwise, so a reused dialog
     * follows the current state.
     */
    public static void setDialogMessage(int requestCode, Dialog dialog) {
        if (requestCode == 3 && (dialog instanceof TextDialog)) {
            TextDialog d = (TextDialog) dialog;
            final AppContext appC = AppContext.getInstance();
            d.setNote((appC.getFeatures().isEnabled() && appC.isFeatureActive()) ? ResourceStrings.getString(2132085077) : null);
        }
    }


    /**
     * Unbinds the session from this activity and then unbinds the subscription and stops its
     * updates, mirroring what onResumeHost and onStartHost set up.
     */
    public void onPause() {
        if(navMenu != null)
            navMenu.onPause();
        Activity activity = host.getActivity();
        if(session != null)
            session.unbindActivity(activity);
        disconnectSubscription(host);
    }

    public void handleHotKey(KeyEvent event) {
        // The key's Unicode value is passed as a char; keys without one give 0.
        int keyCode = event.getUnicodeChar();
        if(!BaseUIUtil.labelLoaded) {
            try {
                // Tried only while labelLoaded is false; the first exception sets it, so later
                // keys skip the manager entirely.
                HotKeyManager.getInstance2().handleKey((char)keyCode, host.getActivity());
            }
            catch(Exception ex)
            {
                BaseUIUtil.labelLoaded = true;
                Logger.logException((new StringBuilder()).append("PrivateHotKeyManager access error: ").append(ex).toString(), ex);
            }
        }
    }

    public final void releaseHost() {
        if(host != null)
            host.onRelease();
    }

    public void onDestroy() {
        destroyed = true;
        Activity act = host.getActivity();
        // Pairs with registerLocalReceiver, so no broadcast reaches this destroyed screen.
        LocalBroadcastManager.getInstance(act).unregisterReceiver(pendingDialogReceiver);
        if(navMenu != null)
            navMenu.onDestroy();
        // host.getBaseActivity() must still be non-null here, since its telemetry component is
        // passed along.
        ControlRegistry.getInstance().getOrCreateExecutionFilter().onActivityDestroyed(act, host.isShowDialogs(), host.getBaseActivity().getTelemetryComponent());
        // Cleared only when it still points at this activity, so a newer screen that resumed first
        // stays current.
        if(act.equals(ActivityDialogs.getCurrentActivity()))
            ActivityDialogs.setCurrentActivity(null);
        navMenuHelper.onPlatformStopped();
    }

    public void onPostResume() {
        showStartupDialogs();
    }

    public void onPrepareDialog(int requestCode, Dialog dialog, Bundle bundle) {
        setDialogMessage(requestCode, dialog);
    }

    /**
     * Order matters: the session and every subscription are unbound before this screen's
     * subscription is bound and made visible, so updates reach only the resumed screen.
     */
    public void onResumeHost() {
        BaseActivity baseActivity = host.getBaseActivity();
        ActivityDialogs.setCurrentActivity(baseActivity);
        ActivityDialogs.setCurrentActivityClass(baseActivity.getClass());
        if(isFullScreenMode())
            navMenuHelper.onPlatformStarted();
        if(session != null)
            session.unbindActivity(null);
        BaseSubscription subscription = host.getSubscription();
        SubscriptionManager.unbindAll(subscription);
        // On a first run other subscriptions are only hidden; on later runs they are cleaned up,
        // with false passed to the cleanup.
        if(!host.isFirstRun())
            SubscriptionManager.cleanupSubscriptionsWith(subscription, false);
        else
            SubscriptionManager.hideAll(subscription);
        if(host.hasSession())
            bindSubscription(host);
        if(session != null)
            session.bindActivity(baseActivity);
        if(host.hasSession())
            subscription.setVisible(true);
        // The blank nav-menu screen does not refresh the pending state.
        if(!(baseActivity instanceof NavMenuBlankActivity) && session != null)
            session.getComponents().getPendingState().refresh();
        if(navMenu != null)
            navMenu.onResume();
        ViewHelper.updateDecorView(baseActivity.getWindow().getDecorView(), ActivityDialogs.isConfigMenuShowing(baseActivity));
        BaseActivity.updateIconsVisibility(baseActivity);
        // Tells the execution filter about the resume with the same arguments onDestroy later
        // passes for the destroy.
        ControlRegistry.getInstance().getOrCreateExecutionFilter().onActivityResumed(baseActivity, host.isShowDialogs(), host.getBaseActivity().getTelemetryComponent());
    }

    /**
     * Updates start here while the activity stays unbound; binding to the screen happens in
     * onResumeHost.
     */
    public void onStartHost() {
        Activity act = host.getActivity();
        if(session != null)
            session.unbindActivity(act);
        BaseSubscription subscription = host.getSubscription();
        subscription.startUpdates(act);
        subscription.unbindActivity(act);
    }

    public void refreshConfigMenuLater() {
        if(configMenu != null)
            BaseUIUtil.runOnMainThread(new Runnable() {
                public void run() {
                    refreshConfigMenu();
                }
            });
    }

    /**
     * A missing base activity counts as full screen, so the platform waiter still starts.
     */
    public final boolean isFullScreenMode() {
        BaseActivity baseActivity = host.getBaseActivity();
        return baseActivity == null || baseActivity.isFullScreenAllowed();
    }

    public TwsPlatform getSettingsState() {
        return navMenuHelper.getPlatform();
    }

    /**
     * Returning true stops showStartupDialogs from going on to the pending-dialog queue. Startup
     * and blank nav-menu screens never show request code 93.
     */
    public boolean showImpactDialogIfNeeded(Activity act) {
        if(BaseClient.getInstance().isTokenRefreshPending() &&
                !(act instanceof StartupActivity) && !(act instanceof NavMenuBlankActivity))
        {
            act.showDialog(93);
            return true;
        } else {
            return false;
        }
    }

    public final boolean showPendingCoreDialog() {
        BaseActivity baseActivity = host.getBaseActivity();
        final FragmentManager fm = baseActivity.getSupportFragmentManager();
        ILogger logger = baseActivity.logger;
        // Returns before polling, so the item stays queued for a later broadcast or startup pass.
        if(fm.isStateSaved()) {
            logger.log(".showPendingCoreDialog Fragment manager saved");
            return false;
        }
        DialogItem newItem = DialogsQueue.getInstance().poll();
        if ( newItem != null ) {
            // An item with priority Integer.MAX_VALUE first makes the shared factory reset its
            // dialogs.
            if (newItem.getPriority() == Integer.MAX_VALUE) {
                DialogFactoryHolder.DialogFactoryProvider.resetDialogs();
            }
            ILogger itemLogger = newItem.getLogger();
            if ( itemLogger != null ) {
                // The item's own logger gets the screen's log tag as prefix; items without one log
                // through the screen's logger.
                itemLogger = new PrefixedLogger(itemLogger, baseActivity.getLogTag());
            } else {
                itemLogger = logger;
            }
            DialogFragment dialog = null;
            if (newItem instanceof DialogItem.DialogItemBuilder) {
                dialog = GenericAlertDialogFragment.newInstance((DialogItem.DialogItemBuilder)newItem);
            } else {
                // An item of another type has already been taken from the queue and is only logged
                // here.
                itemLogger.log(".showPendingCoreDialog can't create dialog. Unknown descriptor type");
            }
            if (dialog != null) {
                dialog.show(fm, dialog.getClass().getSimpleName());
                return true;
            } else {
                itemLogger.log(".showPendingCoreDialog dialog was not created");
            }
        }
        return false;
    }

    /**
     * Returns whether a sheet is showing, which stops showStartupDialogs. It first lets the
     * activity try its own SMS sheet. Otherwise a missing or unlisted network country always gets
     * the sheet, and a listed country goes by the stored counter.
     */
    public boolean showSmsAuthBottomSheet(BaseActivity baseActivity) {
        TelephonyManager telephonyManager;
        String countryCode;
        boolean sheetWasShown = false;

        if (BaseClient.getInstance().shouldShowSmsAuthPrompt() && baseActivity != null && baseActivity.shouldShowRoRwSwitch()) {
            sheetWasShown = baseActivity.tryShowSmsSheet(readOnlyRunnable);
            if (!sheetWasShown) {
                // "phone" is Context.TELEPHONY_SERVICE; a null manager leaves the country code
                // null, which takes the always-show branch.
                telephonyManager = (TelephonyManager) ServiceLocator.getPlatformServices().getContext().getSystemService("phone");
                if (telephonyManager == null) {
                    Logger.logWarning("SMS to SecureApp bottom sheet, telephony manager is null");
                }
                countryCode = telephonyManager != null ? telephonyManager.getNetworkCountryIso() : null;
                if (Logger.isDebugEnabled()) {
                    Logger.logDebug(String.format("SMS to SecureApp bottom sheet, country code=\"%s\"", new Object[]{countryCode}));
                }
                AppSettingsStore persistentStore = ServiceLocator.getPersistentStore();
                // Locale.getCountry returns upper-case codes, so the reported code is upper-cased
                // before the lookup, e.g. "us" becomes "US".
                if (StringUtils.isEmpty(countryCode) || !smsCountryCodes.contains(countryCode.toUpperCase())) {
                    baseActivity.showSmsToLorvaViaSheet(readOnlyRunnable);
                    sheetWasShown = true;
                } else {
                    // in the listed countries every fourth time the sheet is skipped
                    if (persistentStore.getCount() % 4 == 0) {
                        // The skip sets the same cleanup flag as the first step of
                        // readOnlyRunnable, but does not rerun the startup dialogs.
                        ControlRegistry.getInstance().setCleanupRunning(true);
                    } else {
                        baseActivity.showSmsToLorvaViaSheet(readOnlyRunnable);
                        sheetWasShown = true;
                    }
                    persistentStore.setVersion(1 + persistentStore.getCount());
                }
            }
        }
        return sheetWasShown;
    }

    public void toggleNavMenu() {
        if (navMenu != null)
            navMenu.toggleDrawer();
    }

    /** Rebuilds the menu and the config menu from the current state. */
    public void refresh() {
        if (navMenu != null)
            navMenu.refreshMenu();
        refreshConfigMenuLater();
    }

    /** True until the screen is destroyed. */
    public boolean isActive() {
        return !destroyed;
    }

    /** A screen saved away shows again with its menu closed. */
    public void onSaveState() {
        if (navMenu != null)
            navMenu.closeDrawerIfOpen();
    }

    /** Puts the content into the navigation drawer, when this logic has one; the drawer's header shows the logged-in user's account, so screens before a login have none. */
    public View wrapContentView(View view, BaseActivity baseActivity) {
        navMenu = UserPersistentStorage.instance != null ? createNavMenu(view, baseActivity) : null;
        return navMenu != null ? navMenu.getDrawerLayout() : view;
    }

    public void refreshNavMenu() {
        if(navMenu != null)
            navMenu.refreshMenu();
    }

    public void showSelectionDialog() {
        // Calls request code 36 again so the cached dialog's message lists the current pending
        // items; the returned dialog is not shown here.
        if(alertDialog != null)
            createDialog(36);
    }

    static  {
        // Locale's constants give "US", "CA", "JP" and "FR".
        smsCountryCodes = Arrays.asList(new String[] {
            Locale.US.getCountry(), Locale.CANADA.getCountry(), Locale.JAPAN.getCountry(), Locale.FRANCE.getCountry()
        });
    }

    /**
     * A missing subscription is skipped. Otherwise it is unbound before its updates stop.
     */
    public void disconnectSubscription(ActivityHost activityhost) {
        BaseSubscription subscription = activityhost.getSubscription();
        if(subscription != null) {
            Activity activity = activityhost.getActivity();
            subscription.unbindActivity(activity);
            subscription.stopUpdates(activity);
        }
    }

    public abstract void showStartupFragment(Activity activity);

    public abstract NavMenuBase createNavMenu(View view, BaseActivity baseActivity);

    /**
     * Screens with the title bar enabled, or with no base activity yet, get the login session at
     * construction.
     */
    public final boolean isActivityEligible() {
        BaseActivity baseActivity = host.getBaseActivity();
        return baseActivity == null || baseActivity.isTitleBarEnabled();
    }

    /**
     * Shows at most one queued dialog, then re-registers the receiver for further queue additions.
     * Alerts are processed only when no dialog was shown and the screen does not skip pending
     * work.
     */
    public final void registerLocalReceiver() {
        boolean pendingDialogWasShown;
        BaseActivity baseActivity = host.getBaseActivity();
        pendingDialogWasShown = showPendingCoreDialog();
        // Unregistering first keeps a single registration when this runs again from startFlow or
        // showStartupDialogs.
        LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(pendingDialogReceiver);
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(pendingDialogReceiver, new IntentFilter(DialogsQueue.dialogAddedAction));
        if(!pendingDialogWasShown && !shouldSkipPending())
            processAlert(baseActivity);
    }

    /**
     * Returning true makes registerLocalReceiver skip processAlert.
     */
    public boolean shouldSkipPending()
    {
        return false;
    }

    /**
     * If the callback cannot proceed, the connection options are shown and alerts stay
     * unprocessed. In demo mode the startup fragment replaces onAlertsProcessed.
     */
    public void processAlert(AlertDialogs.AlertCallback alertcallback) {
        if(!alertcallback.canProceed()) {
            ControlRegistry.getInstance().getConnectionOptions().showFor(host.getBaseActivity());
            return;
        }
        if(BaseClient.getInstance().isDemo())
            showStartupFragment(alertcallback.getHostActivity());
        else
            alertcallback.onAlertsProcessed();
    }

    /**
     * Dismisses the current dialog, then acts only when logged in. Each check short-circuits: a
     * shown SMS sheet or refresh dialog, a screen that cannot proceed, or pending startup params
     * all keep the receiver from being registered now.
     */
    public void showStartupDialogs() {
        BaseActivity baseActivity = host.getBaseActivity();
        baseActivity.dismissActiveDialog();
        if(ControlRegistry.getInstance().isLoggedIn()) {
            if(!showSmsAuthBottomSheet(baseActivity) && !showImpactDialogIfNeeded(baseActivity) && baseActivity.canProceed() &&
                    !AppStartupParamsMgr.hasPendingParams())
            {
                registerLocalReceiver();
            }
        }
    }

    /**
     * Unlike wrapContentView, this does not check UserPersistentStorage, so createNavMenu must
     * return a menu here.
     */
    public DrawerLayout attachNavMenu(View view, BaseActivity baseActivity) {
        navMenu = createNavMenu(view, baseActivity);
        return navMenu.getDrawerLayout();
    }

    public boolean hasPendingSubscription() {
        // Without a session there is nothing pending.
        if(session == null)
            return false;
        else
            return session.getComponents().getPendingState().isPending();
    }


    public boolean hasConfigMenu() {
        return configMenu != null;
    }

    /**
     * isShowDialogs defaults to true and onRelease defaults to doing nothing; the subscription is
     * the screen's default one.
     */
    public interface ActivityHost
    {

        public default boolean isLoggedIn() {
            return ControlRegistry.getInstance().isLoggedIn();
        }

        public abstract BaseActivity getBaseActivity();

        /**
         * True makes onResumeHost hide other subscriptions instead of cleaning them up.
         */
        public abstract boolean isFirstRun();

        /**
         * Gates binding the subscription and making it visible in onResumeHost.
         */
        public abstract boolean hasSession();

        public default void onRelease() {
        }

        public default BaseSubscription getSubscription() {
            return defaultSubscription();
        }

        public abstract BaseSubscription defaultSubscription();

        /** The navigation (menu or bottom bar) shows the current state again. */
        public default void updateNavigation() {
        }

        public abstract Activity getActivity();

        /**
         * Passed to the execution filter on resume and destroy.
         */
        public default boolean isShowDialogs() {
            return true;
        }
    }
}
