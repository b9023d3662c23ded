/*
 * Stand-in for the broker's server (not the real one): places an order ("D", see
 * orders.OrderMessage), or modifies a working one when it names its ORDER_ID. Each order of the
 * message (the main one, then the orders attached to it) is checked first; any refusal refuses the
 * whole message with its reason. The answer (JSON_PAYLOAD) gives the local id and the ids the
 * orders got (see orders.OrderSubmitResult); the orders' states then follow on the clients' order
 * subscriptions. A user with the ratingWizard feature then gets the in-app message RATING_WIZARD
 * (type "IAM", see C7.InAppMessage) with the trigger "order_placed".
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaceOrderHandler implements MessageHandler {
    public static final String TYPE = "D";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            answer(session, message);
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    public void answer(ClientSession session, ServerMessage message) throws IOException, JSONException {
        String requestId = FieldDefs.ID.get(message);
        List<OrderFields> orders = OrderFields.read(message);
        OrderDesk desk = session.server.desk;
        long now = System.currentTimeMillis();
        if (orders.isEmpty()) {
            session.reject(message, "No order in the message");
            return;
        }
        for (OrderFields f : orders) {
            Market.Contract c = desk.market.contract(f.conidEx);
            double price = c == null ? 0 : "B".equals(f.side) ? desk.market.ask(c, now) : desk.market.bid(c, now);
            String error = desk.check(c, f.side, c == null ? 0 : f.shares(f.limitPrice != null ? f.limitPrice : price,
                    c.multiplier), f.orderType, f.limitPrice, f.auxPrice);
            if (error == null && OrderFields.account(session, f.account) == null) {
                error = "Unknown account " + f.account;
            }
            if (error != null) {
                session.server.log("order refused: " + error);
                session.reject(message, error);
                return;
            }
        }
        OrderFields main = orders.get(0);
        if (main.orderId != null) {
            Market.Contract c = desk.market.contract(main.conidEx);
            double price = "B".equals(main.side) ? desk.market.ask(c, now) : desk.market.bid(c, now);
            String error = desk.modify(main.orderId, main.shares(main.limitPrice != null ? main.limitPrice : price,
                    c.multiplier), main.orderType, main.limitPrice, main.auxPrice, main.tif, now);
            if (error != null) {
                session.reject(message, error);
                return;
            }
            session.send(reply(requestId, main.localId, main.orderId, new JSONArray().put(item(main.orderId, requestId, null))));
            return;
        }
        JSONArray items = new JSONArray();
        Map<String, Long> byLocalId = new HashMap<>();
        long mainId = 0;
        for (OrderFields f : orders) {
            Market.Contract c = desk.market.contract(f.conidEx);
            OrderDesk.Order o = new OrderDesk.Order(desk.newOrderId(), OrderFields.account(session, f.account), c);
            double price = "B".equals(f.side) ? desk.market.ask(c, now) : desk.market.bid(c, now);
            o.side = f.side;
            o.quantity = f.shares(f.limitPrice != null ? f.limitPrice : price, c.multiplier);
            o.orderType = f.orderType;
            o.limitPrice = f.limitPrice;
            o.auxPrice = f.auxPrice;
            o.tif = f.tif;
            o.localId = f.localId;
            o.orderRef = f.orderRef;
            o.ocaGroup = f.ocaGroup;
            o.conditions = f.conditions;
            o.parentId = f.parentLocalId != null ? byLocalId.getOrDefault(f.parentLocalId, parseId(f.parentLocalId)) : null;
            if (f.localId != null) {
                byLocalId.put(f.localId, o.id);
            }
            if (mainId == 0) {
                mainId = o.id;
            }
            items.put(item(o.id, requestId, o.parentId));
            session.server.log("order " + o.id + ": " + o.side + " " + o.quantity + " " + c.symbol + " " + o.orderType
                    + (o.limitPrice != null ? " " + o.limitPrice : ""));
            desk.place(o, now);
        }
        session.send(reply(requestId, main.localId, mainId, items));
        if (Arrays.asList(session.user.features.split(",")).contains("ratingWizard")) {
            JSONObject rating = new JSONObject().put("type", "RATING_WIZARD").put("payload", "order_placed");
            session.send(new Reply(C7.InAppMessage.TYPE).put(FieldDefs.JSON_PAYLOAD, rating.toString()));
        }
    }

    /** An order's entry of the answer's items: its ids and the request it answers. */
    private static JSONObject item(long orderId, String requestId, Long parentId) throws JSONException {
        return new JSONObject().put("permId", orderId).put("ticketId", orderId).put("subscriptionId", requestId)
                .put("parentTicketId", parentId != null ? parentId.toString() : null);
    }

    private static Long parseId(String id) {
        try {
            return Long.valueOf(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Reply reply(String requestId, String localId, long orderId, JSONArray items) throws JSONException {
        JSONObject json = new JSONObject().put("localId", localId).put("permId", orderId).put("ticketId", orderId)
                .put("items", items);
        return new Reply(TYPE).put(FieldDefs.ID, requestId).put(FieldDefs.ORDER_ID, orderId)
                .put(FieldDefs.JSON_PAYLOAD, json.toString());
    }
}
