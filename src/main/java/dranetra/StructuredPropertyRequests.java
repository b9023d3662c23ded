package dranetra;

import fields.FieldDefs;

import fix.message.FixMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The structured properties that the server describes on request (message type "SP": ID, SUB_TYPE
 * the kind, JSON_PAYLOAD the property's id); the answer comes under the ID as a JSON payload.
 */
public enum StructuredPropertyRequests {
    /** A compliance annotation of account data (account.AccountEvent). */
    ANNOTATION("annotation");

    public static final String TYPE = "SP";

    private final String m_kind;

    StructuredPropertyRequests(String kind) {
        m_kind = kind;
    }

    public FixMessage create(String id) {
        FixMessage message = new FixMessage(TYPE);
        message.addNewId();
        message.addField(FieldDefs.SUB_TYPE.create(m_kind));
        try {
            message.addField(FieldDefs.JSON_PAYLOAD.create(new JSONObject().put("id", id).toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return message;
    }
}
