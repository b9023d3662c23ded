package contracts;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * Answers a question of the server (message type "RP": ID, SECOND_REF the question's id, RESULT_OK
 * whether the user confirmed). The server answers under the ID.
 */
public class ReplyMessage extends FixMessage {
    public static final String TYPE = "RP";

    public ReplyMessage() {
        super(TYPE);
    }

    public static ReplyMessage create(ReplyData reply) {
        ReplyMessage m = new ReplyMessage();
        m.addNewId();
        m.addField(FieldDefs.SECOND_REF.create(reply.questionId));
        m.addField(FieldDefs.RESULT_OK.create(reply.confirmed));
        return m;
    }
}
