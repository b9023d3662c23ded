package orders;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * Asks for the order rules of a contract and side ("R"): CONID_EX, SIDE, and when given the order
 * the ticket would place (ORDER_JSON), CLOSE (closing a position), ORDER_ID and ORDER_TYPE of a
 * placed order, ACCOUNT. The server answers under the ID with the rules (OrderRulesResponse) in
 * JSON_PAYLOAD.
 */
public class OrderTypeMessage extends FixMessage {
    public static final String TYPE = "R";

    public OrderTypeMessage() {
        super(TYPE);
    }

    public static OrderTypeMessage create(OrderCancelRequest request) {
        OrderTypeMessage message = new OrderTypeMessage();
        message.addNewId();
        message.addField(FieldDefs.CONID_EX.create(request.conidEx));
        message.addField(FieldDefs.SIDE.create(String.valueOf(request.side)));
        if (request.order != null) {
            message.addField(FieldDefs.ORDER_JSON.create(request.order.toString()));
        }
        if (request.closePosition) {
            message.addField(FieldDefs.CLOSE.create(true));
        }
        if (request.orderId != null) {
            message.addField(FieldDefs.ORDER_ID.create(request.orderId));
        }
        if (request.orderType != null) {
            message.addField(FieldDefs.ORDER_TYPE.create(request.orderType));
        }
        if (request.account != null) {
            message.addField(FieldDefs.ACCOUNT.create(request.account));
        }
        return message;
    }
}
