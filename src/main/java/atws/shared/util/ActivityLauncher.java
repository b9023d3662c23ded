package atws.shared.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import atws.shared.app.BaseApp;

/**
 * An activity that runs on by itself (the video player, in picture-in-picture): while it does,
 * the app going to the background doesn't pause the data.
 */
public class ActivityLauncher {
    private static volatile Class<?> s_launched;
    private static volatile boolean s_inPipMode;

    /** activityClass is set up and runs on its own (until it stops). */
    public static void launch(Class<?> activityClass) {
        s_launched = activityClass;
    }

    /**
     * Readies intent to be started from activity: without an activity (a detached fragment) it is
     * started as a new task from the application.
     */
    public static Intent launchIntent(Activity activity, Intent intent) {
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static boolean isLaunching() {
        return s_launched != null;
    }

    /** Set when the activity enters or leaves picture-in-picture; leaving (or a stop) ends the launch. */
    public static void setInPipMode(boolean inPipMode) {
        s_inPipMode = inPipMode;
        if (!inPipMode) {
            s_launched = null;
        }
    }

    public static boolean isInPictureInPictureMode() {
        return s_inPipMode;
    }

    public static boolean isPipSupported() {
        Context context = BaseApp.instance();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    public static boolean isPictureInPictureSupported() {
        return isPipSupported();
    }
}
