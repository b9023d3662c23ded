package lookup;

import fix.message.FixMessage;

/**
 * Asks the session's lookup tables (message type "LU": ID): the exchanges, currencies and
 * security types the user can trade. The server answers under the ID (LookupCallback).
 */
public class LookupMessage extends FixMessage {
    public static final String TYPE = "LU";

    public LookupMessage() {
        super(TYPE);
    }

    public static LookupMessage create() {
        LookupMessage m = new LookupMessage();
        m.addNewId();
        return m;
    }
}
