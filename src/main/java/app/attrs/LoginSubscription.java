package app.attrs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.ces.CesConfigMgr;
import app.navigation.ActivityDialogs;
import app.navigation.ServiceLocator;

import atws.app.TwsApp;
import atws.shared.activity.base.ActionHelper;
import atws.shared.app.ActiveSession;
import atws.shared.app.BaseClient;
import atws.activity.navmenu.NavMenuBlankActivity;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.LogoutHandler;
import atws.shared.app.SslCertificateController;
import atws.shared.app.StartupManager;
import atws.shared.app.TwsKeepForegroundService;
import atws.shared.persistent.PersistentSettings;
import atws.shared.persistent.UserPersistentStorage;

import control.ControlRegistry;
import control.LogoutReason;

import melneno.WebAppDescriptorsMetaData;

import session.LoginSession;

import utils.FeaturesHelper;
import utils.Logger;

/**
 * The login state of the application, one for its lifetime (AppContext holds it): whether a login
 * may start (the platform is ready, none runs), the session of a successful login and the steps
 * after it (PostLoginTask, then the main screen), what the login screen shows when it comes back
 * (an error, a cleared password), and the prompts that the login flow leaves for the screens.
 */
public class LoginSubscription extends ActionHelper implements ActiveSession {

    /** Whether the login progress is shown while the steps after a login run. */
    public static class ProgressDialogState {
        private volatile boolean m_shown;

        public void applyFlag(boolean shown) {
            m_shown = shown;
        }

        public boolean isShown() {
            return m_shown;
        }
    }

    /** A message of the login flow that the user confirms in a dialog of the current screen. */
    public static class Prompt {
        private final int m_dialogId;
        private volatile String m_message;

        Prompt(int dialogId) {
            m_dialogId = dialogId;
        }

        public void setMessage(String message) {
            m_message = message;
        }

        public boolean isPending() {
            return m_message != null;
        }

        public Dialog createDialog() {
            Activity activity = ActivityDialogs.getCurrentActivity();
            if (activity == null || m_message == null) {
                return null;
            }
            return new AlertDialog.Builder(activity)
                    .setMessage(m_message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> m_message = null)
                    .create();
        }
    }

    /** The prompts that the screens show for the login flow, and their showing on a resumed screen. */
    public class Components {
        private final Prompt m_primaryPrompt = new Prompt(39);
        private final Prompt m_secondaryPrompt = new Prompt(145);
        private final PendingState m_pendingState = new PendingState();

        public Prompt getPrimaryPrompt() {
            return m_primaryPrompt;
        }

        public Prompt getSecondaryPrompt() {
            return m_secondaryPrompt;
        }

        public PendingState getPendingState() {
            return m_pendingState;
        }
    }

    /** Shows the pending prompts on the screen that was just resumed. */
    public class PendingState {
        /** A prompt waits to be shown while the session's pending flag is on. */
        public boolean isPending() {
            return m_pendingFlag && (m_components.m_primaryPrompt.isPending() || m_components.m_secondaryPrompt.isPending());
        }

        @SuppressWarnings("deprecation")
        public void refresh() {
            Activity activity = ActivityDialogs.getCurrentActivity();
            if (activity == null || !m_pendingFlag) {
                return;
            }
            for (Prompt prompt : new Prompt[] {m_components.m_primaryPrompt, m_components.m_secondaryPrompt}) {
                if (prompt.isPending()) {
                    activity.showDialog(prompt.m_dialogId);
                }
            }
        }
    }

    public static final ProgressDialogState progressDialogState = new ProgressDialogState();

    private final Components m_components = new Components();
    private final List<Runnable> m_afterLogin = new ArrayList<>();
    private volatile LoginSession m_session;
    private volatile boolean m_platformInitialized;
    private volatile boolean m_loginInProgress;
    private volatile boolean m_blocked;
    private volatile boolean m_authPending;
    private volatile boolean m_pendingFlag = true;
    private volatile boolean m_screenOn = true;
    private volatile boolean m_finishDeferred;
    private volatile String m_pendingError;
    private volatile Runnable m_pendingTask;
    private SslCertificateController m_sslController;

    public LoginSubscription() {
        super(new SubscriptionKey("LoginSubscription"));
        BaseClient.setActiveSession(this);
    }

    public static Class<?> loginActivityClass() {
        return ServiceLocator.instance().loginActivityClass();
    }

    /** The platform finished its start: logins can begin. */
    public void onPlatformInitialized() {
        m_platformInitialized = true;
    }

    public boolean isReadyForLogin() {
        return m_platformInitialized && !m_loginInProgress;
    }

    public boolean isLoginInProgress() {
        return m_loginInProgress;
    }

    public Components getComponents() {
        return m_components;
    }

    /** The login's check of the server's certificate, whose dialogs ask the user to trust it. */
    @Override
    public synchronized SslCertificateController getLoginProcessor() {
        if (m_sslController == null) {
            m_sslController = new SslCertificateController(this, this);
            m_sslController.createDialogs();
        }
        return m_sslController;
    }

    /**
     * The server accepted the login: the user's storage opens, and the steps after the login run
     * on the startup worker (PostLoginTask).
     */
    public void onLoginSuccess(LoginSession session) {
        m_session = session;
        m_loginInProgress = true;
        m_blocked = false;
        m_authPending = false;
        m_pendingError = null;
        progressDialogState.applyFlag(true);
        Logger.log("LoginSubscription.onLoginSuccess " + session, true);
        UserPersistentStorage.init(session.getUsername(), TwsApp.instance());
        TwsKeepForegroundService.start(TwsApp.instance());
        if (!getAccountInfo().getPolicies().isBulletinDisabled()) {
            BaseClient.getInstance().getFyiRegistration().requestBulletins(m_bulletinStore);
        }
        WebAppDescriptorsMetaData.requestFiles();
        PostLoginTask task = new PostLoginTask(this);
        StartupManager manager = StartupManager.instance();
        if (manager != null) {
            manager.execute(task);
        } else {
            task.run();
        }
    }

    /**
     * The user chose read-only access instead of a second factor: the session is marked read-only
     * (screens that trade ask for a full login) and the held credentials log in again.
     */
    public void loginReadOnly() {
        ControlRegistry.getInstance().setReadOnlyMode(true);
        login.LoginManager.getInstance().onConnected(System.currentTimeMillis(), false);
    }

    private final atws.shared.bulletin.BulletinStore m_bulletinStore = new atws.shared.bulletin.BulletinStore();

    @Override
    public atws.shared.bulletin.BulletinStore getBulletinStore() {
        return m_bulletinStore;
    }

    /** Bulletins come to users whose allowed features (given at login) include "bulletins". */
    @Override
    public AccountInfo getAccountInfo() {
        return () -> () -> !FeaturesHelper.getInstance().has("bulletins");
    }

    /** The session ended (logout, lost connection): a login that was still running stops. */
    public void resetLoginState() {
        m_blocked = m_loginInProgress;
        m_loginInProgress = false;
        m_session = null;
        m_finishDeferred = false;
        progressDialogState.applyFlag(false);
    }

    /** The login failed on the credentials: the login screen clears the password and shows why. */
    public void onLoginFailed(String error) {
        m_authPending = true;
        m_pendingError = error;
    }

    public void showPendingError() {
        String error = m_pendingError;
        m_pendingError = null;
        Activity activity = ActivityDialogs.getCurrentActivity();
        if (error != null && activity != null) {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        }
    }

    public boolean isAuthFlagSet() {
        return m_authPending;
    }

    public void setAuthPending(boolean pending) {
        m_authPending = pending;
    }

    /** Whether a resumed screen shows the pending prompts; reset (dialogs 3 and 93), the session ends and the login screen opens. */
    public void setPendingFlag(boolean pending) {
        m_pendingFlag = pending;
        if (!pending) {
            LogoutHandler.logout(LogoutReason.USER);
        }
    }

    /** What the login screen wants done once the login completes (null: nothing). */
    public void setPendingTask(Runnable task) {
        m_pendingTask = task;
    }

    /** While the screen is off, the main screen waits to open until it is on again. */
    public void setScreenOn(boolean screenOn) {
        m_screenOn = screenOn;
        if (screenOn && m_finishDeferred) {
            m_finishDeferred = false;
            BaseTwsPlatform.post(this::openMainScreen);
        }
    }

    /** Runs the task after the login completes (now, if a session runs). */
    public void runAfterLogin(Runnable task) {
        synchronized (m_afterLogin) {
            if (m_session == null || m_loginInProgress) {
                m_afterLogin.add(task);
                return;
            }
        }
        BaseTwsPlatform.runOnUiThread(task);
    }

    public static LoginSession getLoginSession(LoginSubscription ls) {
        return ls.m_session;
    }

    public static boolean isLoginBlocked(LoginSubscription ls) {
        return ls.m_blocked || ls.m_session == null;
    }

    public static boolean isLoginFlagSet(LoginSubscription ls) {
        return ls.m_loginInProgress;
    }

    public static void resetAuthState(LoginSubscription ls) {
        ls.m_authPending = false;
    }

    public static void clearPendingStates(LoginSubscription ls) {
        ls.m_pendingError = null;
        ls.m_pendingFlag = true;
    }

    public static PersistentSettings persistentSettings() {
        return PersistentSettings.instance;
    }

    public static ControlRegistry platformInstanceStatic() {
        return ControlRegistry.getInstance();
    }

    /** The server's features for this user are known: what depends on them is set up again. */
    public static void handleFeaturesLoaded(LoginSubscription ls) {
        FeaturesHelper.update();
        CesConfigMgr.INSTANCE.fetchConfigs(TwsApp.instance());
    }

    /** Runs what the login screen asked to do once logged in. */
    public static void openLoginOptions(LoginSubscription ls) {
        Runnable task = ls.m_pendingTask;
        ls.m_pendingTask = null;
        if (task != null) {
            BaseTwsPlatform.post(task);
        }
    }

    /** The tasks that waited for the login run. */
    public static void notifyLoginReady(LoginSubscription ls) {
        ls.m_loginInProgress = false;
        List<Runnable> tasks;
        synchronized (ls.m_afterLogin) {
            tasks = new ArrayList<>(ls.m_afterLogin);
            ls.m_afterLogin.clear();
        }
        for (Runnable task : tasks) {
            BaseTwsPlatform.post(task);
        }
    }

    /** The login is complete: the main screen opens (once the screen is on). */
    public static void finishLoginFlow(LoginSubscription ls) {
        progressDialogState.applyFlag(false);
        if (ls.m_screenOn) {
            BaseTwsPlatform.post(ls::openMainScreen);
        } else {
            ls.m_finishDeferred = true;
        }
    }

    private void openMainScreen() {
        Activity current = ActivityDialogs.getCurrentActivity();
        Context context = current != null ? current : TwsApp.instance();
        Intent intent = new Intent(context, NavMenuBlankActivity.class);
        if (current == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (current != null && current.getClass() == loginActivityClass()) {
            current.finish();
        }
    }
}
