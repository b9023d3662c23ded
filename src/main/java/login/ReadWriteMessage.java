package login;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * The read-write switch (message type "RW"): the client asks for a mode (SUB_TYPE), and the server
 * sends the same type when the session became read-write.
 */
public class ReadWriteMessage extends FixMessage {
    public static final String TYPE = "RW";

    public ReadWriteMessage(int mode) {
        super(TYPE);
        addField(FieldDefs.SUB_TYPE.create(String.valueOf(mode)));
    }
}
