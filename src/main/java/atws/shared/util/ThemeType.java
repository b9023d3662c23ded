package atws.shared.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Light or dark colours of a theme.
 */
public enum ThemeType {
    LIGHT, DARK;

    /** The theme's part of a company logo request ("light", "dark"): logos differ between themes. */
    public String getIdForLogo() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The theme parameter of a web app's URL ("light", "dark"), as the web apps' URLs name it. */
    public String getIdForWebApp() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The colours that mode gives: SYSTEM (or none) follows the night mode of the context. */
    public static ThemeType resolve(Context context, ThemeMode mode) {
        if (mode == ThemeMode.LIGHT) {
            return LIGHT;
        }
        if (mode == ThemeMode.DARK) {
            return DARK;
        }
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES ? DARK : LIGHT;
    }
}
