package chartdata;

import fields.FieldDefs;

import fix.message.FixMessage;

import marketdata.DataType;

/**
 * Subscribes to the market depth of a contract (message type "DP": ID, CONID_EX, EXCHANGE the
 * exchange whose book is asked, SUB_TYPE the DataType). The server answers under the ID at each
 * change (DepthCallback).
 */
public class DepthMessage extends FixMessage {
    public static final String TYPE = "DP";

    public DepthMessage() {
        super(TYPE);
    }

    public static DepthMessage create(String conidEx, String exchange, DataType dataType) {
        DepthMessage m = new DepthMessage();
        m.addNewId();
        m.addField(FieldDefs.CONID_EX.create(conidEx));
        m.addField(FieldDefs.EXCHANGE.create(exchange));
        m.addField(FieldDefs.SUB_TYPE.create(dataType != null ? dataType.name() : null));
        return m;
    }
}
