package push;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * The battery side of push notifications: a push reaches a sleeping device only when the app is
 * exempt from battery optimization. The login screen logs the state and asks the user for the
 * exemption once a run while the app is not exempt.
 */
public final class PushUtils {
    private static volatile boolean s_exemptionRequested;

    private PushUtils() {
    }

    /** Whether the system leaves the app out of battery optimization. */
    public static boolean isBatteryExempt(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static String getBatteryOptimizationStatus(Context context) {
        return isBatteryExempt(context) ? "exempt" : "optimized";
    }

    /** force asks again even when it was asked before in this run. */
    public static boolean shouldRequestBatteryExemption(Context context, boolean force) {
        if (isBatteryExempt(context) || (s_exemptionRequested && !force)) {
            return false;
        }
        s_exemptionRequested = true;
        return true;
    }
}
