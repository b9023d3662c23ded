/*
 * Builds FIX messages of type "v". Each factory calls addNewId first. fromOrderState and
 * forUsername then add their own fields and finish with addCommonFields, which adds request type
 * 14 and the encoded columns from DEFAULT_FIELDS; empty carries only the id.
 */
package control;

import utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fields.FieldDefs;

import fix.message.FixMessage;

import orders.OrderState;
import orders.TifFormatter;

import columns.ColumnIds;
import protocol.ColumnSet;

public class SessionRequest extends FixMessage {

    /**
     * A mutable static list read by every addCommonFields call, so a change to it alters all later
     * requests.
     */
    public static final List DEFAULT_FIELDS = new ArrayList(Arrays.asList(ColumnIds.CONTRACT_ID, ColumnIds.SYMBOL, ColumnIds.EXCHANGE));

    public SessionRequest() {
        super("v");
    }

    public static void addCommonFields(SessionRequest req) {
        req.addField(FieldDefs.REQUEST_TYPE.create(14));
        ColumnSet f = ColumnSet.fromIds(DEFAULT_FIELDS);
        req.addField(FieldDefs.COLUMNS.create(ColumnSet.encode(f)));
    }

    public static SessionRequest fromOrderState(OrderState state) {
        SessionRequest r = new SessionRequest();
        r.addNewId();
        r.addField(FieldDefs.SYMBOL.create(state.getSymbol()));
        r.addField(FieldDefs.SEC_TYPE.create(state.getSecType()));
        String tif = TifFormatter.format(state.getTimeInForce(), new StringBuffer()).toString();
        // The time-in-force field is left out when the formatter yields empty text.
        if (Logger.isNotEmpty(tif)) {
            r.addField(FieldDefs.TIME_IN_FORCE.create(tif));
        }
        r.addField(FieldDefs.EXCHANGE.create(state.getExchange()));
        addCommonFields(r);
        return r;
    }

    public static SessionRequest forUsername(String username) {
        SessionRequest r = new SessionRequest();
        r.addNewId();
        r.addField(FieldDefs.LOOKUP_TYPE.create("B"));
        r.addField(FieldDefs.USERNAME.create(username));
        addCommonFields(r);
        return r;
    }

    public static SessionRequest empty() {
        SessionRequest r = new SessionRequest();
        r.addNewId();
        return r;
    }
}
