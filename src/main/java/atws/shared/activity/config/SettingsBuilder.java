package atws.shared.activity.config;

import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import atws.app.R;
import resources.ResourceStrings;

/**
 * Builds the settings' screens (kept by ControlRegistry until cleared): the setting screens the
 * settings have pages for, the preferences of each (keyed as the app's settings store keeps them, so
 * a change takes effect where the app reads the key), and the search over their titles.
 */
public class SettingsBuilder {

    /** The setting screens the settings have pages for, in the order the settings list them. */
    public List<SettingScreen> screens() {
        return Arrays.asList(SettingScreen.ACCOUNT, SettingScreen.SECURITY, SettingScreen.DISPLAY, SettingScreen.LOCALIZATION, SettingScreen.ADVANCED);
    }

    /** Adds the preferences of settingScreen to screen. */
    public void build(Context context, PreferenceScreen screen, SettingScreen settingScreen) {
        for (Row row : rows(settingScreen)) {
            Preference p = row.isSwitch ? new SwitchPreferenceCompat(context) : new Preference(context);
            p.setKey(row.key);
            p.setTitle(row.titleResId);
            p.setIconSpaceReserved(false);
            screen.addPreference(p);
        }
    }

    /** The screens whose title, or the title of one of their preferences, contains text (any case). */
    public List<SettingScreen> search(String text) {
        List<SettingScreen> found = new ArrayList<>();
        String needle = text.trim().toLowerCase(Locale.ROOT);
        for (SettingScreen s : screens()) {
            boolean match = contains(s.titleResId(), needle);
            for (Row row : rows(s)) {
                match = match || contains(row.titleResId, needle);
            }
            if (match) {
                found.add(s);
            }
        }
        return found;
    }

    private static boolean contains(int titleResId, String needle) {
        return ResourceStrings.getString(titleResId).toLowerCase(Locale.ROOT).contains(needle);
    }

    /** A preference of a screen: its key in the settings store, its title, a switch or a plain row. */
    private static final class Row {
        final String key;
        final int titleResId;
        final boolean isSwitch;

        Row(String key, int titleResId, boolean isSwitch) {
            this.key = key;
            this.titleResId = titleResId;
            this.isSwitch = isSwitch;
        }
    }

    private static List<Row> rows(SettingScreen settingScreen) {
        switch (settingScreen) {
            case ACCOUNT:
                return Arrays.asList(new Row("ALL_ACCOUNT_SETTINGS", R.string.ALL_ACCOUNT_SETTINGS, false),
                        new Row("CLOSE_ACCOUNT", R.string.CLOSE_ACCOUNT, false));
            case SECURITY:
                return Arrays.asList(new Row("CHANGE_PIN", R.string.CHANGE_PIN, false));
            case LOCALIZATION:
                return Arrays.asList(new Row("LANGUAGE", R.string.LANGUAGE, false));
            case ADVANCED:
                return Arrays.asList(new Row("EXTENDED_LOG", R.string.EXTENDED_LOG, true));
            default:
                return new ArrayList<>();
        }
    }
}
