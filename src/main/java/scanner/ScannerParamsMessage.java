package scanner;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * Asks what can be scanned (message type "SP": ID, REQUEST_TYPE 1 with the filters of each scan,
 * 0 without). The answer is a JSON payload of scan types, instruments and locations.
 */
public class ScannerParamsMessage extends FixMessage {
    public static final String TYPE = "SP";

    public ScannerParamsMessage() {
        super(TYPE);
    }

    public static ScannerParamsMessage create(boolean withFilters) {
        ScannerParamsMessage m = new ScannerParamsMessage();
        m.addNewId();
        m.addField(FieldDefs.REQUEST_TYPE.create(withFilters ? 1 : 0));
        return m;
    }
}
