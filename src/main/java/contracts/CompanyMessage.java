package contracts;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * Asks about the company of a contract (message type "CO": ID, CONID_EX, SYMBOL the company's
 * symbol). The server answers under the ID with a JSON payload (name, industry, description).
 */
public class CompanyMessage extends FixMessage {
    public static final String TYPE = "CO";

    public CompanyMessage() {
        super(TYPE);
    }

    public static CompanyMessage create(String conidEx, String companySymbol) {
        CompanyMessage m = new CompanyMessage();
        m.addNewId();
        m.addField(FieldDefs.CONID_EX.create(conidEx));
        m.addField(FieldDefs.SYMBOL.create(companySymbol));
        return m;
    }
}
