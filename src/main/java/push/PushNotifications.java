package push;

import android.os.Build;

/**
 * The app's push notifications. needsPermission: the system asks the user before the app may post
 * notifications (Android 13 and later). Push goes through the vendor's push service, a device service
 * that is not part of this build (com.ibpush.service.PushService is its stand-in): push is off, and a
 * registration is told that there is no push service.
 */
public class PushNotifications {

    private static final PushNotifications INSTANCE = new PushNotifications();

    /** Told the outcome of a registration with the push service. */
    public interface PushListener {
        void onSuccess(PushToken token);

        void onError(String error);
    }

    /** The token under which the push service reaches this device. */
    public static class PushToken {
        private final String m_value;

        public PushToken(String value) {
            m_value = value;
        }

        @Override
        public String toString() {
            return m_value;
        }
    }

    public static PushNotifications instance() {
        return INSTANCE;
    }

    public static boolean needsPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /** The push service is there and switched on (never in this build: it has no push service). */
    public static boolean isEnabled() {
        return false;
    }

    /** Registers this device with the platform's push service; the listener gets the outcome. */
    public void register(PushListener listener) {
        listener.onError("no push service on this platform");
    }
}
