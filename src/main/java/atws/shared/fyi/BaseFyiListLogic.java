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

    private final BaseFyiTableModelAdapter m_table;

    /** The screen's list shows the notifications of its model. */
    public BaseFyiListLogic(FyiScreen screen) {
        m_table = new BaseFyiTableModelAdapter(screen, screen.getFyiModel());
    }

    public BaseFyiTableModelAdapter getTable() {
        return m_table;
    }

    /** The list shows the model's notifications again. */
    public void refresh() {
        m_table.notifyDataSetChanged();
    }

    public static boolean hasFyiExtras(Bundle extras) {
        return extras != null && extras.getString(LOG_ID_EXTRA) != null;
    }

    /** The screen that a login returns to: this activity when a notification opened it, else none. */
    public static String getRedirectTarget(Activity activity) {
        return hasFyiExtras(activity.getIntent().getExtras()) ? activity.getClass().getName() : null;
    }

    /** Copies the notification's log id of the activity's intent to an intent it starts. */
    public static void propagateExtras(Activity activity, Intent intent) {
        Intent source = activity.getIntent();
        if (source != null && hasFyiExtras(source.getExtras()) && !intent.hasExtra(LOG_ID_EXTRA)) {
            intent.putExtra(LOG_ID_EXTRA, source.getStringExtra(LOG_ID_EXTRA));
        }
    }
}
