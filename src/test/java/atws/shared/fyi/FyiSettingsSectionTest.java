package atws.shared.fyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import feature.fyi.lib.model.FyiItem;
import fyiconfig.Confirmation;
import fyiconfig.FyiBounds;
import fyiconfig.FyiType;

/**
 * A notification's settings section: the range the service offers ("min|max|step") and the
 * user's values ("min|max") become the settings screen's range bar, and the values the user moves
 * it to go back in the configuration that is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class FyiSettingsSectionTest {

    @Test
    public void rangeFromTheServiceAndTheUsersValuesGoBack() {
        FyiType move = new FyiType("PCT", "Price move");
        Confirmation offered = new Confirmation(new FyiItem("PM", "Price moves", null, null), true);
        offered.getBounds().put(move, new FyiBounds(0f, 10f, "0.05"));
        Confirmation users = new Confirmation("PM", true, true);
        users.getBounds().put(move, new FyiBounds(2f, 4f));

        FyiSettingsLogic.FyiSectionData section = new FyiSettingsLogic.FyiSectionData(offered, users);
        FyiSettingsLogic.FyiPropertyData range = section.getProperty("PCT");
        assertTrue(section.isOn());
        assertEquals(0f, range.getBoundMin(), 0f);
        assertEquals(10f, range.getBoundMax(), 0f);
        assertEquals(0.05f, range.getStep(), 0f);
        assertEquals(2, range.getDecimals());
        assertEquals(2f, range.getCurrentMin(), 0f);
        assertEquals(4f, range.getCurrentMax(), 0f);

        range.setCurrentMax(6.5f);
        Confirmation saved = section.buildActiveConfiguration();
        assertEquals("2.0|6.5", saved.getBounds().get(move).encode());
        assertTrue(saved.isOn());
    }
}
