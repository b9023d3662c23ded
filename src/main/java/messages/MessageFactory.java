package messages;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * Builds the request messages that screens send without a message class of their own.
 */
public final class MessageFactory {
    /** The message type of the overnight trading schedule of a contract (answered as a JSON payload). */
    public static final String OVERNIGHT_SCHEDULE_TYPE = "ON";

    private MessageFactory() {
    }

    /** Asks for the overnight trading schedule of the contract conidex (conid@exchange). */
    public static FixMessage createOvernightScheduleRequest(String conidex) {
        FixMessage message = new FixMessage(OVERNIGHT_SCHEDULE_TYPE);
        message.addNewId();
        message.addField(FieldDefs.CONIDEX.create(conidex));
        return message;
    }
}
