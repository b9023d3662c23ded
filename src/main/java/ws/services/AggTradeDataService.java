package ws.services;

import app.contract.SecurityType;

import commands.BaseCommand;

import control.ControlRegistry;
import control.OrderSide;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ws.LogListeners;

/**
 * The account's trade history ("agg-trade-data" in ServiceRegistry): the trades of a date range,
 * one row an order with its fills summed (an aggregated trade), and the details of one trade.
 * Each request goes to the server as an AGG_TRADES message whose JSON names the action and the
 * fields wanted; the answer reaches the listener on the connection's thread. What the service asks
 * and gets is written to its log listeners.
 */
public class AggTradeDataService {
    public static final String NAME = "agg-trade-data";
    public static final String MESSAGE_TYPE = "AGG_TRADES";

    /** A field that a request names by its JSON key. */
    public interface FieldKey {
        String key();
    }

    /** The fields of an aggregated trade, by their JSON keys. */
    public enum AggTradeDataFields implements FieldKey {
        AGG_TRADE_ID("aggTradeId"), TRADE_ID("tradeId"), ORDER_ID("orderId"), CONID("conid"), SYMBOL("symbol"), DESCRIPTION("description"), INFO("info"),
        SEC_TYPE("secType"), ASSET_CLASS("assetClass"), SIDE("side"), ORDER_TYPE("orderType"), QUANTITY("quantity"),
        FILLED_QUANTITY("filledQuantity"), TOTAL_QUANTITY("totalQuantity"), SHARES("shares"), TOTAL_SHARES("totalShares"),
        PRICE("price"), CLOSE_PRICE("closePrice"), PREVIOUS_CLOSE("previousClose"), CURRENCY("currency"),
        EXCHANGE("exchange"), STATUS("status"), TIME("time"), REALIZED_PNL("realizedPnl"), OPTION_RIGHT("right"),
        CONTRACT_TYPE("contractType"), UNDERLYING_CONTRACT("underlyingContract"), UNDERLYING_SYMBOL("underlyingSymbol"),
        SHOW_CAP_OUTFLOWS("showCapOutflows"), LEGS("legs");

        private final String m_key;

        AggTradeDataFields(String key) {
            m_key = key;
        }

        public String key() {
            return m_key;
        }

        public static List<AggTradeDataFields> allFields() {
            return Arrays.asList(values());
        }
    }

    /** The fields of a trade's details, by their JSON keys. */
    public enum AggTradeDetailsFields implements FieldKey {
        BID("bid"), ASK("ask"), DESCRIPTION("description"), EXECUTION_ID("executionId"), COUPON("coupon"),
        STRIKE("strike"), DELTA("delta"), GAMMA("gamma"), THETA("theta"), VEGA("vega"), CREATED_FROM("createdFrom"),
        UNREALIZED_PNL("unrealizedPnl"), UNREALIZED_RT_PNL("unrealizedRealtimePnl"), REALIZED_RT_PNL("realizedRealtimePnl"),
        SHOW_UP("showUp"), SHOW_LEVERAGE("showLeverage"), SHOW_CAP_INFLOWS("showCapInflows"), SHOW_LIQUIDATION("showLiquidation"),
        CAP_INFLOWS_ENABLED("capInflowsEnabled"), CAP_OUTFLOWS_ENABLED("capOutflowsEnabled"), LIQUIDATION("liquidation"),
        MULTI_LEG("multiLeg");

        private final String m_key;

        AggTradeDetailsFields(String key) {
            m_key = key;
        }

        public String key() {
            return m_key;
        }

        public static List<AggTradeDetailsFields> allFields() {
            return Arrays.asList(values());
        }
    }

    /** Hears the trades of a range (a batch at a time) or why they didn't come. */
    public interface AggTradesListener {
        void onTrades(String requestId, Date from, Date to, List<AggTrade> listOfTrades, boolean hasMore, boolean isEof,
                boolean isHistorical, String pnlBaseCurrency, Map<String, String> codeDescriptionsMap, String accountCode);

        void onError(String requestId, Date from, Date to, String message, boolean isRecoverable, String accountCode);
    }

    /** Hears a trade's details (by the trade's id). */
    public interface AggTradeDetailsListener {
        void onTradeDetails(String accountCode, AggTradeDetails aggTradeDetails);

        void onError(String accountCode, String message);
    }

    /** Hears an aggregated trade's details (by the aggregated trade's id). */
    public interface AggTradeDetailsCallback {
        void onLoaded(String aggTradeId, AggTradeDetails tradeDetails);

        void onError(String aggTradeId, String errorMsg);
    }

    /** A trade's contract as the trade names it. */
    public static class AggTradeContract {
        private final String m_assetClass;

        public AggTradeContract(String assetClass) {
            m_assetClass = assetClass;
        }

        public String assetClass() {
            return m_assetClass;
        }
    }

    /** One order's trades summed: what it traded, at what price, and its result. */
    public static class AggTrade {
        private final JSONObject m_json;
        private final Map<String, String> m_codeDescriptions;

        public AggTrade(JSONObject json, Map<String, String> codeDescriptions) {
            m_json = json != null ? json : new JSONObject();
            m_codeDescriptions = codeDescriptions != null ? codeDescriptions : Collections.emptyMap();
        }

        /** The trade as the server sent it (a screen hands it on as this JSON and reads it back with the constructor). */
        public JSONObject toJson() {
            return m_json;
        }

        private String text(AggTradeDataFields field) {
            return m_json.isNull(field.key()) ? null : m_json.optString(field.key(), null);
        }

        private double number(AggTradeDataFields field) {
            return m_json.optDouble(field.key(), 0);
        }

        public String getAggTradeId() { return text(AggTradeDataFields.AGG_TRADE_ID); }
        public String getTradeId() { return text(AggTradeDataFields.TRADE_ID); }
        public Long orderId() { return m_json.has(AggTradeDataFields.ORDER_ID.key()) ? m_json.optLong(AggTradeDataFields.ORDER_ID.key()) : null; }
        public String getSymbol() { return text(AggTradeDataFields.SYMBOL); }
        public String symbol() { return getSymbol(); }
        public String getConid() { return text(AggTradeDataFields.CONID); }

        /** The contract's name: its description, else its symbol. */
        public String getName() {
            String description = text(AggTradeDataFields.DESCRIPTION);
            return description != null && !description.isEmpty() ? description : getSymbol();
        }

        /** The trade in a line (side, quantity and price), as the server words it. */
        public String getInfo() { return text(AggTradeDataFields.INFO); }
        public SecurityType getSecType() { return SecurityType.fromCode(text(AggTradeDataFields.SEC_TYPE)); }
        public AggTradeContract contract() { return new AggTradeContract(text(AggTradeDataFields.ASSET_CLASS)); }

        /** The side (its code is the side's letter, B or S ...). */
        public OrderSide getSide() {
            String side = text(AggTradeDataFields.SIDE);
            return side == null || side.isEmpty() ? OrderSide.NONE : OrderSide.fromCode(side.charAt(0));
        }

        public OrderSide side() { return getSide(); }
        public String orderType() { return text(AggTradeDataFields.ORDER_TYPE); }
        public double getQuantity() { return number(AggTradeDataFields.QUANTITY); }
        public String getFilledQuantity() { return text(AggTradeDataFields.FILLED_QUANTITY); }
        public String getTotalQuantity() { return text(AggTradeDataFields.TOTAL_QUANTITY); }
        public double getPrice() { return number(AggTradeDataFields.PRICE); }
        public String getCurrency() { return text(AggTradeDataFields.CURRENCY); }
        public String currency() { return getCurrency(); }
        public String getExchange() { return text(AggTradeDataFields.EXCHANGE); }

        /** The status as the server's code descriptions word it (the code itself when none does). */
        public String getStatus() {
            String code = text(AggTradeDataFields.STATUS);
            String description = code != null ? m_codeDescriptions.get(code) : null;
            return description != null ? description : code;
        }

        public Date getTime() { return new Date(m_json.optLong(AggTradeDataFields.TIME.key())); }
        public double realizedPnl() { return number(AggTradeDataFields.REALIZED_PNL); }
        public String optionRight() { return text(AggTradeDataFields.OPTION_RIGHT); }

        public String getUnderlyingContract() { return text(AggTradeDataFields.UNDERLYING_CONTRACT); }
        public String getUnderlyingSymbol() { return text(AggTradeDataFields.UNDERLYING_SYMBOL); }

        /** The legs of a combination's trade (their descriptions). */
        public ArrayList<String> getLegs() {
            ArrayList<String> legs = new ArrayList<>();
            JSONArray array = m_json.optJSONArray(AggTradeDataFields.LEGS.key());
            for (int i = 0; array != null && i < array.length(); i++) {
                legs.add(array.optString(i));
            }
            return legs;
        }

        @Override
        public String toString() {
            return "AggTrade" + m_json;
        }
    }

    /** A trade's details: market prices at the time, greeks of an option, results and what may be shown. */
    public static class AggTradeDetails {
        private final JSONObject m_json;

        public AggTradeDetails(JSONObject json) {
            m_json = json != null ? json : new JSONObject();
        }

        private String text(AggTradeDetailsFields field) {
            return m_json.isNull(field.key()) ? null : m_json.optString(field.key(), null);
        }

        private Double number(AggTradeDetailsFields field) {
            return m_json.has(field.key()) ? m_json.optDouble(field.key()) : null;
        }

        private boolean flag(AggTradeDetailsFields field) {
            return m_json.optBoolean(field.key());
        }

        public String getBidPrice() { return text(AggTradeDetailsFields.BID); }
        public String getAskPrice() { return text(AggTradeDetailsFields.ASK); }
        public String getDescription() { return text(AggTradeDetailsFields.DESCRIPTION); }
        public String getExecutionId() { return text(AggTradeDetailsFields.EXECUTION_ID); }
        public String getAccount() { return m_json.optString("account", null); }
        public String getStrike() { return text(AggTradeDetailsFields.STRIKE); }
        public String getDelta() { return text(AggTradeDetailsFields.DELTA); }
        public String getGamma() { return text(AggTradeDetailsFields.GAMMA); }
        public String getTheta() { return text(AggTradeDetailsFields.THETA); }
        public String getVega() { return text(AggTradeDetailsFields.VEGA); }
        public boolean isLiquidation() { return flag(AggTradeDetailsFields.LIQUIDATION); }
        public boolean isMultiLeg() { return flag(AggTradeDetailsFields.MULTI_LEG); }

        @Override
        public String toString() {
            return "AggTradeDetails" + m_json;
        }
    }

    private final LogListeners m_logListeners = new LogListeners();
    private final Map<String, BaseCommand> m_requests = new ConcurrentHashMap<>();

    public LogListeners getLogListeners() {
        return m_logListeners;
    }

    /** Asks for the trades between the dates; the key names the request (for cancelRequest), null when it couldn't go out. */
    public String requestTrades(Date from, Date to, List<AggTradeDataFields> fields, AggTradesListener listener) {
        JSONObject request = request("trades", fields, "from", from.getTime(), "to", to.getTime());
        String[] requestId = new String[1];
        BaseCommand command = new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                m_requests.remove(requestId[0]);
                if (json == null) {
                    onMessage("trades answer without data");
                    return;
                }
                Map<String, String> codes = new HashMap<>();
                JSONObject descriptions = json.optJSONObject("codeDescriptions");
                if (descriptions != null) {
                    for (Iterator<String> it = descriptions.keys(); it.hasNext(); ) {
                        String code = it.next();
                        codes.put(code, descriptions.optString(code));
                    }
                }
                List<AggTrade> trades = new ArrayList<>();
                JSONArray array = json.optJSONArray("trades");
                for (int i = 0; array != null && i < array.length(); i++) {
                    trades.add(new AggTrade(array.optJSONObject(i), codes));
                }
                m_logListeners.log("trades " + requestId[0] + ": " + trades.size() + (json.optBoolean("hasMore") ? ", more to come" : ""));
                listener.onTrades(requestId[0], from, to, trades, json.optBoolean("hasMore"), json.optBoolean("eof", true),
                        json.optBoolean("historical"), json.optString("pnlBaseCurrency", null), codes, json.optString("account", null));
            }

            @Override
            public void onMessage(String message) {
                m_requests.remove(requestId[0]);
                m_logListeners.error("trades " + requestId[0] + " failed: " + message);
                listener.onError(requestId[0], from, to, message, true, null);
            }
        };
        send(request, command, requestId);
        if (requestId[0] == null) {
            listener.onError(null, from, to, "not connected", true, null);
        }
        return requestId[0];
    }

    /** Asks for one trade's details (by the trade's id). */
    public String requestTradeDetails(String tradeId, List<AggTradeDetailsFields> fields, AggTradeDetailsListener listener) {
        return requestDetails("tradeId", tradeId, fields, new AggTradeDetailsCallback() {
            @Override
            public void onLoaded(String id, AggTradeDetails details) {
                listener.onTradeDetails(details.m_json.optString("account", null), details);
            }

            @Override
            public void onError(String id, String message) {
                listener.onError(null, message);
            }
        });
    }

    /** Asks for an aggregated trade's details (by its id). */
    public String requestAggTradeDetails(String aggTradeId, List<AggTradeDetailsFields> fields, AggTradeDetailsCallback callback) {
        return requestDetails("aggTradeId", aggTradeId, fields, callback);
    }

    private String requestDetails(String idKey, String id, List<AggTradeDetailsFields> fields, AggTradeDetailsCallback callback) {
        JSONObject request = request("details", fields, idKey, id);
        String[] requestId = new String[1];
        BaseCommand command = new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                m_requests.remove(requestId[0]);
                JSONObject details = json != null ? json.optJSONObject("details") : null;
                if (details == null) {
                    onMessage("no details of " + id);
                    return;
                }
                if (json.has("account")) {
                    try {
                        details.put("account", json.optString("account"));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                m_logListeners.log("details of " + id + ": " + details);
                callback.onLoaded(id, new AggTradeDetails(details));
            }

            @Override
            public void onMessage(String message) {
                m_requests.remove(requestId[0]);
                m_logListeners.error("details of " + id + " failed: " + message);
                callback.onError(id, message);
            }
        };
        send(request, command, requestId);
        if (requestId[0] == null) {
            callback.onError(id, "not connected");
        }
        return requestId[0];
    }

    /** A request's JSON: its action, the keys of the fields wanted and its parameters (name, value, ...). */
    private static JSONObject request(String action, List<? extends FieldKey> fields, Object... params) {
        JSONArray keys = new JSONArray();
        for (FieldKey field : fields) {
            keys.put(field.key());
        }
        try {
            JSONObject request = new JSONObject().put("action", action).put("fields", keys);
            for (int i = 0; i + 1 < params.length; i += 2) {
                request.put((String) params[i], params[i + 1]);
            }
            return request;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the request; its id (null when it couldn't go out) is set in requestId before it goes, as the answer may come before sendMessage returns. */
    private void send(JSONObject request, BaseCommand command, String[] requestId) {
        FixMessage message = new FixMessage(MESSAGE_TYPE);
        message.addNewId();
        message.addField(FieldDefs.JSON_PAYLOAD.create(request.toString()));
        m_logListeners.log("request " + request);
        requestId[0] = message.requestId();
        m_requests.put(requestId[0], command);
        if (ControlRegistry.getInstance().sendMessage(message, command) == null) {
            m_requests.remove(requestId[0]);
            requestId[0] = null;
        }
    }

    /** Drops a request: its answer, if it still comes, reaches nobody. */
    public void cancelRequest(String requestKey) {
        BaseCommand command = requestKey != null ? m_requests.remove(requestKey) : null;
        if (command != null) {
            ControlRegistry.getInstance().unsetCommand(command);
            m_logListeners.log("cancelled " + requestKey);
        }
    }
}
