package orders;

import app.contract.ConidExchange;

import fields.FieldDefs;

import java.util.Iterator;
import java.util.List;

/**
 * Several orders for one contract in one message ("DB"): the contract, whether the batch amends
 * orders already placed, whether it replaces them, then the fields of each OrderRequest, each
 * group starting at its SIDE.
 */
public class OrderBatchMessage extends OrderMessage {
    public static final String TYPE = "DB";

    public OrderBatchMessage(ConidExchange conidEx, List orderList, boolean amendment, boolean replaceMode) {
        super(TYPE);
        addNewId();
        addField(FieldDefs.CONIDEX.create(conidEx != null ? conidEx.encode() : null));
        addField(FieldDefs.AMENDMENT.create(amendment));
        addField(FieldDefs.REPLACE_MODE.create(replaceMode));
        for (Iterator it = orderList.iterator(); it.hasNext(); ) {
            ((OrderRequest) it.next()).writeTo(this);
        }
    }
}
