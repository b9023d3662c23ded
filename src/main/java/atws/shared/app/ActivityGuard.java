package atws.shared.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/** Whether a dialog's activity is still there to show or dismiss it. */
public final class ActivityGuard {

    private ActivityGuard() {
    }

    /** The activity of a context (a dialog's context wraps it), or null. */
    private static Activity activityOf(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Gone: no activity, or it is finishing or destroyed. */
    public static boolean isActivityGone(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isUnavailable(Context context) {
        return isActivityGone(activityOf(context));
    }

    public static boolean isFinishing(Context context) {
        Activity activity = activityOf(context);
        return activity != null && activity.isFinishing();
    }
}
