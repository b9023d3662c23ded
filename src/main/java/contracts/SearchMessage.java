package contracts;

import fix.message.FixMessage;

/**
 * Asks what a contract search can look for (message type "SS": ID): the security types and the
 * exchanges. The server answers under the ID with a JSON payload.
 */
public class SearchMessage extends FixMessage {
    public static final String TYPE = "SS";

    public SearchMessage() {
        super(TYPE);
    }

    public static SearchMessage create() {
        SearchMessage m = new SearchMessage();
        m.addNewId();
        return m;
    }
}
