package chartdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.connection.auth2.AuthMessage;
import com.connection.connect.BaseConnectLogic;
import com.connection.connect.ConnectListener;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionError;

import commands.BaseCommand;

import fix.message.FixMessage;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import login.Credentials;
import login.LoginCallback;
import login.LoginCommand;
import login.LoginMessage;

import marketdata.DataOptions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import transport.ConnectionHandler;

/**
 * The price history the charts ask of the server, through the app's own message and command
 * against the stand-in: a period cut into bars of the asked size that follow one another (the
 * full-screen chart draws them), a bad period or an unknown contract refused with the server's
 * reason.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartHistoryTransportTest {
    private static final String AAPL = "265598";
    private StandInServer server;
    private ConnectionHandler connection;

    @Before
    public void logIn() throws Exception {
        server = StandInServer.start(StandInServer.defaultDataFile());
        server.quiet = true;
        BaseConnectLogic.instance().setHosts(server.hostSetting(), null, false);
        Credentials credentials = new Credentials("alice", "alice-pass-1", null, 0);
        CompletableFuture<Object> loggedIn = new CompletableFuture<>();
        connection = new ConnectionHandler(BaseConnectLogic.instance().connectParams(10000L), null, true);
        connection.setListener(new ConnectListener() {
            @Override
            public void onConnected(long connectTime, boolean secure) {
                connection.startSession();
                LoginMessage message = LoginMessage.create(credentials, 1, false, "test-device", false, null, null, false,
                        null, false, null, null, false);
                send(message, new LoginCommand(new LoginCallback() {
                    @Override
                    public void onTokenReady() {
                    }

                    @Override
                    public void onSuccess(Object response) {
                        loggedIn.complete(response);
                    }

                    @Override
                    public void onLoginRefused(Integer code, String text) {
                        loggedIn.complete(text);
                    }
                }));
            }

            @Override
            public void onAuthMessage(AuthMessage message) {
                connection.send(LoginMessage.authResponse(1, message.challenge(), message.response(credentials.secret()), null,
                        message.responseType()));
            }

            @Override
            public void onDisconnected(ConnectionError error, Connection c) {
                loggedIn.complete(error);
            }

            @Override
            public void onForcedClose() {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onTimeout() {
            }

            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void log(String message) {
            }
        });
        assertTrue(loggedIn.get(10, TimeUnit.SECONDS) instanceof fix.message.ServerResponse);
    }

    @After
    public void stop() throws Exception {
        connection.disconnect(ConnectionHandler.createError(null, "test done", ConnectionError.LOGOUT));
        server.stop();
    }

    private void send(FixMessage message, BaseCommand command) {
        connection.dispatcher().registerCommand(message.requestId(), command);
        connection.send(message);
    }

    /** Asks a history as the chart does; completes with the history or the failure text. */
    private Object history(String conidEx, String period, String barSize) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        send(HistoryMessage.create(conidEx, new DataOptions("TRADES", false), 0, period, barSize, 0), new HistoryCallbackAdapter(new HistoryCallback() {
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
