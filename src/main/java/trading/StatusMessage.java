package trading;

import fields.FieldDefs;

import fix.message.FixMessage;

/** Asks the server for the session's trading status ("TS"), naming why (REASON) and a request id. */
public class StatusMessage extends FixMessage {
    public static final String TYPE = "TS";

    public StatusMessage() {
        super(TYPE);
    }

    public static StatusMessage create(String reason, long requestId) {
        StatusMessage message = new StatusMessage();
        message.addField(FieldDefs.ID.create(Long.toString(requestId)));
        message.addField(FieldDefs.REASON.create(reason));
        return message;
    }
}
