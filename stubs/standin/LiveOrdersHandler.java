/*
 * Stand-in for the broker's server (not the real one): a client's subscription to orders ("l", or
 * "ll" with the fields it wants; see orders.OrderStatusRequestBase). It is answered at once with
 * the matching orders (ACCOUNT, and ORDER_ID or CONID_EX when given; with STATUS_FILTER "working", the
 * done ones only where FILTER_FLAGS names their status), each a group starting at its
 * ORDER_ID, under the request's ID; then at every change of one of them with that order alone and
 * no ID (the app's order commands take answers of type "l" without an id). A request with an
 * empty ACCOUNT ends the session's subscriptions.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;

public final class LiveOrdersHandler implements MessageHandler {
    public static final String TYPE = "l";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        OrderDesk desk = session.server.desk;
        String requestId = FieldDefs.ID.get(message);
        String account = FieldDefs.ACCOUNT.get(message);
        if (account == null || account.isEmpty()) {
            desk.subscriptions.removeIf(s -> s.session == session);
            session.send(new Reply(TYPE).put(FieldDefs.ID, requestId));
            return;
        }
        if (OrderFields.account(session, account) == null) {
            session.reject(message, "Unknown account " + account);
            return;
        }
        OrderDesk.Subscription s = new OrderDesk.Subscription(session, requestId, account, FieldDefs.ORDER_ID.get(message),
                FieldDefs.CONID_EX.get(message));
        Reply reply = new Reply(TYPE).put(FieldDefs.ID, requestId);
        String statusFilter = FieldDefs.STATUS_FILTER.get(message);
        Integer flags = FieldDefs.FILTER_FLAGS.get(message);
        int shown = flags != null ? flags : 0;
        for (OrderDesk.Order o : desk.orders(s)) {
            // a page of the working orders ("working") shows the done ones its FILTER_FLAGS name: 1 filled, 2 cancelled
            if (!"working".equals(statusFilter) || o.isWorking() || OrderDesk.FILLED.equals(o.status) && (shown & 1) != 0
                    || OrderDesk.CANCELLED.equals(o.status) && (shown & 2) != 0) {
                OrderDesk.write(reply, o);
            }
        }
        desk.subscriptions.removeIf(old -> old.session == session && old.account.equals(account)
                && java.util.Objects.equals(old.orderId, s.orderId) && java.util.Objects.equals(old.conidEx, s.conidEx));
        desk.subscriptions.add(s);
        session.send(reply);
    }
}
