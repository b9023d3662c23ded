/*
 * Stand-in for the broker's server (not the real one): an action on an order by its reference
 * ("F" cancel, "r" the ticket let go of it; see orders.OrderActionRequest). A cancel of a working
 * order by its id cancels it; other references (a ticket's contract) have nothing to cancel. No
 * answer is sent; order subscriptions see the change.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

public final class OrderActionHandler implements MessageHandler {
    @Override
    public void handle(ClientSession session, ServerMessage message) {
        if ("F".equals(message.getType())) {
            try {
                session.server.desk.cancel(Long.parseLong(FieldDefs.ORDER_REF.get(message)));
            } catch (NumberFormatException e) {
                session.server.log("nothing to cancel for " + FieldDefs.ORDER_REF.get(message));
            }
        }
    }
}
