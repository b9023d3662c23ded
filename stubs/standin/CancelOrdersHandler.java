/*
 * Stand-in for the broker's server (not the real one): cancels orders ("s", see
 * orders.OrdersRequest): the working order ORDER_ID names, or with ORDER_ID -1 every working order
 * of the ACCOUNT. The answer echoes the request's ID and ORDER_ID and lists in PENDING_REF the ids
 * that could not be cancelled (done already, or unknown).
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CancelOrdersHandler implements MessageHandler {
    public static final String TYPE = "s";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        OrderDesk desk = session.server.desk;
        Long orderId = FieldDefs.ORDER_ID.get(message);
        List<String> failed = new ArrayList<>();
        if (orderId == null || orderId < 0) {
            String account = OrderFields.account(session, FieldDefs.ACCOUNT.get(message));
            for (OrderDesk.Order o : desk.working(account)) {
                if (!desk.cancel(o.id)) {
                    failed.add(Long.toString(o.id));
                }
            }
        } else if (!desk.cancel(orderId)) {
            failed.add(Long.toString(orderId));
        }
        session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.ORDER_ID, orderId)
                .put(FieldDefs.PENDING_REF, failed.isEmpty() ? null : String.join(",", failed)));
    }
}
