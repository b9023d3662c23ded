package orders;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * The wire form of an order ("D": the fields of an OrderRequest) and of an order status query
 * ("H": ORDER_ID). Both carry a new request id; the server answers under it.
 */
public class OrderMessage extends FixMessage {
    public static final String NEW_ORDER = "D";
    public static final String STATUS = "H";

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
