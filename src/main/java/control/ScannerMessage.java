package control;

import fields.FieldDefs;

import fix.message.FixMessage;

import scanner.ScannerRequest;

/**
 * A market scan (message type "SC"). A subscription (REQUEST_TYPE 1) names the scan (SCAN_TYPE),
 * the instrument (SEC_TYPE), the location (EXCHANGE) and the most rows (MAX_RESULTS), or the scan
 * as one text (RAW_STRING); the server answers under its ID with the rows (scanner.ScannerData) and
 * again when they change. REQUEST_TYPE 0 ends the running scan.
 */
public class ScannerMessage extends FixMessage {
    public static final String TYPE = "SC";
    public static final int SUBSCRIBE = 1;
    public static final int UNSUBSCRIBE = 0;

    public ScannerMessage() {
        super(TYPE);
    }

    private static ScannerMessage subscription() {
        ScannerMessage m = new ScannerMessage();
        m.addNewId();
        m.addField(FieldDefs.REQUEST_TYPE.create(SUBSCRIBE));
        return m;
    }

    public static ScannerMessage create(ScannerRequest request) {
        ScannerMessage m = subscription();
        m.addField(FieldDefs.SCAN_TYPE.create(request.scanCode));
        m.addField(FieldDefs.SEC_TYPE.create(request.instrument));
        m.addField(FieldDefs.EXCHANGE.create(request.location));
        if (request.maxResults > 0) {
            m.addField(FieldDefs.MAX_RESULTS.create(request.maxResults));
        }
        return m;
    }

    /** A scan given as its text, e.g. "TOP_PERC_GAIN STK STK.US.MAJOR". */
    public static ScannerMessage fromString(String request) {
        ScannerMessage m = subscription();
        m.addField(FieldDefs.RAW_STRING.create(request));
        return m;
    }

    public static ScannerMessage unsubscribe() {
        ScannerMessage m = new ScannerMessage();
        m.addNewId();
        m.addField(FieldDefs.REQUEST_TYPE.create(UNSUBSCRIBE));
        return m;
    }
}
