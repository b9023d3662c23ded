package configsource;

import java.util.Locale;

import atws.app.TwsApp;
import login.LanguageSelectDialogBuilder;
import login.MaintenanceManager;

/**
 * The lists a settings screen loads and shows: the languages of the app (localeSource), with the
 * one the app shows now.
 */
public final class ConfigSource {

    /** Hears a load: its start (what is loaded) and the list loaded. */
    public interface LoadCallback {
        void onStart(String identifier);

        void onSuccess(Object data);
    }

    public static final LocaleSource localeSource = new LocaleSource();

    public static final class LocaleSource {
        /** The name of the language the app shows, in that language. */
        public String currentLocale() {
            Locale locale = MaintenanceManager.getLocale();
            return locale.getDisplayLanguage(locale);
        }

        /** Hands the callback the languages the app has. */
        public void load(LoadCallback callback) {
            callback.onStart("locale");
            callback.onSuccess(LanguageSelectDialogBuilder.languages(TwsApp.instance()));
        }
    }
}
