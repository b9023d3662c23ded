package account;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * Asks a page of an account's data (message type "AD": ID, ACCOUNT, SUB_TYPE the page, e.g.
 * "balances" or "margins"). The server answers under the ID (AccountDataCallback).
 */
public class AccountDataMessage extends FixMessage {
    public static final String TYPE = "AD";

    public AccountDataMessage() {
        super(TYPE);
    }

    public static AccountDataMessage create(String accountCode, String page) {
        AccountDataMessage m = new AccountDataMessage();
        m.addNewId();
        m.addField(FieldDefs.ACCOUNT.create(accountCode));
        m.addField(FieldDefs.SUB_TYPE.create(page));
        return m;
    }
}
