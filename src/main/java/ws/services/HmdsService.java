package ws.services;

import app.contract.ConidExchange;
import app.contract.SecurityType;

import atws.shared.chart.sparkline.SparklineData;

import chartdata.HistoryCallback;

import control.ControlRegistry;

import marketdata.DataOptions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Logger;

import ws.WebSocketConnection;

/**
 * The historical market data service ("hmds" in ServiceRegistry): the sparkline of a contract, the closes of the
 * day that ends at the given time (0: now) in 5-minute bars, asked of the server as the contract's price history
 * and drawn from its first close. One subscription a contract: subscribing again replaces the listener, and the
 * answer of a subscription that was dropped meanwhile is not handed on.
 */
public class HmdsService extends BaseWebSocketService {
    public static final String NAME = "hmds";

    /** Hears the sparkline of a subscription. */
    public interface Listener extends BaseWebSocketService.Listener {
        void onSparkline(String requestId, SparklineData data);
    }

    /** The request id of each subscribed contract, by its key. */
    private final Map<String, String> m_requests = new ConcurrentHashMap<>();

    /** The request id, or null when the service can't ask now (the listener hears the state). */
    public String subscribe(int conid, String exchange, SecurityType secType, long endTime, final Listener listener) {
        final String key = key(conid, exchange, secType);
        if (state() != State.CONNECTED) {
            m_requests.remove(key);
            listener.onServiceStatusChanged(this, State.DISCONNECTED, WebSocketConnection.ErrorType.CONNECTION_LOST);
            return null;
        }
        final String[] requestId = new String[1];
        // The answer waits until its request id is kept, so that it is known as current.
        synchronized (m_requests) {
            requestId[0] = ControlRegistry.getInstance().sendHistoryRequest(new ConidExchange(conid, exchange).toString(), new DataOptions("TRADES", false), 0, "1d", "5min", endTime,
                    new HistoryCallback() {
                        @Override
                        public void onHistory(JSONObject history) {
                            if (isCurrent(key, requestId[0])) {
                                listener.onSparkline(requestId[0], sparkline(history));
                            }
                        }

                        @Override
                        public void onFail(String error) {
                            if (isCurrent(key, requestId[0])) {
                                listener.onError(requestId[0], error);
                            }
                        }
                    });
            if (requestId[0] != null) {
                m_requests.put(key, requestId[0]);
            }
        }
        return requestId[0];
    }

    public void unsubscribe(int conid, String exchange, SecurityType secType) {
        m_requests.remove(key(conid, exchange, secType));
    }

    private boolean isCurrent(String key, String requestId) {
        synchronized (m_requests) {
            return requestId != null && requestId.equals(m_requests.get(key));
        }
    }

    private static String key(int conid, String exchange, SecurityType secType) {
        return conid + "@" + exchange + ":" + secType;
    }

    /** The bars' closes, from the first one as the baseline. */
    static SparklineData sparkline(JSONObject history) {
        JSONArray bars = history.optJSONArray("bars");
        if (bars == null || bars.length() == 0) {
            return SparklineData.empty();
        }
        double[] values = new double[bars.length()];
        for (int i = 0; i < values.length; i++) {
            JSONObject bar = bars.optJSONObject(i);
            values[i] = bar != null ? bar.optDouble("c", Double.NaN) : Double.NaN;
        }
        Logger.log("HmdsService: sparkline of " + history.optString("conidEx") + ", " + values.length + " points", true);
        return new SparklineData(values, values[0]);
    }
}
