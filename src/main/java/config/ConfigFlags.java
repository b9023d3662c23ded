package config;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import atws.app.R;
import atws.shared.app.BaseApp;
import atws.shared.gcm.GcmAvailability;
import atws.shared.persistent.PersistentSettings;

import control.ControlRegistry;

import gcm.GcmListener;

import resources.ResourceStrings;

/**
 * Flags of what the app may ask of the user in this session, and what the device's Google
 * services allow (whether the Play services package is installed).
 */
public final class ConfigFlags {
    private static final String GOOGLE_SERVICES_PACKAGE = "com.google.android.gms";

    private ConfigFlags() {
    }

    /** The app may ask for a rating only a user logged in to the broker's server (not a demo or offline session). */
    public static boolean ratingAllowed() {
        return ControlRegistry.isInteractiveLogin();
    }

    private static final List<GcmListener> s_gcmListeners = new CopyOnWriteArrayList<>();
    private static volatile Boolean s_lastGcmAvailable;

    /**
     * Whether push notifications can reach this device: the debug setting that simulates it when
     * set, else whether the Google services are installed. A check that finds it changed tells
     * the listeners.
     */
    public static GcmAvailability gcmAvailability() {
        PersistentSettings settings = PersistentSettings.instance;
        Boolean simulated = settings != null ? settings.getSimGcmAvailability() : null;
        boolean available = simulated != null ? simulated : isGoogleServicesAvailable();
        GcmAvailability availability = new GcmAvailability(available,
                available ? null : ResourceStrings.getString(R.string.PUSH_NOTIFICATIONS_UNAVAILABLE));
        Boolean last = s_lastGcmAvailable;
        s_lastGcmAvailable = available;
        if (last != null && last != available) {
            for (GcmListener listener : s_gcmListeners) {
                listener.onChanged(availability);
            }
        }
        return availability;
    }

    public static void addListener(GcmListener listener) {
        if (!s_gcmListeners.contains(listener)) {
            s_gcmListeners.add(listener);
        }
    }

    public static void removeListener(GcmListener listener) {
        s_gcmListeners.remove(listener);
    }

    public static boolean isGoogleServicesAvailable() {
        Context context = BaseApp.instance();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
