package launch;

import android.app.Activity;
import android.content.Intent;

/**
 * The launcher's view of how it was activated: again on top of the application's running task
 * (a duplicate run), or as the start of it; and what of its intent the next screen gets.
 */
public class ActivationHelper {

    /**
     * Android started the launcher again from the home screen while the application's task was
     * already running: the launcher is not the root of its task.
     */
    public static boolean isDuplicateRun(Activity activity) {
        Intent intent = activity.getIntent();
        return !activity.isTaskRoot() && intent != null
                && Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** The link and extras that started the launcher go on to the screen that it starts. */
    public static void prepareIntent(Activity activity, Intent intent) {
        Intent started = activity.getIntent();
        if (started == null) {
            return;
        }
        if (started.getData() != null) {
            intent.setData(started.getData());
        }
        if (started.getExtras() != null) {
            intent.putExtras(started.getExtras());
        }
    }
}
