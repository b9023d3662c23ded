package account;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * Asks the server to make an account the session's selected one (message type "AC": ID, ACCOUNT).
 * The server answers under the ID with the account it selected (ACCOUNT), or with an error.
 */
public class AccountChangeMessage extends FixMessage {
    public static final String TYPE = "AC";

    public AccountChangeMessage() {
        super(TYPE);
    }

    public static AccountChangeMessage create(String accountCode) {
        AccountChangeMessage m = new AccountChangeMessage();
        m.addNewId();
        m.addField(FieldDefs.ACCOUNT.create(accountCode));
        return m;
    }
}
