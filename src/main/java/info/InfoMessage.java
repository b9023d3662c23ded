package info;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * Asks the corporate actions of a contract, past and announced (message type "IN": ID, CONID_EX).
 * The server answers under the ID with {"items": [{"type", "exDate", "payDate", "amount",
 * "currency"} ...]}.
 */
public class InfoMessage extends FixMessage {
    public static final String TYPE = "IN";

    public InfoMessage() {
        super(TYPE);
    }

    public static InfoMessage create(String conidEx) {
        InfoMessage m = new InfoMessage();
        m.addNewId();
        m.addField(FieldDefs.CONID_EX.create(conidEx));
        return m;
    }
}
