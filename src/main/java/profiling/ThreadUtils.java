package profiling;

import android.os.Looper;

/**
 * Which thread the code runs on.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().isCurrentThread();
    }

    public static boolean isUiThread() {
        return isMainThread();
    }
}
