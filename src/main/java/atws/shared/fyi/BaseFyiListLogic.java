package atws.shared.fyi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The list logic of the notification (FYI) screens. A screen opened from a notification carries
 * the notification's log id; the screens it opens carry it on.
 */
public abstract class BaseFyiListLogic {

    public static final String LOG_ID_EXTRA = "atws.fyi.log_id";

    public static boolean hasFyiExtras(Bundle extras) {
        return extras != null && extras.getString(LOG_ID_EXTRA) != null;
    }

    /** Copies the notification's log id of the activity's intent to an intent it starts. */
    public static void propagateExtras(Activity activity, Intent intent) {
        Intent source = activity.getIntent();
        if (source != null && hasFyiExtras(source.getExtras()) && !intent.hasExtra(LOG_ID_EXTRA)) {
            intent.putExtra(LOG_ID_EXTRA, source.getStringExtra(LOG_ID_EXTRA));
        }
    }
}
