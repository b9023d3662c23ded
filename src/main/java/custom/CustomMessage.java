package custom;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * A request of a type the screens name themselves (the server's other message types), with its
 * parameters as a JSON payload. The server answers under its ID with a JSON payload.
 */
public class CustomMessage extends FixMessage {
    public CustomMessage(String type, String parametersJson) {
        super(type);
        addNewId();
        addField(FieldDefs.JSON_PAYLOAD.create(parametersJson));
    }
}
