/*
 * Stand-in for the broker's server (not the real one): the details of a contract ("CD", see
 * contracts.ContractDetailsMessage), read from its data file (stubs/data/contracts.txt): symbol,
 * description, listing exchange, currency, trading class, multiplier, expiry, the smallest price
 * step and the decimals of its prices. An unknown contract is rejected.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContractDetailsHandler implements MessageHandler {
    public static final String TYPE = "CD";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String conidEx = FieldDefs.CONID_EX.get(message);
        Market.Contract c = session.server.market.contract(conidEx);
        if (c == null) {
            session.reject(message, "Unknown contract " + conidEx);
            return;
        }
        try {
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message))
                    .put(FieldDefs.JSON_PAYLOAD, details(c).toString()));
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    public static JSONObject details(Market.Contract c) throws JSONException {
        String conid = c.conidEx.split("@")[0];
        return new JSONObject()
                .put("conid", Integer.parseInt(conid))
                .put("conidEx", c.conidEx)
                .put("symbol", c.symbol)
                .put("secType", c.secType)
                .put("description", c.description)
                .put("companyName", c.description)
                .put("listingExchange", c.exchange)
                .put("currency", c.currency)
                .put("tradingClass", c.symbol)
                .put("multiplier", c.multiplier)
                .put("expiry", c.expiry)
                .put("minTick", c.tick)
                .put("decimals", c.decimals());
    }
}
