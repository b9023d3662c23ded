package clarify;

import app.contract.ConidExchange;

import control.LastPriceInfo;

import crypto.ContractClarificationOrigin;

import fields.FieldDefs;

import fix.message.FixMessage;

import orders.TimeInForce;

/**
 * Asks what the user must know before trading a contract (message type "CF": ID, CONID_EX,
 * SUB_TYPE where it was asked from, ENTITY_ID the funding id when not 0, LIMIT_PRICE, ORDER_REF the
 * order's details, EXCHANGE the contract's conidEx as traded, TIME_IN_FORCE). The server answers
 * under the ID (ClarificationCallback).
 */
public class ClarificationMessage extends FixMessage {
    public static final String TYPE = "CF";

    public ClarificationMessage() {
        super(TYPE);
    }

    public static ClarificationMessage create(String conidEx, ContractClarificationOrigin origin, long fundingId,
            LastPriceInfo priceInfo, Object orderDetails, ConidExchange conid, TimeInForce timeInForce) {
        ClarificationMessage m = new ClarificationMessage();
        m.addNewId();
        m.addField(FieldDefs.CONID_EX.create(conidEx));
        m.addField(FieldDefs.SUB_TYPE.create(origin != null ? origin.name() : null));
        if (fundingId != 0L) {
            m.addField(FieldDefs.ENTITY_ID.create(fundingId));
        }
        m.addField(FieldDefs.LIMIT_PRICE.create(priceInfo != null ? priceInfo.getPrice() : null));
        m.addField(FieldDefs.ORDER_REF.create(orderDetails));
        m.addField(FieldDefs.EXCHANGE.create(conid != null ? conid.getConidEx() : null));
        m.addField(FieldDefs.TIME_IN_FORCE.create(timeInForce != null ? timeInForce.code : null));
        return m;
    }
}
