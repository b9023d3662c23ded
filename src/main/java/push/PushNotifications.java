package push;

import android.os.Build;

/**
 * The app's push notifications. needsPermission: the system asks the user before the app may post
 * notifications (Android 13 and later).
 */
public class PushNotifications {

    public static boolean needsPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
