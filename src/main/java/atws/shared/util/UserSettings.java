package atws.shared.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import atws.shared.app.BaseApp;

import java.util.function.Consumer;
import java.util.function.Predicate;

import utils.Logger;

/**
 * The user's own settings of the screens: hints and notes that show once, the selected portfolio
 * row, and the help pages ("FAQ") that views open, each named by a key.
 */
public final class UserSettings {

    /** Clicks closer than this (ms) count as one. */
    public static final long CLICK_INTERVAL = ClickUtils.CLICK_INTERVAL;

    /** The help pages, by key. */
    public static final String HELP_URL = "https://help.example/faq/";

    private static final String PREFS = "user_settings";
    private static final String SHOWN = "shown.";
    private static final String SELECTED_KEY = "selected_row_key";

    /** A row shows when it is there. */
    public static final Predicate<Object> VISIBILITY_FILTER = r -> r != null;

    /** The paper-trading note shows until the user has seen it. */
    public static final Predicate<Object> PAPER_LOGIN_CHECK = o -> !wasShown("paper_login");

    /** The ASX tick note, until turned off (putInt("asx_variable_tick", 0)). */
    public static final Predicate<Object> asxTooltipEnabled = o -> getInt("asx_variable_tick", 1) != 0;

    private UserSettings() {
    }

    private static SharedPreferences prefs() {
        return BaseApp.instance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    /**
     * Stores a setting given as a string resource.
     */
    public static void store(String key, int stringRes) {
        prefs().edit().putString(key, BaseApp.instance().getString(stringRes)).apply();
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static boolean wasShown(String key) {
        return prefs().getBoolean(SHOWN + key, false);
    }

    public static void markShown(String key) {
        prefs().edit().putBoolean(SHOWN + key, true).apply();
    }

    public static void logEvent(String key, String value, boolean userAction) {
        Logger.log("UserSettings." + key + (value != null ? "=" + value : "") + (userAction ? " (user)" : ""), true);
    }

    // ---- notes shown once ----

    /**
     * Shows the message of messageRes the first time only; 0 shows nothing but marks it.
     */
    public static boolean showInfoOnce(String key, int messageRes) {
        if (wasShown(key)) {
            return false;
        }
        markShown(key);
        if (messageRes != 0) {
            Toast.makeText(BaseApp.instance(), messageRes, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    public static boolean showHint(String key, int messageRes) {
        return showInfoOnce(key, messageRes);
    }

    public static boolean showAlert(String key, int messageRes) {
        return showInfoOnce(key, messageRes);
    }

    public static void showInfo(String key, String message) {
        markShown(key);
        if (message != null) {
            Toast.makeText(BaseApp.instance(), message, Toast.LENGTH_LONG).show();
        }
    }

    // ---- help pages ----

    public static String helpUrl(String key) {
        return HELP_URL + key;
    }

    /**
     * Opens the help page of key in the browser.
     */
    public static boolean openLink(String key, String title, boolean external) {
        logEvent(key, title, true);
        return BaseUIUtil.openUrl(BaseApp.instance(), helpUrl(key));
    }

    public static boolean openLink(String key, String title) {
        return openLink(key, title, true);
    }

    public static boolean showHelp(String key, String title, boolean external) {
        return openLink(key, title, external);
    }

    public static boolean showHelp(String key, String title) {
        return openLink(key, title, true);
    }

    public static boolean showHelp(String key, int titleRes) {
        return openLink(key, titleRes != 0 ? BaseApp.instance().getString(titleRes) : null, true);
    }

    public static boolean openHelp(String key, String title, boolean external) {
        return openLink(key, title, external);
    }

    public static boolean openFaqPage(String key, String title, boolean external) {
        return openLink(key, title, external);
    }

    public static boolean showHelpPage(String key, String title, boolean external) {
        return openLink(key, title, external);
    }

    public static boolean openDisclosure(String key, String title) {
        return openLink(key, title, true);
    }

    /**
     * Opens url (a page of the user's settings) and records the visit under key.
     */
    public static boolean setValue(String key, String url, boolean external) {
        logEvent(key, url, true);
        return BaseUIUtil.openUrl(BaseApp.instance(), url);
    }

    /**
     * A click on view opens the help page of key.
     */
    public static void attachHelp(View view, String key) {
        if (view != null) {
            setDebouncedClick(view, CLICK_INTERVAL, v -> openLink(key, null, true));
        }
    }

    public static void bindHint(View view, String key) {
        attachHelp(view, key);
    }

    public static void tagView(View view, String key) {
        attachHelp(view, key);
    }

    public static void setupHelp(View view, String key) {
        attachHelp(view, key);
    }

    public static void setFaqTag(View view, String key) {
        attachHelp(view, key);
    }

    public static void setHelpLink(View view, String key) {
        attachHelp(view, key);
    }

    public static void setupTooltip(View view, String key) {
        attachHelp(view, key);
    }

    public static void bindHelpIcon(View view, String key, String title, boolean external) {
        attachHelp(view, key);
    }

    /**
     * view shows the label of labelRes and opens the help page of key.
     */
    public static void setup(View view, String key, int labelRes) {
        if (view instanceof TextView && labelRes != 0) {
            ((TextView) view).setText(labelRes);
        }
        attachHelp(view, key);
    }

    public static void setHelpText(View view, String key, int labelRes) {
        setup(view, key, labelRes);
    }

    public static void setupTitle(View view, String key, int labelRes) {
        setup(view, key, labelRes);
    }

    public static void setupWarningNote(View view, String key, int messageRes) {
        setup(view, key, messageRes);
    }

    // ---- clicks and selection ----

    /**
     * listener runs at most once per interval.
     */
    public static void setDebouncedClick(View view, long interval, View.OnClickListener listener) {
        final long[] last = {0L};
        view.setOnClickListener(v -> {
            long now = SystemClock.elapsedRealtime();
            if (now - last[0] >= interval) {
                last[0] = now;
                listener.onClick(v);
            }
        });
    }

    /**
     * view shows while visible accepts it; a click runs onClick.
     */
    public static void setupSelectable(View view, Predicate<Object> visible, Consumer<View> onClick) {
        if (view != null) {
            BaseUIUtil.setVisibleOrGone(view, visible.test(view));
            view.setOnClickListener(onClick::accept);
        }
    }

    /**
     * Remembers the row the user selected.
     */
    public static void onSelectableClick(String rowKey, int index) {
        prefs().edit().putString(SELECTED_KEY, rowKey).apply();
    }

    public static String currentKey() {
        return prefs().getString(SELECTED_KEY, null);
    }
}
