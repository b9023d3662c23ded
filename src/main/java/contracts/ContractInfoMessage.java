package contracts;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * Asks the trading information of a contract (message type "CI": ID, CONID_EX): its exchanges,
 * trading hours and rules. The server answers under the ID with a JSON payload.
 */
public class ContractInfoMessage extends FixMessage {
    public static final String TYPE = "CI";

    public ContractInfoMessage() {
        super(TYPE);
    }

    public static ContractInfoMessage create(String conidEx) {
        ContractInfoMessage m = new ContractInfoMessage();
        m.addNewId();
        m.addField(FieldDefs.CONID_EX.create(conidEx));
        return m;
    }
}
