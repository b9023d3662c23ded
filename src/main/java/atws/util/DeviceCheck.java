package atws.util;

import android.app.Activity;
import android.os.Build;

import utils.Logger;

/**
 * Whether this device can run the application's screens: its Android must be at least the one
 * that the application was built for. A screen that resumes on a device that fails the check
 * finishes.
 */
public class DeviceCheck {

    private static boolean s_warned;

    public static boolean isSupported(Activity activity) {
        boolean supported = Build.VERSION.SDK_INT >= activity.getApplicationInfo().minSdkVersion;
        if (!supported && !s_warned) {
            s_warned = true;
            Logger.warning("DeviceCheck: Android " + Build.VERSION.SDK_INT + " is older than the application needs");
        }
        return supported;
    }

    public static void onResume(Activity activity) {
        if (!isSupported(activity)) {
            activity.finish();
        }
    }

    public static void onPause() {
        // the check keeps nothing while no screen is shown
    }

    public static void onSave() {
        // the check keeps nothing in a screen's saved state
    }
}
