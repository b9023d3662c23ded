package reports;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * Asks a report of the selected account (message type "RE": ID, CLIENT_REF the report's id). The
 * server answers under the ID (ReportCallback).
 */
public class ReportMessage extends FixMessage {
    public static final String TYPE = "RE";

    public ReportMessage() {
        super(TYPE);
    }

    public static ReportMessage create(String reportId) {
        ReportMessage m = new ReportMessage();
        m.addNewId();
        m.addField(FieldDefs.CLIENT_REF.create(reportId));
        return m;
    }
}
