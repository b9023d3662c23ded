/*
 * Stand-in for the broker's server (not the real one): the debit cards of a user with a second-factor PIN and
 * their pre-authorizations ("DC", JSON {"action": ...}, merchant.PreauthorizeModel):
 *  - "cards": a card for each account of the login ({id "C" + account, title, amount: what it may still
 *    spend today, LIMIT less its pre-authorizations}) and the merchants a payment may be pre-authorized for
 *    (MERCHANTS, each held until 30 days from now); a user without a PIN has none;
 *  - "preauth" {card, merchant, amount, currency, signature: hex SHA-256 of card|merchant|amount|currency|PIN}:
 *    refused ({"error"}) for a wrong PIN, a card or merchant that is not there, or an amount not above 0 or above
 *    what the card may spend, or a disabled card; else kept ({"message"});
 *  - "disable" {card, disable, signature: of card|disable|PIN}: refused ({"error"}) for a wrong PIN or a card that is
 *    not the user's; else the card's new state ({"disabled"}), kept per card, which "cards" gives as "disabled".
 */
package standin;

import com.connection.auth2.AuthMessage;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DebitCardHandler implements MessageHandler {
    public static final String TYPE = "DC";
    public static final int LIMIT = 2000;
    /** reference|name: the merchants that take the cards. */
    public static final String[] MERCHANTS = {"M100|Corner Coffee", "M200|City Fuel", "M300|Book Nook"};

    private final Map<String, Integer> m_preauthorized = new ConcurrentHashMap<>();
    private final Map<String, Boolean> m_disabled = new ConcurrentHashMap<>();

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            JSONObject request = new JSONObject(FieldDefs.JSON_PAYLOAD.get(message));
            JSONObject answer = new JSONObject();
            String pin = session.user.secondFactorPin;
            if ("cards".equals(request.optString("action"))) {
                JSONArray cards = new JSONArray();
                for (UserData.Account a : pin != null ? session.user.accounts(session.paper) : java.util.Collections.<UserData.Account>emptyList()) {
                    cards.put(new JSONObject().put("id", "C" + a.code).put("title", a.alias + " debit card").put("amount", left("C" + a.code) + " USD")
                            .put("disabled", m_disabled.getOrDefault("C" + a.code, false)));
                }
                JSONArray merchants = new JSONArray();
                String until = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
                for (String m : MERCHANTS) {
                    merchants.put(new JSONObject().put("reference", m.split("\\|")[0]).put("name", m.split("\\|")[1]).put("expiration", until));
                }
                answer.put("cards", cards).put("merchants", merchants);
            } else if ("preauth".equals(request.optString("action"))) {
                answer = preauthorize(session, request, pin);
            } else if ("disable".equals(request.optString("action"))) {
                answer = disable(session, request, pin);
            } else {
                session.reject(message, "Unknown debit card action " + request.optString("action"));
                return;
            }
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, answer.toString()));
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    private int left(String card) {
        return LIMIT - m_preauthorized.getOrDefault(card, 0);
    }

    private synchronized JSONObject preauthorize(ClientSession session, JSONObject request, String pin) throws JSONException {
        String card = request.optString("card");
        String merchant = request.optString("merchant");
        int amount = request.optInt("amount");
        String currency = request.optString("currency");
        String signed = card + "|" + merchant + "|" + amount + "|" + currency + "|" + pin;
        if (pin == null || !AuthMessage.toHex(AuthMessage.sha256(signed.getBytes(StandardCharsets.UTF_8))).equals(request.optString("signature"))) {
            return new JSONObject().put("error", "The PIN is not right.");
        }
        if (!card.startsWith("C") || OrderFields.account(session, card.substring(1)) == null) {
            return new JSONObject().put("error", "The card " + card + " is not yours.");
        }
        String name = null;
        for (String m : MERCHANTS) {
            name = m.startsWith(merchant + "|") ? m.split("\\|")[1] : name;
        }
        if (name == null) {
            return new JSONObject().put("error", "The merchant " + merchant + " is not known.");
        }
        if (m_disabled.getOrDefault(card, false)) {
            return new JSONObject().put("error", "Spending on the card " + card + " is stopped.");
        }
        if (amount <= 0 || amount > left(card)) {
            return new JSONObject().put("error", "The amount must be above 0 and at most " + left(card) + ".");
        }
        m_preauthorized.merge(card, amount, Integer::sum);
        return new JSONObject().put("message", amount + " " + currency + " pre-authorized for " + name + "; the card may spend " + left(card) + " more today.");
    }

    private JSONObject disable(ClientSession session, JSONObject request, String pin) throws JSONException {
        String card = request.optString("card");
        boolean disable = request.optBoolean("disable");
        String signed = card + "|" + disable + "|" + pin;
        if (pin == null || !AuthMessage.toHex(AuthMessage.sha256(signed.getBytes(StandardCharsets.UTF_8))).equals(request.optString("signature"))) {
            return new JSONObject().put("error", "The PIN is not right.");
        }
        if (!card.startsWith("C") || OrderFields.account(session, card.substring(1)) == null) {
            return new JSONObject().put("error", "The card " + card + " is not yours.");
        }
        m_disabled.put(card, disable);
        return new JSONObject().put("disabled", disable);
    }
}
