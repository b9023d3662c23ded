package config;

import android.content.Context;
import android.content.pm.PackageManager;

import atws.shared.app.BaseApp;

import control.ControlRegistry;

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
