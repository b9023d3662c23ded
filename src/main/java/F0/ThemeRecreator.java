package F0;

import android.app.Activity;

import utils.Logger;

/** Notes a screen that is recreated because the theme changed since it was created. */
public final class ThemeRecreator {

    private static volatile String s_lastRecreated;

    private ThemeRecreator() {
    }

    public static void onThemeChanged(Activity activity) {
        s_lastRecreated = activity.getClass().getName();
        Logger.log("Theme changed: recreating " + s_lastRecreated);
    }

    public static String lastRecreated() {
        return s_lastRecreated;
    }
}
