package chartdata;

import fields.FieldDefs;

import fix.message.FixMessage;

import marketdata.DataOptions;

/**
 * Asks the price history of a contract (message type "HI": ID, CONID_EX, DATA_OPTIONS, COUNT the
 * most bars, PERIOD (e.g. "1d"), BAR_SIZE (e.g. "5min"), END_TIME the end of the history in ms, 0
 * for now). The server answers under the ID (HistoryCallback).
 */
public class HistoryMessage extends FixMessage {
    public static final String TYPE = "HI";

    public HistoryMessage() {
        super(TYPE);
    }

    public static HistoryMessage create(String conidEx, DataOptions dataOptions, int count, String period, String barSize,
            long endTime) {
        HistoryMessage m = new HistoryMessage();
        m.addNewId();
        m.addField(FieldDefs.CONID_EX.create(conidEx));
        m.addField(FieldDefs.DATA_OPTIONS.create(dataOptions));
        m.addField(FieldDefs.COUNT.create(count));
        m.addField(FieldDefs.PERIOD.create(period));
        m.addField(FieldDefs.BAR_SIZE.create(barSize));
        m.addField(FieldDefs.END_TIME.create(endTime));
        return m;
    }
}
