package login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import atws.shared.persistent.PersistentSettings;

/**
 * The choice of the app's language among the languages its resources have; the one it was opened
 * from (by its display name) is checked. The choice applies to the whole app and is kept for the
 * next start.
 */
public class LanguageSelectDialogBuilder {
    public final Activity activity;
    public final String openedFromLanguageName;

    public LanguageSelectDialogBuilder(Activity activity, String openedFromLanguageName) {
        this.activity = activity;
        this.openedFromLanguageName = openedFromLanguageName;
    }

    public static List<Locale> languages(Context context) {
        List<Locale> out = new ArrayList<>();
        for (String tag : context.getAssets().getLocales()) {
            Locale locale = Locale.forLanguageTag(tag);
            if (!locale.getLanguage().isEmpty() && !out.contains(new Locale(locale.getLanguage()))) {
                out.add(new Locale(locale.getLanguage()));
            }
        }
        if (out.isEmpty()) {
            out.add(Locale.ENGLISH);
        }
        return out;
    }

    public Dialog create() {
        final List<Locale> languages = languages(activity);
        String[] names = new String[languages.size()];
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = languages.get(i).getDisplayLanguage(languages.get(i));
            if (names[i].equalsIgnoreCase(String.valueOf(openedFromLanguageName))) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(activity)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    PersistentSettings.instance.setLanguage(languages.get(which).toLanguageTag());
                    MaintenanceManager.setLocale(languages.get(which));
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(languages.get(which).toLanguageTag()));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
