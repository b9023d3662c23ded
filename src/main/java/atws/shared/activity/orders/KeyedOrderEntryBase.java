package atws.shared.activity.orders;

import fields.ChooserHolder;
import fix.message.FixMessage;

/**
 * Base class for messages of type "ap".
 */
public abstract class KeyedOrderEntryBase extends FixMessage {

    public KeyedOrderEntryBase() {
        // The message type is fixed here for every subclass.
        super("ap");
    }

    /** Starts the request's fields: its new id, under which its answer comes. */
    public void initRequest() {
        initFields();
    }

    /** Sets the request's arguments (its JSON_PAYLOAD field). */
    public void setPayload(ChooserHolder payload) {
        addField(payload);
    }
}
