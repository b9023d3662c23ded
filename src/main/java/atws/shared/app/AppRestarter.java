package atws.shared.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import utils.Logger;

/**
 * Starts the application again from its launcher: what only a new start applies (another
 * server, another login mode) takes effect then.
 */
public class AppRestarter {

    /**
     * context: any Context (null for the application); killProcess: the platform shuts down and the
     * process ends, so that the system creates a new one for the launcher; data: the intent data
     * that the launcher handles after the start.
     */
    public static void restart(Context context, boolean killProcess, Uri data) {
        Context ctx = context != null ? context : BaseApp.instance();
        Logger.log("AppRestarter.restart(killProcess=" + killProcess + ")", true);
        startLauncher(ctx, true, data);
        BaseTwsPlatform platform = BaseTwsPlatform.getInstance();
        if (killProcess && platform != null) {
            platform.destroyApp(true, true, false);
        }
    }

    /** Starts the activity that the manifest names as the launcher; newTask clears the screens above it. */
    public static void startLauncher(Context context, boolean newTask, Uri data) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            Logger.error("AppRestarter: no launcher activity");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.setData(data);
        context.startActivity(intent);
    }
}
