package atws.shared.util;

import android.app.Activity;

import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.component.PrivacyModeHost;

/**
 * Whether amounts are hidden on a screen: a screen that hosts privacy mode decides itself, any
 * other screen follows the stored setting.
 */
public class PrivacyModeChecker {

    public static boolean isPrivacyModeOn(Activity activity) {
        return activity instanceof PrivacyModeHost
                ? ((PrivacyModeHost) activity).isPrivacyModeOn()
                : PersistentSettings.instance.isPrivacyMode();
    }

    /** Privacy mode (and its notice) applies to screens that host it. */
    public static boolean isApplicable(Activity activity) {
        return activity instanceof PrivacyModeHost;
    }
}
