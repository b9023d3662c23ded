package atws.shared.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The running platform of the application: the one instance created at start (TwsPlatform), the
 * main thread and platform-events thread helpers, the upgrade state of this start, the
 * foreground/background state of its screens and the exit of the application.
 */
public abstract class BaseTwsPlatform {

    /** Who set up the platform. */
    public enum PlatformContext {
        TwsApp
    }

    /** How this start relates to the previous one, from the build id stored by the previous start. */
    public enum UpgradeState {
        NEW_USER, UPGRADE, NORMAL;

        public String codeName() {
            return name();
        }

        public static boolean isNewUser() {
            return getUpgradeState() == NEW_USER;
        }

        public static boolean isUpgradeOrNewUser() {
            UpgradeState state = getUpgradeState();
            return state == NEW_USER || state == UPGRADE;
        }
    }

    private static final Handler s_mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService s_platformEvents = Executors.newSingleThreadExecutor(r -> new Thread(r, "Platform events"));
    private static volatile BaseTwsPlatform s_instance;
    private static volatile UpgradeState s_upgradeState;

    private final PlatformContext m_platformContext;
    private final AutoUnsubscriber m_subscriptions = new AutoUnsubscriber();
    private int m_connectedScreens;

    public BaseTwsPlatform(PlatformContext platformContext) {
        m_platformContext = platformContext;
        s_instance = this;
    }

    public static BaseTwsPlatform getInstance() {
        return s_instance;
    }

    public PlatformContext getPlatformContext() {
        return m_platformContext;
    }

    public static UpgradeState upgradeState() {
        return s_upgradeState;
    }

    public static UpgradeState getUpgradeState() {
        return s_upgradeState;
    }

    public static void setUpgradeState(UpgradeState upgradeState) {
        s_upgradeState = upgradeState;
    }

    /** Runs on the platform init thread; subclasses set up their parts around it. */
    public void initialize() {
        // the shared layer keeps nothing of its own to set up
    }

    /**
     * The shared layer's part of the start: the platform follows the application's screens, so
     * that it is in the foreground while one of them is started and in the background otherwise.
     */
    public static void initCommon() {
        BaseApp.instance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // screens started since the platform came up (one started before is not counted)
            private final Set<Activity> m_started = Collections.newSetFromMap(new IdentityHashMap<>());

            @Override
            public void onActivityStarted(Activity activity) {
                BaseTwsPlatform platform = s_instance;
                if (m_started.isEmpty() && m_started.add(activity) && platform != null) {
                    platform.onForeground();
                } else {
                    m_started.add(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                BaseTwsPlatform platform = s_instance;
                if (m_started.remove(activity) && m_started.isEmpty() && platform != null) {
                    platform.onBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public abstract boolean isReady();

    /**
     * Tears the platform down: fullShutdown also for a running platform, forceExit ends the
     * process, clientLogoutAllowed lets the session log out first.
     */
    public abstract void destroyApp(boolean fullShutdown, boolean forceExit, boolean clientLogoutAllowed);

    /** The subscriptions of the shared layer, released a while after the application went to the background. */
    public AutoUnsubscriber subscriptions() {
        return m_subscriptions;
    }

    public void onBackground() {
        m_subscriptions.onPause();
    }

    public void onForeground() {
        m_subscriptions.onResume();
    }

    /**
     * The login options screen let go of the settings it edits: the connection takes them up again
     * (the host setting and SSL), as at the platform's start.
     */
    public static void release() {
        BaseTwsPlatform platform = s_instance;
        if (platform != null) {
            platform.applyConnectionSettings();
        }
    }

    /** Hands the login options' connection settings to the connection; the shared layer has none. */
    protected void applyConnectionSettings() {
    }

    /** A screen of the application attached to the platform: the first one brings it to the foreground. */
    public synchronized void connect() {
        if (m_connectedScreens++ == 0) {
            onForeground();
        }
    }

    /** A screen went away: without screens the platform is in the background. */
    public synchronized void disconnect() {
        if (m_connectedScreens > 0 && --m_connectedScreens == 0) {
            onBackground();
        }
    }

    /** Keys can be kept in the Android key store from Android 6 on. */
    public boolean supportsSecureStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void exit(boolean forceExit) {
        destroyApp(true, forceExit, true);
    }

    public void exitApp(boolean forceExit) {
        exit(forceExit);
    }

    /** Leaves the application: the platform shuts down, the process stays. */
    public static void exit() {
        BaseTwsPlatform platform = s_instance;
        if (platform != null) {
            platform.exit(false);
        }
    }

    /**
     * The platform can't go on in this process (it was set up before the screens asked for it):
     * it shuts down without logging out, and the launcher starts it again (StartupTasks).
     */
    public void requestRestart(boolean forceExit) {
        destroyApp(true, forceExit, false);
    }

    public static void killProcess() {
        Process.killProcess(Process.myPid());
    }

    public static void post(Runnable task) {
        s_mainHandler.post(task);
    }

    public static void postOnUiThread(Runnable task) {
        post(task);
    }

    public static void postToUi(Runnable task) {
        post(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        s_mainHandler.postDelayed(task, delayMs);
    }

    public static void runOnUiThreadDelayed(Runnable task, long delayMs) {
        postDelayed(task, delayMs);
    }

    public static void cancel(Runnable task) {
        s_mainHandler.removeCallbacks(task);
    }

    /** Runs the task now when on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(task);
        }
    }

    public static void runOnUi(Runnable task) {
        runOnUiThread(task);
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    public static void runOnMain(Runnable task) {
        runOnUiThread(task);
    }

    /** Runs the task on the one thread that handles the platform's events in order. */
    public static void runOnPlatformEventsThread(Runnable task) {
        s_platformEvents.execute(task);
    }

    /** Runs the task on the main thread once the platform is ready (now, if it is). */
    public static void runWhenReady(Runnable task) {
        BaseTwsPlatform platform = s_instance;
        if (platform != null && platform.isReady()) {
            runOnUiThread(task);
            return;
        }
        Context context = BaseApp.instance();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                LocalBroadcastManager.getInstance(c).unregisterReceiver(this);
                task.run();
            }
        }, new IntentFilter("atws.app.service.PLATFORM_READY"));
    }
}
