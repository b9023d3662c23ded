/*
 * Stand-in for the broker's server (not the real one): contract search ("CS", see
 * contract.ContractMessage). It looks the search text up in the contracts of the data file: by
 * SYMBOL the symbols that start with it, by NAME the descriptions that hold it, by
 * SYMBOL_AND_COMPANY either (exact symbol matches first, then the rest by symbol); a text
 * "SYMBOL:conid" (a picked result searched again) finds that contract. IS_FIRST keeps only the
 * exact symbol matches, SEC_TYPE (one type or a ";" list) only contracts of those types. An unknown text gives an
 * empty list. The answer, under the request's ID, is {"contracts": [{"conidEx", "symbol",
 * "secType", "description", "exchange", "derivatives"} ...]}; a contract's derivatives are the
 * derivative types it has (its option chain's: OptionChainHandler.derivatives).
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContractSearchHandler implements MessageHandler {
    public static final String TYPE = "CS";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String text = FieldDefs.SEARCH_TEXT.get(message);
        Reply reply = new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message));
        try {
            JSONObject found = search(session.server.market, (OptionChainHandler) session.server.handler(OptionChainHandler.TYPE),
                    text, FieldDefs.LOOKUP_TYPE.get(message), FieldDefs.SEC_TYPE.get(message),
                    Boolean.TRUE.equals(FieldDefs.IS_FIRST.get(message)));
            session.send(reply.put(FieldDefs.JSON_PAYLOAD, found.toString()));
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    public static JSONObject search(Market market, OptionChainHandler chains, String text, String lookupType, String secType,
            boolean exactOnly) throws JSONException {
        String key = text == null ? "" : text.trim().toUpperCase(Locale.US);
        boolean bySymbol = !"NAME".equals(lookupType);
        boolean byName = !"SYMBOL".equals(lookupType);
        List<Market.Contract> found = new ArrayList<>();
        List<String> types = secType == null || secType.isEmpty() ? null : Arrays.asList(secType.split(";"));
        int colon = key.indexOf(':');
        if (colon > 0) {
            Market.Contract c = market.contract(key.substring(colon + 1));
            if (c != null && c.symbol.equalsIgnoreCase(key.substring(0, colon))) {
                found.add(c);
            }
        } else if (!key.isEmpty()) {
            for (Market.Contract c : market.contracts.values()) {
                if (types != null && !types.contains(c.secType)) {
                    continue;
                }
                boolean exact = c.symbol.equalsIgnoreCase(key);
                boolean match = exactOnly ? exact
                        : (bySymbol && c.symbol.toUpperCase(Locale.US).startsWith(key))
                        || (byName && c.description.toUpperCase(Locale.US).contains(key));
                if (match) {
                    found.add(c);
                }
            }
        }
        found.sort(Comparator.comparing((Market.Contract c) -> !c.symbol.equalsIgnoreCase(key)).thenComparing(c -> c.symbol));
        JSONArray rows = new JSONArray();
        for (Market.Contract c : found) {
            rows.put(new JSONObject().put("conidEx", c.conidEx).put("symbol", c.symbol).put("secType", c.secType)
                    .put("description", c.description).put("exchange", c.exchange)
                    .put("derivatives", chains.derivatives(c, LocalDate.now())));
        }
        return new JSONObject().put("contracts", rows);
    }
}
