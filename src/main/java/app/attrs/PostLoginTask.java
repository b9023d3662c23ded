/*
 * Runs the second phase of login. run() first requests Impact settings when connected on that app
 * type. It then resets contract matching and clears the time-series and session caches. It
 * continues at once, or hands the continuation to a storage-migration callback when storage is not
 * ready. The continuation goes through StartupManager.runAfterStartup, so continueLogin runs only
 * after startup. continueLogin records a paid login in persistent settings, tells the session it
 * is logged in, and steps LoginSubscription through its reset, notify and finish calls. Both run()
 * and continueLogin() return early while LoginSubscription reports login blocked.
 */
package app.attrs;

import atws.activity.melneno.restapiwebapp.lens.LensStatesManager;
import atws.app.TwsApp;
import atws.shared.app.StartupManager;
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;
import atws.shared.persistent.PersistentSettings;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;

import account.Account;

import matching.ContractMatcher;

import control.AppType;
import control.ControlRegistry;
import control.FeatureFlags;

import history.TimeSeriesManager;

import utils.FeaturesHelper;

public class PostLoginTask implements Runnable {
    private final LoginSubscription loginSubscription;

    public PostLoginTask(LoginSubscription loginSubscription) {
        this.loginSubscription = loginSubscription;
    }

    public final void continueLogin() {
        // Checked again here because this call comes later through runAfterStartup, and login may
        // have been blocked in between.
        if (LoginSubscription.isLoginBlocked(loginSubscription)) {
            return;
        }
        if (LoginSubscription.getLoginSession(loginSubscription).isPaid()) {
            PersistentSettings settings = LoginSubscription.persistentSettings();
            // The flag is written only when it is still false, so the setter runs at most once per
            // stored settings.
            if (!settings.isPaidWasLogged()) {
                settings.setPaidWasLogged(true);
            }
        }
        LoginSubscription.getLoginSession(loginSubscription).onLoggedIn();
        LoginSubscription.progressDialogState.applyFlag(LoginSubscription.isLoginFlagSet(loginSubscription));
        // Feature-dependent work is handed to FeaturesHelper's whenLoaded instead of running
        // inline here.
        FeaturesHelper.instance().whenLoaded(() -> onFeaturesLoaded());
        LoginSubscription.resetAuthState(loginSubscription);
        LoginSubscription.clearPendingStates(loginSubscription);
        LoginSubscription.notifyLoginReady(loginSubscription);
        LoginSubscription.finishLoginFlow(loginSubscription);
    }

    public final void onFeaturesLoaded() {
        LoginSubscription.handleFeaturesLoaded(loginSubscription);
    }

    public final void scheduleContinueLogin() {
        StartupManager.runAfterStartup(() -> continueLogin());
    }

    @Override
    public void run() {
        if (LoginSubscription.isLoginBlocked(loginSubscription)) {
            return;
        }

        ControlRegistry control = ControlRegistry.instance();
        // Impact settings are requested only with a live connection on that app type; a null
        // account only logs a warning, and login goes on.
        if (control.isConnected() && AppType.impactNonGlobalTrader()) {
            Account account = control.account();
            if (account != null) {
                LensStatesManager.instance().requestSettings(TwsApp.instance(), account.accountId());
            } else {
                loginSubscription.getLogger().warn(".onLoginImp step2Task. Can't request for Impact settings. Account is null");
            }
        }

        // Matching and cached history are reset before continuing, so the new session starts
        // without data held from an earlier one.
        ContractMatcher.reset();
        TimeSeriesManager timeSeriesManager = LoginSubscription.platformInstanceStatic().getTimeSeriesManager();
        if (timeSeriesManager != null) {
            timeSeriesManager.clearCache();
        }
        LoginSubscription.getLoginSession(loginSubscription).dataCache().clear();

        Runnable scheduleContinue = () -> scheduleContinueLogin();
        PersistentState state = UserPersistentStorage.getStorageApi();
        // With no storage API yet, or a migration still pending, the continuation waits for the
        // migration: the task is started, the callback is added as a listener, and checkState() is
        // then called on it.
        if (state == null || state.isMigrationPending()) {
            StorageCompletionCallback callback = new StorageCompletionCallback(this, scheduleContinue);
            WatchlistToCcpStorageMgr.startTask(WatchlistToCcpStorageMgr.createTask(callback));
            WatchlistToCcpStorageMgr.addListener(callback);
            callback.checkState();
        } else {
            scheduleContinue.run();
        }

        // Login options open right after the continuation is scheduled, so they may appear before
        // continueLogin has run.
        if (FeatureFlags.loginOptionsEnabled()) {
            LoginSubscription.openLoginOptions(loginSubscription);
        }
    }
}
