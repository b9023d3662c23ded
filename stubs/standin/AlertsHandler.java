/*
 * Stand-in for the broker's server (not the real one): the user's alerts, kept in memory for each
 * account. An alerts message ("AL") with ACCOUNT asks for that account's alerts and gets
 * {"alerts": [{"id", "name", "status", "definition"}, ...]}; later saves are pushed to that request as
 * {"alert": {...}}. One with NAME saves an alert (a new id when ORDER_ID is absent; TRANSMIT makes
 * it active, status 0, else inactive, 1; JSON_PAYLOAD is its definition, kept as the app sent it) and gets {"saved": {"new", "triggered", "name",
 * "orderName"}}. One with ORDER_ID and no NAME deletes that alert and gets {"info": its name} (the
 * list request is told {"alert": {..., "removed": true}}). One with EXTRA_IDS gets {"info": the names
 * of those alerts}. An active alert whose price conditions hold at the market's moving prices is
 * triggered (status 2), and its account's list requests are told.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlertsHandler implements MessageHandler {
    public static final String TYPE = "AL";

    /** Alerts by account, each by id. */
    public final Map<String, Map<Long, JSONObject>> alerts = new ConcurrentHashMap<>();
    /** The list requests of each account (session and request id), that saves are pushed to. */
    public final Map<String, List<Object[]>> subscriptions = new ConcurrentHashMap<>();
    public final AtomicLong nextId = new AtomicLong(1);
    private final Market market;

    public AlertsHandler(Market market) {
        this.market = market;
    }

    /** Starts the watcher that triggers the alerts as prices move. */
    public void start(StandInServer server) {
        Thread watcher = new Thread(() -> {
            while (!server.serverSocket.isClosed()) {
                try {
                    Thread.sleep(500);
                    trigger(System.currentTimeMillis());
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "standin alert watcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Each active alert whose conditions hold now becomes triggered (status 2). */
    public void trigger(long now) {
        for (Map.Entry<String, Map<Long, JSONObject>> own : alerts.entrySet()) {
            for (JSONObject alert : own.getValue().values()) {
                if (alert.optInt("status") == 0 && holds(alert.optJSONObject("definition"), now)) {
                    try {
                        alert.put("status", 2);
                        push(own.getKey(), new JSONObject().put("alert", alert));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * The price conditions (type 1: the contract's last price against the value, by the operator
     * ">=" or "<="), each joined to those before by the conjunction of the one before it ("a" and,
     * else or); false without one.
     */
    private boolean holds(JSONObject definition, long now) {
        JSONArray conditions = definition != null ? definition.optJSONArray("conditions") : null;
        Boolean result = null;
        String joiner = null;
        for (int i = 0; conditions != null && i < conditions.length(); i++) {
            JSONObject condition = conditions.optJSONObject(i);
            Market.Contract contract = condition.optInt("type") == 1 ? market.contract(condition.optString("conidex")) : null;
            if (contract != null) {
                double price = market.last(contract, now);
                double value = condition.optDouble("value", Double.NaN);
                String operator = condition.optString("operator");
                boolean holds = ">=".equals(operator) ? price >= value : "<=".equals(operator) && price <= value;
                result = result == null ? holds : "a".equals(joiner) ? result && holds : result || holds;
            }
            joiner = condition.optString("conjunction", null);
        }
        return Boolean.TRUE.equals(result);
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String account = session.account != null ? session.account : "";
        Map<Long, JSONObject> own = alerts.computeIfAbsent(account, a -> new ConcurrentHashMap<>());
        String id = FieldDefs.ID.get(message);
        try {
            String name = FieldDefs.NAME.get(message);
            String ids = FieldDefs.EXTRA_IDS.get(message);
            if (name != null) {
                Long alertId = FieldDefs.ORDER_ID.get(message);
                boolean isNew = alertId == null || !own.containsKey(alertId);
                if (alertId == null) {
                    alertId = nextId.getAndIncrement();
                }
                boolean active = Boolean.TRUE.equals(FieldDefs.TRANSMIT.get(message));
                String definition = FieldDefs.JSON_PAYLOAD.get(message);
                JSONObject alert = new JSONObject().put("id", alertId).put("name", name).put("status", active ? 0 : 1)
                        .put("definition", definition != null ? new JSONObject(definition) : new JSONObject());
                own.put(alertId, alert);
                reply(session, id, new JSONObject().put("saved", new JSONObject().put("new", isNew)
                        .put("triggered", false).put("name", name).put("orderName", account)));
                push(account, new JSONObject().put("alert", alert));
            } else if (FieldDefs.ORDER_ID.get(message) != null) {
                JSONObject removed = own.remove(FieldDefs.ORDER_ID.get(message));
                String removedName = removed != null ? removed.getString("name") : "";
                reply(session, id, new JSONObject().put("info", removedName));
                if (removed != null) {
                    push(account, new JSONObject().put("alert", new JSONObject(removed.toString()).put("removed", true)));
                }
            } else if (ids != null) {
                List<String> names = new ArrayList<>();
                for (String one : ids.split(",")) {
                    JSONObject alert = one.trim().isEmpty() ? null : own.get(Long.valueOf(one.trim()));
                    if (alert != null) {
                        names.add(alert.getString("name"));
                    }
                }
                reply(session, id, new JSONObject().put("info", String.join(", ", names)));
            } else {
                JSONArray list = new JSONArray();
                for (JSONObject alert : own.values()) {
                    list.put(alert);
                }
                subscriptions.computeIfAbsent(account, a -> new CopyOnWriteArrayList<>()).add(new Object[] {session, id});
                reply(session, id, new JSONObject().put("alerts", list));
            }
        } catch (JSONException | NumberFormatException e) {
            session.reject(message, "bad alerts request: " + e.getMessage());
        }
    }

    /** Tells each list request of the account; a request whose session ended is dropped. */
    private void push(String account, JSONObject payload) {
        List<Object[]> subs = subscriptions.getOrDefault(account, List.of());
        for (Object[] sub : subs) {
            try {
                reply((ClientSession) sub[0], (String) sub[1], payload);
            } catch (IOException e) {
                subs.remove(sub);
            }
        }
    }

    private static void reply(ClientSession session, String id, JSONObject payload) throws IOException {
        session.send(new Reply(TYPE).put(FieldDefs.ID, id).put(FieldDefs.JSON_PAYLOAD, payload.toString()));
    }
}
