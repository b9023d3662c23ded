/*
 * Builds an "AP" message that carries a fresh id, the given contract id and the account's id. When
 * no account is given, the account field is built from null.
 */
package orders;

import account.Account;

import fields.FieldDefs;

import fix.message.FixMessage;

public class AccountRequest extends FixMessage {

    public AccountRequest() {
        super("AP");
    }

    public static AccountRequest create(String conid, Account account) {
        AccountRequest request = new AccountRequest();
        request.addNewId();
        request.addField(FieldDefs.CONID_EX.toField(conid));
        request.addField(FieldDefs.ACCOUNT.toField(account != null ? account.getAccountId() : null));
        return request;
    }
}
