package login;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import atws.shared.persistent.PersistentSettings;

/**
 * The language the app shows: the one chosen (setLocale, kept in the settings) or else the device's,
 * read at start (init). Applies it to each activity and its layout direction to each screen, and
 * answers the locale-dependent choices of the screens.
 */
public final class MaintenanceManager {
    public static volatile Locale locale = Locale.getDefault();

    public static void init(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        String saved = PersistentSettings.instance != null ? PersistentSettings.instance.getLanguage() : null;
        if (saved != null && !saved.isEmpty()) {
            locale = Locale.forLanguageTag(saved);
        } else if (!configuration.getLocales().isEmpty()) {
            locale = configuration.getLocales().get(0);
        }
    }

    public static void setLocale(Locale newLocale) {
        locale = newLocale;
    }

    public static Locale getLocale() {
        return locale;
    }

    public static Locale locale() {
        return locale;
    }

    public static String getLanguage() {
        return locale.getLanguage();
    }

    public static boolean isEnglishLocale() {
        return Locale.ENGLISH.getLanguage().equals(getLanguage());
    }

    public static int getLayoutDirection() {
        return TextUtils.getLayoutDirectionFromLocale(locale);
    }

    /** Whether a right-to-left language is shown, so mixed texts need bidi wrapping. */
    public static boolean isActive() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** East Asian markets show rising prices in red: Chinese, Japanese and Korean users start with inverse ticks. */
    public static boolean isInverseTicksDefault() {
        String language = getLanguage();
        return "zh".equals(language) || "ja".equals(language) || "ko".equals(language);
    }

    /** Long labels fit only in English. */
    public static boolean useLongLabels() {
        return isEnglishLocale();
    }

    /** The printable referral paperwork exists in English only. */
    public static boolean isPaperWorkEnabled() {
        return isEnglishLocale();
    }

    public static void applyOnCreate(Activity activity) {
        apply(activity.getResources());
    }

    public static void applyOnResume(Activity activity) {
        apply(activity.getResources());
    }

    public static void onFragmentCreated(Fragment fragment) {
        if (fragment.getActivity() != null) {
            apply(fragment.getActivity().getResources());
        }
    }

    public static void onFragmentResumed(Fragment fragment) {
        View view = fragment.getView();
        if (view != null) {
            view.setLayoutDirection(getLayoutDirection());
        }
    }

    /** Sets the chosen locale on the resources unless they have it already. */
    public static void apply(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        if (configuration.getLocales().isEmpty() || !locale.equals(configuration.getLocales().get(0))) {
            Configuration updated = new Configuration(configuration);
            updated.setLocale(locale);
            resources.updateConfiguration(updated, resources.getDisplayMetrics());
        }
    }
}
