/*
 * Builds order request messages of type "s" in two ways. createRequest makes a fresh one with a
 * new id, an optional order, contract and cancel time, and the account. The response constructor
 * echoes a received message's ID, ORDER_ID, SECOND_REF and PENDING_REF. The getters read the last
 * two back from the message.
 */
package orders;

import app.contract.ConidExchange;

import fields.FieldDefs;

import fix.message.FixMessage;

import fix.message.ServerMessage;

import fix.message.ServerResponse;

/**
 * Orders request message of type "s"
 */
public class OrdersRequest extends FixMessage {

    public OrdersRequest() {
        super("s");
    }

    public OrdersRequest(ServerResponse request) {
        this();
        // echo the identifying fields of the original request
        final ServerMessage message = request.getMessage();
        // Each field is read raw and added back in the order ID, ORDER_ID, SECOND_REF,
        // PENDING_REF, without checking whether the response had it.
        FieldDefs.FieldReader stringField = FieldDefs.ID;
        addField(stringField.create(stringField.getRaw(message)));
        FieldDefs.LongField longField = FieldDefs.ORDER_ID;
        addField(longField.create(longField.getRaw(message)));
        stringField = FieldDefs.SECOND_REF;
        addField(stringField.create(stringField.getRaw(message)));
        stringField = FieldDefs.PENDING_REF;
        addField(stringField.create(stringField.getRaw(message)));
    }

    /**
     * addNewId runs first, each optional field is added only when non-null, and ACCOUNT is added
     * last, always.
     */
    public static OrdersRequest createRequest(String accountID,
                                              Long orderId,
                                              ConidExchange specificOrderKey,
                                              Long reqCancelTime) {
        final OrdersRequest result = new OrdersRequest();
        result.addNewId();
        if (orderId != null) {
            result.addField(FieldDefs.ORDER_ID.create(orderId));
        }
        if (specificOrderKey != null) {
            result.addField(FieldDefs.CONIDEX.create(specificOrderKey.encode()));
        }
        if (reqCancelTime != null) {
            result.addField(FieldDefs.CANCEL_TIME.create(reqCancelTime));
        }
        result.addField(FieldDefs.ACCOUNT.create(accountID));
        return result;
    }

    public String getPendingRef() {
        return (String) FieldDefs.PENDING_REF.read(this);
    }

    public String getSecondRef() {
        return (String) FieldDefs.SECOND_REF.read(this);
    }

    @Override
    public String toLogString(String delimiter) {
        return buildLogString(delimiter);
    }

    /**
     * Every OrdersRequest counts as a request, including echoes built from a response.
     */
    @Override
    public boolean isRequest() {
        return true;
    }
}
