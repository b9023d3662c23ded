package closeallmodel;

import fields.FieldDefs;

import fix.message.FixMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messages of the close-all-positions screen (type "CAP", a JSON payload with its mode): the
 * account's positions to close ("status"), the closing orders the server would place ("preview")
 * and placing them ("submit"), the last two with the times of a PreviewRequest.
 */
public final class CloseAllRequests {
    public static final String TYPE = "CAP";
    public static final String STATUS = "status";
    public static final String PREVIEW = "preview";
    public static final String SUBMIT = "submit";

    private CloseAllRequests() {
    }

    public static FixMessage createStatus() {
        return create(STATUS, null);
    }

    public static FixMessage createPreview(PreviewRequest request) {
        return create(PREVIEW, request);
    }

    public static FixMessage createSubmit(PreviewRequest request) {
        return create(SUBMIT, request);
    }

    private static FixMessage create(String mode, PreviewRequest request) {
        JSONObject json = new JSONObject();
        try {
            json.put("mode", mode);
            if (request != null) {
                json.putOpt("orderTime", request.getOrderTime());
                json.putOpt("cancelTime", request.getCancelTime());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        FixMessage message = new FixMessage(TYPE);
        message.addNewId();
        message.addField(FieldDefs.JSON_PAYLOAD.create(json.toString()));
        return message;
    }
}
