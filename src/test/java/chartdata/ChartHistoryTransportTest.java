package chartdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import marketdata.DataOptions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import transport.StandInSession;

/**
 * The price history the charts ask of the server, through the app's own message and command
 * against the stand-in: a period cut into bars of the asked size that follow one another (the
 * full-screen chart draws them), a bad period or an unknown contract refused with the server's
 * reason.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartHistoryTransportTest {
    private static final String AAPL = "265598";
    private StandInSession session;

    @Before
    public void logIn() throws Exception {
        session = StandInSession.logIn();
    }

    @After
    public void stop() throws Exception {
        session.close();
    }

    /** Asks a history as the chart does; completes with the history or the failure text. */
    private Object history(String conidEx, String period, String barSize) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        session.send(HistoryMessage.create(conidEx, new DataOptions("TRADES", false), 0, period, barSize, 0), new HistoryCallbackAdapter(new HistoryCallback() {
            @Override
            public void onHistory(JSONObject history) {
                answer.complete(history);
            }

            @Override
            public void onFail(String error) {
                answer.complete(error);
            }
        }));
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void aDayOfHourlyBarsFollowsOneAnother() throws Exception {
        JSONObject history = (JSONObject) history(AAPL, "1d", "1h");
        JSONArray bars = history.getJSONArray("bars");
        assertTrue(bars.length() == 24 || bars.length() == 25);
        for (int i = 0; i < bars.length(); i++) {
            JSONObject bar = bars.getJSONObject(i);
            assertTrue(bar.getDouble("h") >= Math.max(bar.getDouble("o"), bar.getDouble("c")));
            assertTrue(bar.getDouble("l") <= Math.min(bar.getDouble("o"), bar.getDouble("c")));
            if (i > 0) {
                JSONObject before = bars.getJSONObject(i - 1);
                assertEquals(3600 * 1000L, bar.getLong("t") - before.getLong("t"));
                // a bar opens where the one before it closed
                assertEquals(before.getDouble("c"), bar.getDouble("o"), 0);
            }
        }
    }

    @Test
    public void badPeriodsAndUnknownContractsAreRefused() throws Exception {
        assertTrue(String.valueOf(history(AAPL, "1d", "2d")).contains("Bad period"));
        assertTrue(String.valueOf(history("999999", "1d", "1h")).contains("Unknown contract"));
    }
}
