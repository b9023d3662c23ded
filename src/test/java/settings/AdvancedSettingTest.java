package settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import atws.activity.config.AdvancedSettingFragment;
import atws.app.R;
import atws.shared.persistent.PersistentSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The advanced settings screen shows the stored menu-back choice and saves the one the user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingTest {

    @Test
    public void menuBackChoiceIsSaved() {
        PersistentSettings.init(RuntimeEnvironment.getApplication());
        PersistentSettings.instance.setShowMenuBack(false);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AdvancedSettingFragment screen = new AdvancedSettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        RadioButton on = screen.requireView().findViewById(R.id.rbtn_on);
        RadioButton off = screen.requireView().findViewById(R.id.rbtn_off);
        assertTrue(off.isChecked());
        screen.requireView().findViewById(R.id.btn_on).performClick();
        assertTrue(PersistentSettings.instance.isShowMenuBack());
        assertTrue(on.isChecked());
        assertFalse(off.isChecked());
    }
}
