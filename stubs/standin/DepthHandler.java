/*
 * Stand-in for the broker's server (not the real one): the market depth of a contract ("DP", see
 * chartdata.DepthMessage: ID, CONID_EX, EXCHANGE, SUB_TYPE). The book is computed from the moving
 * price of Market: LEVELS bids from the bid down and LEVELS asks from the ask up, a tick apart, each
 * level's size growing away from the touch and changing each second by the contract's own rule
 * (MarketDataHandler.size). It is answered under the request's ID as {"bids": [{price, size,
 * exchange}], "asks": [...]}, and sent again once a second while the session is open (a new request
 * of the session for the same contract takes the place of the old one). An unknown contract is
 * rejected.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DepthHandler implements MessageHandler {
    public static final String TYPE = "DP";
    public static final int LEVELS = 5;

    private final Market market;
    /** The books that sessions follow, by session and contract: {session, request id, contract, exchange}. */
    private final Map<String, Object[]> streams = new ConcurrentHashMap<>();
    private Thread pusher;

    public DepthHandler(Market market) {
        this.market = market;
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        Market.Contract c = market.contract(FieldDefs.CONID_EX.get(message));
        if (c == null) {
            session.reject(message, "Unknown contract " + FieldDefs.CONID_EX.get(message));
            return;
        }
        String exchange = FieldDefs.EXCHANGE.get(message);
        Object[] stream = {session, FieldDefs.ID.get(message), c, exchange != null && !exchange.isEmpty() ? exchange : c.exchange};
        streams.put(session.hashCode() + "/" + c.conidEx, stream);
        send(stream, System.currentTimeMillis());
        startPusher();
    }

    /** The book at a time: the bids from the bid down, the asks from the ask up. */
    public JSONObject book(Market.Contract c, String exchange, long now) throws JSONException {
        JSONArray bids = new JSONArray();
        JSONArray asks = new JSONArray();
        double bid = market.bid(c, now);
        double ask = market.ask(c, now);
        for (int i = 0; i < LEVELS; i++) {
            bids.put(level(c.round(bid - i * c.tick), MarketDataHandler.size(c, now, 1) * (i + 1), exchange));
            asks.put(level(c.round(ask + i * c.tick), MarketDataHandler.size(c, now, 2) * (i + 1), exchange));
        }
        return new JSONObject().put("bids", bids).put("asks", asks);
    }

    private static JSONObject level(double price, int size, String exchange) throws JSONException {
        return new JSONObject().put("price", price).put("size", size).put("exchange", exchange);
    }

    private void send(Object[] s, long now) throws IOException {
        try {
            String book = book((Market.Contract) s[2], (String) s[3], now).toString();
            ((ClientSession) s[0]).send(new Reply(TYPE).put(FieldDefs.ID, s[1]).put(FieldDefs.JSON_PAYLOAD, book));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private synchronized void startPusher() {
        if (pusher != null) {
            return;
        }
        pusher = new Thread(() -> {
            while (!streams.isEmpty()) {
                try {
                    Thread.sleep(MarketDataHandler.UPDATE_MS);
                } catch (InterruptedException e) {
                    return;
                }
                for (Map.Entry<String, Object[]> e : streams.entrySet()) {
                    try {
                        if (((ClientSession) e.getValue()[0]).socket.isClosed()) {
                            throw new IOException("closed");
                        }
                        send(e.getValue(), System.currentTimeMillis());
                    } catch (IOException ex) {
                        streams.remove(e.getKey());
                    }
                }
            }
            synchronized (this) {
                pusher = null;
            }
        }, "standin market depth");
        pusher.setDaemon(true);
        pusher.start();
    }
}
