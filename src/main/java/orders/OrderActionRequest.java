package orders;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * An action on an order the server holds, by its id: "F" cancels the order, "r" removes the
 * client's interest in it (the ticket closed without placing it). Sent without waiting for an
 * answer; the order's status updates tell the outcome.
 */
public class OrderActionRequest extends FixMessage {
    public static final String CANCEL = "F";
    public static final String REMOVE = "r";

    public OrderActionRequest(String type) {
        super(type);
    }

    public static OrderActionRequest cancel(String orderId) {
        return create(CANCEL, orderId);
    }

    public static OrderActionRequest remove(String orderId) {
        return create(REMOVE, orderId);
    }

    public static OrderActionRequest create(String type, String orderId) {
        OrderActionRequest request = new OrderActionRequest(type);
        request.addNewId();
        request.addField(FieldDefs.ORDER_REF.create(orderId));
        return request;
    }
}
