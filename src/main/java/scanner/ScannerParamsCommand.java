package scanner;

import commands.BaseCommand;

import fix.message.ServerResponse;

import org.json.JSONObject;

/** Hands the scanner parameters of a ScannerParamsMessage to its callback. */
public class ScannerParamsCommand extends BaseCommand {
    private final ScannerParamsCallback m_callback;

    public ScannerParamsCommand(ScannerParamsCallback callback) {
        m_callback = callback;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        m_callback.onParams(json != null ? json : new JSONObject());
    }

    @Override
    public void onMessage(String message) {
        m_callback.onFail(message);
    }
}
