package amc.datamodel.trades;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * Asks the trades (executions) of an account (message type "TR": ID, ACCOUNT, COLUMNS the list's
 * column ids). The server answers under the ID with a JSON payload {"account", "trades": [...]}, one
 * object a trade with tradedata.TradeData's field names.
 */
public class TradesMessage extends FixMessage {
    public static final String TYPE = "TR";

    public TradesMessage() {
        super(TYPE);
    }

    public static TradesMessage create(String account, String columns) {
        TradesMessage m = new TradesMessage();
        m.addNewId();
        m.addField(FieldDefs.ACCOUNT.create(account));
        if (columns != null) {
            m.addField(FieldDefs.COLUMNS.create(columns));
        }
        return m;
    }
}
