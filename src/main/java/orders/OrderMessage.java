package orders;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * The wire form of an order ("D": the fields of an OrderRequest), of an order status query
 * ("H": ORDER_ID) and of the answer to an order's question ("O": an OrderRecord). The server
 * answers under the message's request id.
 */
public class OrderMessage extends FixMessage {
    public static final String NEW_ORDER = "D";
    public static final String STATUS = "H";
    public static final String ANSWER = "O";

    public OrderMessage(String type) {
        super(type);
    }

    public static OrderMessage forOrder(OrderRequest request) {
        OrderMessage message = new OrderMessage(NEW_ORDER);
        message.addNewId();
        request.writeTo(message);
        return message;
    }

    public static OrderMessage forStatus(OrderStatusRequest request) {
        OrderMessage message = new OrderMessage(STATUS);
        message.addNewId();
        message.addField(FieldDefs.ORDER_ID.create(request.getOrderId()));
        return message;
    }
}
