package customrequest;

import fields.FieldDefs;

import fix.message.FixMessage;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Asks the server to run a named action with its values (message type "AR": ID, SUB_TYPE the
 * action, JSON_PAYLOAD the values as a JSON array). The server answers under the ID with
 * {"result": [...]}.
 */
public class ActionMessage extends FixMessage {
    public static final String TYPE = "AR";

    public ActionMessage(String action, String[] values) throws JSONException {
        super(TYPE);
        addNewId();
        addField(FieldDefs.SUB_TYPE.create(action));
        JSONArray array = new JSONArray();
        for (int i = 0; values != null && i < values.length; i++) {
            array.put(i, values[i]);
        }
        addField(FieldDefs.JSON_PAYLOAD.create(array.toString()));
    }
}
