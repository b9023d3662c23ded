package transport;

import atws.activity.melneno.WebDrivenCallback;

import commands.BaseCommand;

import fields.FieldDefs;

import fix.message.ServerResponse;

import org.json.JSONObject;

/** Hands the answer to WebDriverStateMessage to the callback: its NUMERIC_CODE, null when absent or on an error. */
public class WebDriverStateCommand extends BaseCommand {
    private final WebDrivenCallback m_callback;

    public WebDriverStateCommand(WebDrivenCallback callback) {
        m_callback = callback;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        m_callback.onResult(FieldDefs.NUMERIC_CODE.get(response.getMessage()));
    }

    @Override
    public void onMessage(String message) {
        m_callback.onResult(null);
    }
}
