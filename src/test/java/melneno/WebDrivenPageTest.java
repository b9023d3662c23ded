package melneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.connection.auth2.AuthMessage;
import com.connection.connect.BaseConnectLogic;
import com.connection.connect.ConnectListener;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionError;

import fix.message.ServerResponse;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import login.Credentials;
import login.LoginCallback;
import login.LoginCommand;
import login.LoginMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import transport.ConnectionHandler;

/**
 * A server-driven web page (homepage, video, bot) against the stand-in: the page's subscription names its page and
 * gets the page's URL under its own id; what the page sends comes back to that page only.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDrivenPageTest {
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
            @Override public void onConnected(long connectTime, boolean secure) {
                connection.startSession();
                LoginMessage message = LoginMessage.create(credentials, 1, false, "test-device", false, null, null, false, null, false, null, null, false);
                connection.dispatcher().registerCommand(message.requestId(), new LoginCommand(new LoginCallback() {
                    @Override public void onTokenReady() { }
                    @Override public void onSuccess(Object response) { loggedIn.complete(response); }
                    @Override public void onLoginRefused(Integer code, String text) { loggedIn.complete(text); }
                }));
                connection.send(message);
            }
            @Override public void onAuthMessage(AuthMessage message) {
                connection.send(LoginMessage.authResponse(1, message.challenge(), message.response(credentials.secret()), null, message.responseType()));
            }
            @Override public void onDisconnected(ConnectionError error, Connection c) { loggedIn.complete(error); }
            @Override public void onForcedClose() { }
            @Override public void onMessage(String message) { }
            @Override public void onTimeout() { }
            @Override public boolean isActive() { return true; }
            @Override public void log(String message) { }
        });
        assertTrue(loggedIn.get(10, TimeUnit.SECONDS) instanceof ServerResponse);
    }

    @After
    public void stop() throws Exception {
        connection.disconnect(ConnectionHandler.createError(null, "test done", ConnectionError.LOGOUT));
        server.stop();
    }

    /** Opens a page channel the way WebDrivenSubscription.startWebApp does; its messages go to the queue. */
    private LinkedBlockingQueue<JSONObject> subscribe(String id, WebDrivenCommand.Type type, String page) throws Exception {
        LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
        WebDrivenCommand command = new WebDrivenCommand(id, new WebDrivenCommand.Listener() {
            @Override public void onData(JSONObject data) { received.add(data); }
            @Override public void onError(String message) { received.add(new JSONObject(java.util.Collections.singletonMap("error", message))); }
        }, type.type());
        WebDrivenMessage message = WebDrivenMessage.subscribe(id, type.type(), new JSONObject().put("page", page).put("V", "1"), new JSONObject());
        connection.dispatcher().registerCommand(message.requestId(), command);
        connection.send(message);
        return received;
    }

    @Test
    public void pageGetsItsUrlAndOnlyItsOwnData() throws Exception {
        LinkedBlockingQueue<JSONObject> home = subscribe("wd-home", WebDrivenCommand.Type.HOMEPAGE, "homepage.html");
        LinkedBlockingQueue<JSONObject> video = subscribe("wd-video", WebDrivenCommand.Type.VIDEO, "video.html");

        JSONObject answer = home.poll(10, TimeUnit.SECONDS);
        assertEquals("SUB", answer.getString("T"));
        String url = answer.getJSONObject("P").getString("url");
        assertTrue(url, url.startsWith(server.rest.baseUrl() + "/webapps/homepage.html?type=HOME&v=1&session="));
        assertTrue(video.poll(10, TimeUnit.SECONDS).getJSONObject("P").getString("url").contains("/video.html?type=VIDEO"));

        connection.send(WebDrivenMessage.data("wd-video", "VIDEO", new JSONObject().put("action", "toggle_webapp_size")));
        JSONObject broadcast = video.poll(10, TimeUnit.SECONDS);
        assertEquals("BT", broadcast.getString("T"));
        assertEquals("toggle_webapp_size", broadcast.getJSONObject("P").getJSONObject("data").getString("action"));
        assertEquals(null, home.poll(500, TimeUnit.MILLISECONDS));
    }
}
