package fix.message;

import fields.FieldDefs;

/**
 * A server message as a command receives it: the message, its fields, its raw data, and whether
 * it reports an error.
 */
public class ServerResponse {
    public final ServerMessage message;

    public ServerResponse(ServerMessage message) {
        this.message = message;
    }

    public ServerMessage getMessage() {
        return message;
    }

    public AbstractIntToStringMap getFields() {
        return message;
    }

    public byte[] getData() {
        return message.getData();
    }

    public String getType() {
        return message.getType();
    }

    public String getId() {
        return FieldDefs.ID.get(message);
    }

    /** An explicit RESULT_OK=0 or an error text marks the response as failed. */
    public boolean isError() {
        return FieldDefs.RESULT_OK.has(message) && !FieldDefs.RESULT_OK.readFlag(message)
                || FieldDefs.ERROR_TEXT.has(message);
    }

    public String getErrorText() {
        return FieldDefs.ERROR_TEXT.get(message);
    }

    @Override
    public String toString() {
        return "ServerResponse[" + message + "]";
    }
}
