package atws.shared.util;

import android.content.Context;

/**
 * Theme choices that depend on the device.
 */
public class ThemeUtils {
    /** Dialogs of web pages take the whole screen on phones (narrower than 600dp). */
    public static boolean useFullScreenDialogs(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }
}
