package contracts;

import fix.message.FixMessage;

/**
 * Asks the trading status of the markets (message type "ST": ID): which exchanges are open and
 * which contracts are halted. The server answers under the ID with a JSON payload.
 */
public class StatusMessage extends FixMessage {
    public static final String TYPE = "ST";

    public StatusMessage() {
        super(TYPE);
    }

    public static StatusMessage create() {
        StatusMessage m = new StatusMessage();
        m.addNewId();
        return m;
    }
}
