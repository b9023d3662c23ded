package contracts;

import app.contract.SecurityType;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * Asks the details of a contract (message type "CD": ID, CONID_EX, SEC_TYPE when known, CLIENT_REF
 * the asking screen's reference). The server answers under the ID with a JSON payload of the
 * contract's details.
 */
public class ContractDetailsMessage extends FixMessage {
    public static final String TYPE = "CD";

    public ContractDetailsMessage() {
        super(TYPE);
    }

    public static ContractDetailsMessage create(String conidEx, SecurityType type, String reference) {
        ContractDetailsMessage m = new ContractDetailsMessage();
        m.addNewId();
        m.addField(FieldDefs.CONID_EX.create(conidEx));
        if (!SecurityType.isUnknownOrNull(type)) {
            m.addField(FieldDefs.SEC_TYPE.create(type.code));
        }
        m.addField(FieldDefs.CLIENT_REF.create(reference));
        return m;
    }
}
