package customrequest;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * A request written as one text line (message type "TX": ID, RAW_STRING). The server answers
 * under the ID with a JSON payload.
 */
public class TextRequestMessage extends FixMessage {
    public static final String TYPE = "TX";

    public TextRequestMessage(String text) {
        super(TYPE);
        addNewId();
        addField(FieldDefs.RAW_STRING.create(text));
    }
}
