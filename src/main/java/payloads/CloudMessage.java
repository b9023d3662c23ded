package payloads;

import fields.FieldDefs;
import fix.message.FixMessage;

/**
 * A request to the cloud storage of the user's settings (message type "CL"): a JSON payload under
 * a request id. The server answers under the id.
 */
public class CloudMessage extends FixMessage {
    public static final String TYPE = "CL";

    public CloudMessage(String payload) {
        super(TYPE);
        addNewId();
        addField(FieldDefs.JSON_PAYLOAD.create(payload));
    }
}
