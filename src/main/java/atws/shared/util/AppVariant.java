package atws.shared.util;

import android.content.Context;
import android.content.pm.PackageManager;

import atws.shared.app.BaseApp;

/**
 * The app variants on the device: the main app and the lighter ones (which point their users at
 * the main app for what they lack).
 */
public class AppVariant {
    /** The package of the main app. */
    public static final String MAIN_APP_PACKAGE = "atws.app";

    public static boolean isMainAppInstalled() {
        Context context = BaseApp.instance();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(MAIN_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
