package notify;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * A line of the app's log sent to the server (message type "LG": COMMENT the text, GROUP where it
 * comes from, DESCRIPTION its details, SUB_TYPE its Severity). It has no ID: the server keeps it
 * and doesn't answer.
 */
public class LoggingMessage extends FixMessage {
    public static final String TYPE = "LG";

    public enum Severity {
        INFO, WARNING, ERROR
    }

    public LoggingMessage() {
        super(TYPE);
    }

    public static LoggingMessage create(String text, String source, String details, Severity severity) {
        LoggingMessage m = new LoggingMessage();
        m.addField(FieldDefs.COMMENT.create(text));
        m.addField(FieldDefs.GROUP.create(source));
        m.addField(FieldDefs.DESCRIPTION.create(details));
        m.addField(FieldDefs.SUB_TYPE.create(severity != null ? severity.name() : null));
        return m;
    }
}
