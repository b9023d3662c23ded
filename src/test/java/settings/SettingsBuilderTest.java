package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import java.util.Arrays;
import java.util.Collections;

import atws.shared.activity.config.SettingScreen;
import atws.shared.activity.config.SettingsBuilder;
import atws.shared.persistent.BasePersistentStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings' screens: a switch the advanced screen builds saves under the key the app's settings
 * store reads; the settings search finds a screen by its own title or by one of its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsBuilderTest {

    @Test
    public void advancedSwitchIsSavedWhereTheAppReadsIt() {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceScreen screen = new PreferenceManager(ctx).createPreferenceScreen(ctx);
        new SettingsBuilder().build(ctx, screen, SettingScreen.ADVANCED);

        SwitchPreferenceCompat extendedLog = screen.findPreference("EXTENDED_LOG");
        assertFalse(new BasePersistentStorage(ctx).getBoolean("EXTENDED_LOG"));
        extendedLog.setChecked(true);
        assertTrue(new BasePersistentStorage(ctx).getBoolean("EXTENDED_LOG"));
    }

    @Test
    public void searchMatchesScreenTitlesAndTheirRows() {
        SettingsBuilder builder = new SettingsBuilder();
        assertEquals(Collections.singletonList(SettingScreen.ADVANCED), builder.search("extended LOG"));
        assertEquals(Collections.singletonList(SettingScreen.ACCOUNT), builder.search(" close "));
        assertEquals(Arrays.asList(SettingScreen.DISPLAY), builder.search("display"));
        assertTrue(builder.search("no such setting").isEmpty());
    }
}
