package clarification;

import app.contract.ConidExchange;

import commands.BaseCommand;

import control.ControlRegistry;
import control.OrderSide;

import crypto.ContractClarificationOrigin;
import crypto.ContractClarificationPayload;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import orders.OrderAvailability;
import orders.TimeInForce;

import utils.Logger;

/**
 * Asks the server to clarify a contract (message type "CLR", JSON): for a clarification type (such
 * as a risk disclosure), where it is asked from, the order side, the contract, and for an order its
 * type and time in force. The answer (a text, or none) is kept by its request, so a screen that asks
 * again hears the kept answer at once (fromCache) and then the server's fresh one. A clarification
 * the user dismissed is not shown again in this run.
 */
public final class ClarificationManager {
    public static final String TYPE = "CLR";

    private static final ClarificationManager s_instance = new ClarificationManager();

    /** Hears the clarification of a type; info is null when the server has nothing to clarify. */
    public interface ClarificationListener {
        void onClarification(String clarificationType, ClarificationInfo info, boolean fromCache);

        /** Hears that the server answered the request for a type with an error message. */
        default void onError(String clarificationType, String message) {
        }
    }

    /** Hears a clarification asked for by its type alone. */
    public interface Callback {
        default void onClarification(ClarificationInfo info) {
        }

        default void onError(String message) {
            Logger.warning("clarification failed: " + message);
        }
    }

    private final Map<String, ClarificationInfo> m_answers = new ConcurrentHashMap<>();
    private final Set<String> m_dismissed = ConcurrentHashMap.newKeySet();

    public static ClarificationManager instance() {
        return s_instance;
    }

    public static ClarificationManager getInstance() {
        return s_instance;
    }

    static String key(String type, ContractClarificationOrigin origin, OrderSide side, ConidExchange details) {
        return type + '|' + origin + '|' + (side != null ? side.code() : ' ') + '|' + (details != null ? details.getConidExString() : "");
    }

    public void request(String type, ContractClarificationOrigin origin, OrderSide side, OrderAvailability order,
                        ConidExchange details, TimeInForce tif, ClarificationListener listener) {
        String key = key(type, origin, side, details);
        if (m_dismissed.contains(key)) {
            listener.onClarification(type, null, true);
            return;
        }
        ClarificationInfo kept = m_answers.get(key);
        if (kept != null) {
            listener.onClarification(type, kept, true);
        }
        try {
            JSONObject request = new JSONObject().put("type", type).put("origin", origin.name());
            if (side != null && side != OrderSide.NO_SIDE) {
                request.put("side", String.valueOf(side.code()));
            }
            if (details != null) {
                request.put("conidEx", details.getConidExString());
            }
            if (order != null && order.getKey() != null) {
                request.put("orderType", order.getKey());
            }
            if (tif != null) {
                request.put("tif", tif.getCode());
            }
            send(request, new BaseCommand() {
                @Override
                public void onResponse(JSONObject json, ServerResponse response) {
                    ClarificationInfo info = parse(type, json);
                    if (info != null) {
                        m_answers.put(key, info);
                    } else {
                        m_answers.remove(key);
                    }
                    listener.onClarification(type, m_dismissed.contains(key) ? null : info, false);
                }

                @Override
                public void onMessage(String message) {
                    Logger.warning("clarification " + type + ": " + message);
                    listener.onError(type, message);
                }
            });
        } catch (JSONException e) {
            Logger.err("clarification " + type + ": " + e);
        }
    }

    /** A type asked for before the screen knew where from: asked now, with the contract and side only. */
    public void requestPending(String type, ContractClarificationOrigin origin, OrderSide side, ConidExchange details,
                               ClarificationListener listener) {
        request(type, origin, side, null, details, null, listener);
    }

    /** The clarification of a type asked for where the contract's text names it (an order). */
    public void requestClarification(String type, ContractClarificationOrigin origin, Callback callback) {
        request(type, origin, OrderSide.NO_SIDE, null, null, null, new ClarificationListener() {
            @Override
            public void onClarification(String t, ClarificationInfo info, boolean fromCache) {
                if (!fromCache) {
                    callback.onClarification(info);
                }
            }

            @Override
            public void onError(String t, String message) {
                callback.onError(message);
            }
        });
    }

    /** The user dismissed the clarification: it is not shown again in this run. */
    public void cancel(String type, ContractClarificationOrigin origin, OrderSide side, ConidExchange details) {
        String key = key(type, origin, side, details);
        m_dismissed.add(key);
        m_answers.remove(key);
    }

    /**
     * Whether a list still has to show the clarification row of a type (a list names it by the
     * exchange of its crypto orders): not while the user dismissed it at this origin in this run.
     */
    public boolean isRequired(String type, ContractClarificationOrigin origin) {
        return type != null && !type.isEmpty() && !m_dismissed.contains(key(type, origin, OrderSide.NO_SIDE, null));
    }

    /** Whether a clarification for the contract (conid) at this origin is known and not dismissed. */
    public boolean isClarificationNeeded(String conid, ContractClarificationOrigin origin) {
        if (conid == null || conid.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, ClarificationInfo> e : m_answers.entrySet()) {
            String[] k = e.getKey().split("\\|", -1);
            if (k.length == 4 && k[1].equals(origin.name()) && ConidExchange.parseConid(k[3]) == ConidExchange.parseConid(conid)
                    && e.getValue().text() != null) {
                return true;
            }
        }
        return false;
    }

    static ClarificationInfo parse(String type, JSONObject json) {
        String text = json != null ? json.optString("text", "") : "";
        return text.isEmpty() ? null : new ClarificationInfo(type, text, ContractClarificationPayload.fromJson(json));
    }

    private static void send(JSONObject request, BaseCommand command) {
        FixMessage message = new FixMessage(TYPE);
        message.addNewId();
        message.addField(FieldDefs.JSON_PAYLOAD.create(request.toString()));
        ControlRegistry.getInstance().sendMessage(message, command);
    }
}
