/*
 * Stand-in for the broker's server (not the real one): the account switch. "AC" names the account
 * to select; it must be one of the logged-in user's accounts of the session's kind (live or
 * paper). The answer echoes the id with the selected account, or refuses with an error text.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;

public final class AccountHandler implements MessageHandler {
    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String code = FieldDefs.ACCOUNT.get(message);
        Reply reply = new Reply(message.getType()).put(FieldDefs.ID, FieldDefs.ID.get(message));
        for (UserData.Account account : session.user.accounts(session.paper)) {
            if (account.code.equals(code)) {
                session.account = code;
                session.server.log(session.user.name + " selected account " + code);
                session.send(reply.put(FieldDefs.RESULT_OK, true).put(FieldDefs.ACCOUNT, code));
                return;
            }
        }
        session.send(reply.put(FieldDefs.RESULT_OK, false).put(FieldDefs.ERROR_TEXT, "no account " + code + " for " + session.user.name));
    }
}
