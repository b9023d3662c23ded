package melneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import transport.ConnectionHandler;
import transport.StandInSession;

/**
 * A server-driven web page (homepage, video, bot) against the stand-in: the page's subscription names its page and
 * gets the page's URL under its own id; what the page sends comes back to that page only.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDrivenPageTest {
    private StandInSession session;
    private ConnectionHandler connection;

    @Before
    public void logIn() throws Exception {
        session = StandInSession.logIn();
        connection = session.connection;
    }

    @After
    public void stop() throws Exception {
        session.close();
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
        assertTrue(url, url.startsWith(session.server.rest.baseUrl() + "/webapps/homepage.html?type=HOME&v=1&session="));
        assertTrue(video.poll(10, TimeUnit.SECONDS).getJSONObject("P").getString("url").contains("/video.html?type=VIDEO"));

        connection.send(WebDrivenMessage.data("wd-video", "VIDEO", new JSONObject().put("action", "toggle_webapp_size")));
        JSONObject broadcast = video.poll(10, TimeUnit.SECONDS);
        assertEquals("BT", broadcast.getString("T"));
        assertEquals("toggle_webapp_size", broadcast.getJSONObject("P").getJSONObject("data").getString("action"));
        assertEquals(null, home.poll(500, TimeUnit.MILLISECONDS));
    }
}
