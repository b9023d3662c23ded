/*
 * Stand-in for the broker's server (not the real one): one order by its id ("Q", see
 * orders.OrderQueryMessage). It is answered under the request's ID with the order's group
 * (OrderDesk.write), or with a reject when no order of the session's accounts has that id.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;

public final class OrderQueryHandler implements MessageHandler {
    public static final String TYPE = "Q";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        Long orderId = FieldDefs.ORDER_ID.get(message);
        OrderDesk desk = session.server.desk;
        OrderDesk.Order order;
        synchronized (desk) {
            order = orderId != null ? desk.orders.get(orderId) : null;
        }
        if (order == null || OrderFields.account(session, order.account) == null) {
            session.reject(message, "Unknown order " + orderId);
            return;
        }
        Reply reply = new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message));
        OrderDesk.write(reply, order);
        session.send(reply);
    }
}
