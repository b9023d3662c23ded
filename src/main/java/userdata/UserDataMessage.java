package userdata;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * A request about the user's own data (message type "UD": ID, SUB_TYPE what is asked, e.g.
 * "performance", JSON_PAYLOAD its parameters). The server answers under the ID with a JSON
 * payload, once or, for a subscription, at each change.
 */
public class UserDataMessage extends FixMessage {
    public static final String TYPE = "UD";

    public UserDataMessage(String what, String parametersJson) {
        super(TYPE);
        addNewId();
        addField(FieldDefs.SUB_TYPE.create(what));
        addField(FieldDefs.JSON_PAYLOAD.create(parametersJson));
    }
}
