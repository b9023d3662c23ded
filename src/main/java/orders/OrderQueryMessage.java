package orders;

import fields.FieldDefs;

import fix.message.FixMessage;

/** Asks for one order by id ("Q"), with its details when asked, filtered by flags. */
public class OrderQueryMessage extends FixMessage {
    public static final String TYPE = "Q";

    public OrderQueryMessage() {
        super(TYPE);
    }

    public static OrderQueryMessage create(Long orderId, boolean includeDetails, long flags) {
        OrderQueryMessage message = new OrderQueryMessage();
        message.addNewId();
        message.addField(FieldDefs.ORDER_ID.create(orderId));
        message.addField(FieldDefs.INCLUDE_DETAILS.create(includeDetails));
        message.addField(FieldDefs.FILTER_FLAGS.create(flags));
        return message;
    }
}
