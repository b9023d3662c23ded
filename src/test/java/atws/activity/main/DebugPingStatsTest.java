package atws.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The debug ping page's statistics: a round trip slower than all before it is the slowest, and the
 * fastest stays the fastest.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugPingStatsTest {

    @Test
    public void aSlowerRoundTripBecomesTheSlowestAndKeepsTheFastest() {
        DebugPingSubscription.PingStats stats = new DebugPingSubscription.PingStats(2, 20, 15, 10, 20);
        DebugPingSubscription.PingStats next = stats.addSample(System.currentTimeMillis() - 200);
        assertEquals(3, next.getCount());
        assertEquals(10, next.getMinMs());
        assertTrue(String.valueOf(next.getMaxMs()), next.getMaxMs() >= 200);
    }
}
