package transport;

import fix.message.FixMessage;

/**
 * Asks the server for the state of its server-driven web pages (message type "WS", with an ID); the answer carries
 * the state as NUMERIC_CODE (see WebDriverStateCommand).
 */
public class WebDriverStateMessage extends FixMessage {
    public static final String TYPE = "WS";

    public WebDriverStateMessage() {
        super(TYPE);
    }

    public static WebDriverStateMessage create() {
        WebDriverStateMessage m = new WebDriverStateMessage();
        m.addNewId();
        return m;
    }
}
