package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import atws.activity.config.SettingsActivity;
import atws.activity.navmenu.NavMenuHandler;
import atws.app.R;
import atws.shared.util.ThemeUtil;
import login.MaintenanceManager;
import resources.ResourceStrings;

/**
 * The settings from the start against the stand-in: the advanced screen's extended log switched on and
 * the display screen's dark theme and the language chosen on the language screen are kept over a restart; the search finds screens by their settings and refuses a character it can't
 * search with the code's message.
 */
public class SettingsTest extends StandInTest {

    @Test
    public void theExtendedLogSwitchedOnIsKeptOverARestart() {
        Host host = openSettings(logIn("alice", "alice-pass-1"));
        host.tap("Advanced").waitMillis(1000);
        assertFalse(((CompoundButton) host.find("switchWidget")).isChecked());
        host.tap("Extended log").waitMillis(500);
        endProcess();

        // the start restores the session from its stored token
        host = new Host().startLauncher().waitMillis(5000);
        openSettings(host).tap("Advanced").waitMillis(1000);
        assertTrue(((CompoundButton) host.find("switchWidget")).isChecked());
    }

    @Test
    public void theDarkThemeChosenOnTheDisplayScreenIsKeptOverARestart() {
        Host host = openSettings(logIn("alice", "alice-pass-1"));
        host.tap("Display").waitMillis(1000);
        assertTrue(((CompoundButton) host.find("system_radio")).isChecked());
        // the app's screens are recreated in the dark theme
        host.tap("dark_option").waitMillis(1000);
        // the watchlist page below is recreated in it with its rows
        host.back().waitMillis(1000).back().waitMillis(3000);
        assertNotNull(host.describe().toString(), host.find("AAPL"));
        endProcess();

        host = new Host().startLauncher().waitMillis(5000);
        assertTrue(ThemeUtil.isDarkTheme(host.foreground()));
        openSettings(host).tap("Display").waitMillis(1000);
        assertTrue(((CompoundButton) host.find("dark_radio")).isChecked());
        assertFalse(((CompoundButton) host.find("system_radio")).isChecked());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theLanguageChosenOnTheLanguageScreenIsKeptOverARestart() {
        Host host = openSettings(logIn("alice", "alice-pass-1"));
        host.tap(ResourceStrings.getString(R.string.LOCALIZATION)).waitFor("localization_value_label");
        assertEquals("English", ((TextView) host.find("localization_value_label")).getText().toString());
        host.tap(ResourceStrings.getString(R.string.LANGUAGE)).waitMillis(500).tap("Nederlands").waitMillis(1000);
        endProcess();

        host = new Host().startLauncher().waitFor("page_menu_button");
        assertEquals("nl", MaintenanceManager.getLanguage());
        openSettings(host).tap(ResourceStrings.getString(R.string.LOCALIZATION)).waitFor("localization_value_label");
        assertEquals("Nederlands", ((TextView) host.find("localization_value_label")).getText().toString());
    }

    @Test
    public void theSearchFindsScreensAndRefusesACharacterItCanNotSearch() {
        Host host = openSettings(logIn("alice", "alice-pass-1"));
        host.type("settings_search", "extended");
        assertNotNull(host.find("Advanced"));
        assertNull(host.find("Display"));
        host.type("settings_search", "caf\u00e9");
        assertEquals(ResourceStrings.getString(R.string.LOCALIZATION_ASCII_TEXT_INPUT_INVALID_CHAR), ShadowToast.getTextOfLatestToast());
        assertEquals("caf", ((TextView) host.find("settings_search")).getText().toString());
    }

    /** What the navigation menu's Settings entry does on a tap (the menu shows only with the legacy menu on). */
    private static Host openSettings(Host host) {
        NavMenuHandler.openNavIntent(host.foreground(), new Intent(host.foreground(), SettingsActivity.class));
        host.waitMillis(2000);
        assertEquals(SettingsActivity.class, host.foreground().getClass());
        return host;
    }
}
