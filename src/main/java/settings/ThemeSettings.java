package settings;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import atws.shared.persistent.PersistentSettings;
import atws.shared.util.ThemeMode;

/**
 * Puts the user's theme choice (PersistentSettings.getThemeMode) into effect: light, dark, or as
 * the system says.
 */
public final class ThemeSettings {

    private ThemeSettings() {
    }

    public static int nightModeOf(ThemeMode mode) {
        if (mode == ThemeMode.LIGHT) {
            return AppCompatDelegate.MODE_NIGHT_NO;
        }
        if (mode == ThemeMode.DARK) {
            return AppCompatDelegate.MODE_NIGHT_YES;
        }
        return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
    }

    /** Applies the stored choice to the activity; it shows it once it is recreated (the others take it as they start). */
    public static void applyTheme(Activity activity) {
        PersistentSettings settings = PersistentSettings.instance;
        ThemeMode mode = settings != null ? settings.getThemeMode() : ThemeMode.SYSTEM;
        ((AppCompatActivity) activity).getDelegate().setLocalNightMode(nightModeOf(mode));
    }
}
