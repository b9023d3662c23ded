package storage;

import android.content.Context;
import android.content.SharedPreferences;

import atws.app.TwsApp;

import java.util.HashSet;
import java.util.Set;

/** The pages of a screen that the user has seen once (by page symbol), kept in the app's preferences under the screen's key. */
public class ShownPages {
    public static final String PREFERENCES = "shown_pages";

    private final String m_key;

    private ShownPages(String key) {
        m_key = key;
    }

    public static ShownPages of(String key) {
        return new ShownPages(key);
    }

    private static SharedPreferences preferences() {
        return TwsApp.getInstance().getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean contains(String page) {
        return preferences().getStringSet(m_key, new HashSet<String>()).contains(page);
    }

    public void add(String page) {
        Set<String> pages = new HashSet<>(preferences().getStringSet(m_key, new HashSet<String>()));
        if (pages.add(page)) {
            preferences().edit().putStringSet(m_key, pages).apply();
        }
    }
}
