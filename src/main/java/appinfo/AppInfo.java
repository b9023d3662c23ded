package appinfo;

import atws.app.R;
import resources.ResourceStrings;

/** What the app tells about itself on its screens. */
public final class AppInfo {

    private AppInfo() {
    }

    /** The app's name, as its launcher shows it. */
    public static String getAppName() {
        return ResourceStrings.getString(R.string.app_name);
    }
}
