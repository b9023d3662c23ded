package atws.shared.activity.orders;

import fix.message.FixMessage;

/**
 * Base class for messages of type "ap".
 */
public abstract class KeyedOrderEntryBase extends FixMessage {

    public KeyedOrderEntryBase() {
        // The message type is fixed here for every subclass.
        super("ap");
    }
}
