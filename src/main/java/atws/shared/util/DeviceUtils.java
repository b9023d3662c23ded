package atws.shared.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts about the device as the app runs now.
 */
public class DeviceUtils {
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
