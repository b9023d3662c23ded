package atws.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import app.attrs.AppHostImpl;
import app.attrs.LoginAwareApp;
import app.navigation.ServiceLocator;
import atws.shared.app.BaseApp;
import atws.shared.app.ClientConfig;
import atws.shared.persistent.PersistentSettings;

import java.util.ArrayList;
import java.util.List;

import utils.ExceptionFormatter;

/**
 * The Application of the program. Android creates it before any activity; it keeps what the
 * start of the process sets up (the startup error shown by the launcher's crash screen, the
 * receivers registered for the whole application) and is reached through instance() by code
 * without a Context.
 */
public class TwsApp extends LoginAwareApp {

    private static volatile boolean s_launched;

    private final List<BroadcastReceiver> m_appReceivers = new ArrayList<>();
    private volatile Throwable m_startupError;
    private Runnable m_startupCallback;

    public static TwsApp instance() {
        return (TwsApp) BaseApp.instance();
    }

    public static TwsApp getInstance() {
        return instance();
    }

    /**
     * True when the running application is this one: activities refuse to be created otherwise.
     */
    public static boolean isTwsApp() {
        return BaseApp.instance() instanceof TwsApp;
    }

    /**
     * True once this process went through the launcher (LauncherActivity.launchMainFlow), false
     * when the system recreated an inner activity directly in a new process.
     */
    public static boolean isCorrStart() {
        return s_launched;
    }

    /** The application's log is set up (the platform installed its exception handler). */
    public static boolean isLogInitialized() {
        return ExceptionFormatter.handler() != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PersistentSettings.init(this);
        AppHostImpl.initAppType();
        ClientConfig.init();
        ServiceLocator.setServices(new TwsAppServices(this));
    }

    public void setLaunched(boolean launched) {
        s_launched = launched;
    }

    public Throwable getStartupError() {
        return m_startupError;
    }

    public void setStartupError(Throwable startupError) {
        m_startupError = startupError;
    }

    public void setStartupCallback(Runnable startupCallback) {
        m_startupCallback = startupCallback;
    }

    /**
     * Registers a receiver for the application's lifetime; unregisterAppReceivers drops all of
     * them. exported tells whether other applications may send to it (Android 13 asks for it).
     */
    public void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        synchronized (m_appReceivers) {
            m_appReceivers.add(receiver);
        }
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (m_appReceivers) {
            m_appReceivers.remove(receiver);
        }
        try {
            super.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // already unregistered: unregisterAppReceivers drops every app receiver, the platform's shutdown its own again
        }
    }

    public void unregisterAppReceivers() {
        List<BroadcastReceiver> receivers;
        synchronized (m_appReceivers) {
            receivers = new ArrayList<>(m_appReceivers);
        }
        for (BroadcastReceiver receiver : receivers) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * The stored data of the application can't be used: the launcher shows its own message for it.
     */
    public static class InvalidDataStateException extends RuntimeException {
        public InvalidDataStateException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
