package atws.shared.fyi;

import android.app.Activity;

/** Opens the notification screens: bulletins, notifications (FYI) and the push settings. */
public interface FyiProcessor {

    /** Opens the bulletins at the given one (-1: the first). */
    void openBulletin(Activity activity, int bulletinId);

    void openFyi(Activity activity, boolean fromHeader);

    void openTwsPush(Activity activity, boolean fromHeader);
}
