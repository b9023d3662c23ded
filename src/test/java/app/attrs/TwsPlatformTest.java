package app.attrs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import atws.shared.app.BaseTwsPlatform.UpgradeState;
import utils.AppSession;

@RunWith(RobolectricTestRunner.class)
public class TwsPlatformTest {

    /** The platform's start saves the build id for the next start, which compares it with the build's version. */
    @Test
    public void aStartOfTheBuildThatRanLastIsNotAnUpgrade() {
        AppSession session = AppSession.instance();
        assertEquals(UpgradeState.NORMAL, TwsPlatform.computeUpgradeState(session.buildId(), session.buildVersion()));
    }
}
