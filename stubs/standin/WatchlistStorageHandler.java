/*
 * Stand-in for the broker's server (not the real one): the cloud storage of the user's quotes pages
 * ("WS", see ccpcloud.WatchlistStorageMessage). It keeps each user's pages (as the app sends them,
 * JSON objects with their "id") for the time the server runs. The request's JSON_PAYLOAD names the
 * action: "L" the list of pages, "S" store the "items" (replacing pages of the same id), "R" remove
 * the pages of the "ids", "C" create an empty watchlist of the "name" (refused when a page has that
 * name, in any case), "G" the page of the first id and its later changes, "U" end that. Answers go
 * under the request's ID as {"items": [...]}; a page stored by a session is sent to every other
 * "G" subscription to it. A user's pages start as one watchlist, "Default", of the stocks of the
 * contracts data file (Market).
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WatchlistStorageHandler implements MessageHandler {
    public static final String TYPE = "WS";

    /** A session following one page. */
    public static final class Subscription {
        public final ClientSession session;
        public final String requestId;
        public final String user;
        public final String pageId;

        Subscription(ClientSession session, String requestId, String user, String pageId) {
            this.session = session;
            this.requestId = requestId;
            this.user = user;
            this.pageId = pageId;
        }
    }

    /** The pages of each user, by page id, in the order they were stored. */
    public final Map<String, Map<String, JSONObject>> pagesByUser = new ConcurrentHashMap<>();
    public final CopyOnWriteArrayList<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    public final AtomicLong ids = new AtomicLong(1);
    public final Market market;

    public WatchlistStorageHandler(Market market) {
        this.market = market;
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String requestId = FieldDefs.ID.get(message);
        if (!session.isLoggedIn()) {
            session.reject(message, "Not logged in");
            return;
        }
        String user = session.user.name;
        try {
            Map<String, JSONObject> pages = pagesByUser.get(user);
            if (pages == null) {
                pagesByUser.putIfAbsent(user, defaultPages());
                pages = pagesByUser.get(user);
            }
            JSONObject request = new JSONObject(FieldDefs.JSON_PAYLOAD.get(message));
            String action = request.optString("action");
            JSONArray items = new JSONArray();
            synchronized (pages) {
                switch (action) {
                    case "L":
                        for (JSONObject page : pages.values()) {
                            items.put(page);
                        }
                        break;
                    case "S":
                        JSONArray stored = request.optJSONArray("items");
                        for (int i = 0; stored != null && i < stored.length(); i++) {
                            JSONObject page = stored.getJSONObject(i);
                            pages.put(page.getString("id"), page);
                            items.put(page);
                            notifySubscribers(session, user, page);
                        }
                        break;
                    case "R":
                        JSONArray removed = request.optJSONArray("ids");
                        for (int i = 0; removed != null && i < removed.length(); i++) {
                            pages.remove(removed.getString(i));
                        }
                        break;
                    case "C":
                        String name = request.optString("name");
                        for (JSONObject page : pages.values()) {
                            if (name.equalsIgnoreCase(page.optString("name"))) {
                                session.reject(message, "A watchlist named " + name + " exists");
                                return;
                            }
                        }
                        JSONObject page = new JSONObject().put("id", "C" + ids.getAndIncrement()).put("name", name)
                                .put("type", "W").put("rows", new JSONArray());
                        pages.put(page.getString("id"), page);
                        items.put(page);
                        break;
                    case "G":
                        String id = firstId(request);
                        JSONObject wanted = id != null ? pages.get(id) : null;
                        if (wanted == null) {
                            session.reject(message, "No watchlist " + id);
                            return;
                        }
                        items.put(wanted);
                        subscriptions.add(new Subscription(session, requestId, user, id));
                        break;
                    case "U":
                        String gone = firstId(request);
                        subscriptions.removeIf(s -> s.session == session && s.pageId.equals(gone));
                        break;
                    default:
                        session.reject(message, "Unknown watchlist storage action " + action);
                        return;
                }
            }
            session.send(answer(requestId, items));
        } catch (JSONException e) {
            session.reject(message, "Bad watchlist storage request: " + e.getMessage());
        }
    }

    private Map<String, JSONObject> defaultPages() throws JSONException {
        JSONArray rows = new JSONArray();
        synchronized (market.contracts) {
            for (Market.Contract c : market.contracts.values()) {
                if ("STK".equals(c.secType)) {
                    rows.put(new JSONObject().put("conidEx", c.conidEx).put("symbol", c.symbol).put("secType", c.secType).put("currency", c.currency));
                }
            }
        }
        Map<String, JSONObject> pages = new LinkedHashMap<>();
        pages.put("D1", new JSONObject().put("id", "D1").put("name", "Default").put("type", "W").put("rows", rows));
        return pages;
    }

    private static String firstId(JSONObject request) {
        JSONArray ids = request.optJSONArray("ids");
        return ids != null && ids.length() > 0 ? ids.optString(0) : null;
    }

    public static Reply answer(String requestId, JSONArray items) throws JSONException {
        return new Reply(TYPE).put(FieldDefs.ID, requestId).put(FieldDefs.JSON_PAYLOAD, new JSONObject().put("items", items).toString());
    }

    /** The other sessions that follow the page get it as stored now. */
    private void notifySubscribers(ClientSession from, String user, JSONObject page) throws JSONException {
        for (Subscription s : subscriptions) {
            if (s.session.socket.isClosed()) {
                subscriptions.remove(s);
            } else if (s.session != from && s.user.equals(user) && s.pageId.equals(page.getString("id"))) {
                try {
                    s.session.send(answer(s.requestId, new JSONArray().put(page)));
                } catch (IOException e) {
                    subscriptions.remove(s);
                }
            }
        }
    }
}
