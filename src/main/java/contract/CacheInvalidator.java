package contract;

import commands.BaseCommand;

import fields.FieldDefs;

import fix.message.ServerResponse;

import org.json.JSONException;

/**
 * The command of a computation request: the answer's JSON_PAYLOAD becomes the callback's rows; an
 * error answer (or rows that don't parse) is the callback's failure.
 */
public class CacheInvalidator extends BaseCommand {
    private final ResponseCallback m_callback;

    public CacheInvalidator(ResponseCallback callback) {
        m_callback = callback;
    }

    @Override
    public void onResponse(ServerResponse response) {
        if (response.isError()) {
            m_callback.onFail(response.getErrorText());
            return;
        }
        try {
            m_callback.onResponse(CriteriaFlowItem.fromJson(FieldDefs.JSON_PAYLOAD.getRaw(response.getMessage())));
        } catch (JSONException e) {
            m_callback.onFail(e.getMessage());
        }
    }

    @Override
    public void onMessage(String message) {
        m_callback.onFail(message);
    }
}
