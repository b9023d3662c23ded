/*
 * Stand-in for the broker's server (not the real one): the authenticator's direct debit requests and check history
 * ("DD", JSON {"action": ...}, ddmodel.LorvaViaDdModel). A request is signed with the second-factor PIN ("signature":
 * hex SHA-256 of action|subject|PIN; subject: the types for "requests", else the id), and then answered with a new
 * session ("session") that later requests may carry instead; a wrong PIN is refused with its reason, a session that
 * is not the user's is answered {"sessionInvalid": true}.
 *  - "requests" {types (1 direct debits, 2 checks), limit}: the login's accounts [{id, name, enabled, checked (direct
 *    debit is on: the account has requests), requests, checks}], each with at most limit of its requests (from its
 *    data file, stubs/data/directdebits.txt) and of the checks CheckDepositHandler kept for it, latest first;
 *  - "request" {id}: that request, refused when it is not one of the login's accounts';
 *  - "check" {id}: that kept check with its photos (front, back: Base64), refused when it is not the login's;
 *  - "authorize" or "decline" {id}: the request's new state, kept; answered {"completed": true}.
 * A request is {id, title, description, amount, currency, date (ms), state (0 pending, 1 authorized, 2 declined),
 * status, accounts}.
 */
package standin;

import com.connection.auth2.AuthMessage;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DirectDebitHandler implements MessageHandler {
    public static final String TYPE = "DD";
    public static final List<String> STATES = Arrays.asList("pending", "authorized", "declined");

    /** Each request's line: account, id, creditor, description, amount, currency, date, state. */
    private final List<String[]> m_requests = new ArrayList<>();
    /** Each request's state (its index in STATES) by its id, as authorized or declined since. */
    private final Map<String, Integer> m_states = new ConcurrentHashMap<>();
    /** The sessions that signed requests opened: the user's name by the session. */
    private final Map<String, String> m_sessions = new ConcurrentHashMap<>();
    private final CheckDepositHandler m_deposits;

    public DirectDebitHandler(Path file, CheckDepositHandler deposits) throws IOException {
        m_deposits = deposits;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] cols = line.split("\\|", -1);
                m_requests.add(cols);
                m_states.put(cols[1], STATES.indexOf(cols[7]));
            }
        }
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs", "data", "directdebits.txt");
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            JSONObject request = new JSONObject(FieldDefs.JSON_PAYLOAD.get(message));
            String action = request.optString("action");
            String subject = request.optString("requests".equals(action) ? "types" : "id");
            JSONObject answer = new JSONObject();
            String opened = null;
            String pin = session.user.secondFactorPin;
            if (request.has("signature")) {
                String signed = action + "|" + subject + "|" + pin;
                if (pin == null || !AuthMessage.toHex(AuthMessage.sha256(signed.getBytes(StandardCharsets.UTF_8))).equals(request.optString("signature"))) {
                    session.reject(message, "The PIN is not right.");
                    return;
                }
                opened = UUID.randomUUID().toString();
                m_sessions.put(opened, session.user.name);
            } else if (!session.user.name.equals(m_sessions.get(request.optString("session")))) {
                answer.put("sessionInvalid", true);
                session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, answer.toString()));
                return;
            }
            String refused = null;
            if ("requests".equals(action)) {
                answer.put("accounts", accounts(session, Integer.parseInt(subject), request.optInt("limit")));
            } else if ("request".equals(action) || "authorize".equals(action) || "decline".equals(action)) {
                String[] line = line(session, subject);
                if (line == null) {
                    refused = "The request " + subject + " is not yours.";
                } else if ("request".equals(action)) {
                    answer = request(line);
                } else {
                    m_states.put(subject, "authorize".equals(action) ? 1 : 2);
                    answer.put("completed", true);
                }
            } else if ("check".equals(action)) {
                JSONObject check = check(session, subject);
                refused = check == null ? "The check " + subject + " is not yours." : null;
                answer = check != null ? new JSONObject(check.toString()) : answer;
            } else {
                refused = "Unknown direct debit action " + action;
            }
            if (refused != null) {
                session.reject(message, refused);
                return;
            }
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, answer.put("session", opened).toString()));
        } catch (JSONException | NumberFormatException e) {
            session.reject(message, e.getMessage());
        }
    }

    private JSONArray accounts(ClientSession session, int types, int limit) throws JSONException {
        JSONArray accounts = new JSONArray();
        for (UserData.Account a : session.user.accounts(session.paper)) {
            JSONArray requests = new JSONArray();
            boolean checked = false;
            for (String[] line : m_requests) {
                checked |= line[0].equals(a.code);
                if (line[0].equals(a.code) && (types & 1) != 0 && requests.length() < limit) {
                    requests.put(request(line));
                }
            }
            JSONArray checks = new JSONArray();
            for (int i = m_deposits.checks.size() - 1; i >= 0 && (types & 2) != 0 && checks.length() < limit; i--) {
                JSONObject check = m_deposits.checks.get(i);
                if (check.optString("account").equals(a.code)) {
                    checks.put(new JSONObject(check.toString()).put("front", "").put("back", ""));
                }
            }
            accounts.put(new JSONObject().put("id", a.code).put("name", a.alias).put("enabled", true).put("checked", checked)
                    .put("requests", requests).put("checks", checks));
        }
        return accounts;
    }

    /** The request's line when it is one of the login's accounts', else null. */
    private String[] line(ClientSession session, String id) {
        for (String[] line : m_requests) {
            if (line[1].equals(id) && OrderFields.account(session, line[0]) != null) {
                return line;
            }
        }
        return null;
    }

    private JSONObject request(String[] line) throws JSONException {
        int state = m_states.get(line[1]);
        String status = Character.toUpperCase(STATES.get(state).charAt(0)) + STATES.get(state).substring(1);
        return new JSONObject().put("id", Long.parseLong(line[1])).put("title", line[2]).put("description", line[3])
                .put("amount", Double.parseDouble(line[4])).put("currency", line[5])
                .put("date", LocalDate.parse(line[6]).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
                .put("state", state).put("status", status).put("accounts", new JSONArray().put(line[0]));
    }

    /** The kept check with that id when its account is the login's, else null. */
    private JSONObject check(ClientSession session, String id) {
        for (JSONObject check : m_deposits.checks) {
            if (String.valueOf(check.optLong("id")).equals(id) && OrderFields.account(session, check.optString("account")) != null) {
                return check;
            }
        }
        return null;
    }
}
