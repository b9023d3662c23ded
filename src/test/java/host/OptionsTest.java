package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import atws.activity.combo.OptionChainActivity;
import atws.activity.combo.webapp.WebAppComboActivity;
import atws.shared.activity.combo.OptionChainRow;
import atws.shared.persistent.PersistentSettings;
import utils.NumberUtils;

/**
 * Options against the stand-in: a watchlist row's long-press menu opens the option chain of its
 * contract (the combo web app), whose page menu reverts to the legacy chain of the stand-in's
 * strikes with their quotes.
 */
public class OptionsTest extends StandInTest {

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aWatchlistRowsOptionChainShowsTheStandInsStrikesWithTheirQuotes() {
        // a user who had the legacy chain before keeps the way back to it
        PersistentSettings.instance.setSwitchToLegacyOptionsChainEnabled(true);
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.press("AAPL").waitMillis(1000).tap("Option chain").waitMillis(3000);
        assertEquals(WebAppComboActivity.class, host.foreground().getClass());
        assertNotNull(host.find("AAPL"));

        host.tap("page_menu_button").waitMillis(500).tap("Revert to legacy option chain").waitMillis(6000);
        assertEquals(OptionChainActivity.class, host.foreground().getClass());
        assertTrue(PersistentSettings.instance.isShowLegacyOptionChains());
        String title = ((OptionChainActivity) host.foreground()).getSubscription().getTitle();
        assertTrue(title, title.startsWith("AAPL 20"));
        assertNotNull("the strike at the money", host.find("190"));
        OptionChainRow atTheMoney = ((OptionChainActivity) host.foreground()).getSubscription().getSelectedRow();
        assertEquals("190", atTheMoney.getStrike());
        assertNotNull("the call's bid from the stand-in", NumberUtils.parseDoubleOrNull(atTheMoney.getBidPrice(true)));
        assertNotNull("the put's bid from the stand-in", NumberUtils.parseDoubleOrNull(atTheMoney.getBidPrice(false)));
    }
}
