/*
 * Stand-in for the broker's server (not the real one): an account's order parameters for a
 * contract ("AP", see orders.AccountRequest): the account, and as the value the account's position
 * in the contract (empty without one).
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountParamsHandler implements MessageHandler {
    public static final String TYPE = "AP";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            answer(session, message);
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    public void answer(ClientSession session, ServerMessage message) throws IOException, JSONException {
        String account = OrderFields.account(session, FieldDefs.ACCOUNT.get(message));
        if (account == null) {
            session.reject(message, "Unknown account " + FieldDefs.ACCOUNT.get(message));
            return;
        }
        Market.Contract c = session.server.market.contract(FieldDefs.CONID_EX.get(message));
        OrderDesk.Position p = c != null ? session.server.desk.positions(account).get(c.conidEx) : null;
        JSONObject json = new JSONObject().put("account", account)
                .put("value", p != null && p.quantity != 0 ? OrderDesk.format(p.quantity) : "");
        session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, json.toString()));
    }
}
