/*
 * Stand-in for the broker's server (not the real one): mobile check deposit ("CK", JSON {"action": ...},
 * ibkeyflow.LorvaViaCheckListener):
 *  - "accounts" {signature: hex SHA-256 of accounts|PIN}: refused for a wrong PIN; else the login's accounts (live
 *    or paper) as [{id, name, info}], info telling how much more may be deposited to the account today (LIMIT
 *    less the checks it took);
 *  - "deposit" {account, amount, front, back (the photos, Base64)}: refused with its reasons when the account is
 *    not the login's, the amount is not above 0 or above what is left today, or a photo is not an image; else
 *    the check is kept, pending, and answered {id, number, amount, currency, balance (the account's checks
 *    today), status, description}. The kept checks, with their account, subtitle (when deposited) and photos,
 *    are the check history's (DirectDebitHandler).
 */
package standin;

import com.connection.auth2.AuthMessage;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CheckDepositHandler implements MessageHandler {
    public static final String TYPE = "CK";
    public static final double LIMIT = 10000;

    private final Map<String, Double> m_deposited = new ConcurrentHashMap<>();
    /** The kept checks, oldest first. */
    public final List<JSONObject> checks = new CopyOnWriteArrayList<>();
    private long m_lastId;

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            JSONObject request = new JSONObject(FieldDefs.JSON_PAYLOAD.get(message));
            JSONObject answer;
            if ("accounts".equals(request.optString("action"))) {
                String signed = "accounts|" + session.user.secondFactorPin;
                if (!AuthMessage.toHex(AuthMessage.sha256(signed.getBytes(StandardCharsets.UTF_8))).equals(request.optString("signature"))) {
                    session.reject(message, "The PIN is not right.");
                    return;
                }
                JSONArray accounts = new JSONArray();
                for (UserData.Account a : session.user.accounts(session.paper)) {
                    accounts.put(new JSONObject().put("id", a.code).put("name", a.alias)
                            .put("info", String.format("Up to %,.2f USD more can be deposited today.", left(a.code))));
                }
                answer = new JSONObject().put("accounts", accounts);
            } else if ("deposit".equals(request.optString("action"))) {
                answer = deposit(session, request);
                if (answer == null) {
                    return;
                }
            } else {
                session.reject(message, "Unknown check deposit action " + request.optString("action"));
                return;
            }
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, answer.toString()));
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    private double left(String account) {
        return LIMIT - m_deposited.getOrDefault(account, 0.0);
    }

    /** The kept check, or the reasons it was refused (reasons: [...]). */
    private synchronized JSONObject deposit(ClientSession session, JSONObject request) throws JSONException {
        String account = request.optString("account");
        double amount = request.optDouble("amount", 0);
        List<String> reasons = new ArrayList<>();
        if (account.isEmpty() || OrderFields.account(session, account) == null) {
            reasons.add("The account " + account + " is not yours.");
        } else if (!(amount > 0) || amount > left(account)) {
            reasons.add(String.format("The amount must be above 0 and at most %,.2f USD.", left(account)));
        }
        for (String side : new String[] {"front", "back"}) {
            if (!isImage(request.optString(side))) {
                reasons.add("The photo of the check's " + side + " can't be read.");
            }
        }
        if (!reasons.isEmpty()) {
            return new JSONObject().put("reasons", new JSONArray(reasons));
        }
        double balance = m_deposited.merge(account, amount, Double::sum);
        long id = ++m_lastId;
        JSONObject check = new JSONObject().put("id", id).put("number", 1000 + id).put("amount", amount).put("currency", "USD")
                .put("balance", balance).put("status", "Pending").put("description", "Check deposit to " + account);
        checks.add(new JSONObject(check.toString()).put("account", account).put("subtitle", "Deposited " + LocalDate.now())
                .put("front", request.optString("front")).put("back", request.optString("back")));
        return check;
    }

    private static boolean isImage(String base64) {
        try {
            return !base64.isEmpty() && ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64))) != null;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
