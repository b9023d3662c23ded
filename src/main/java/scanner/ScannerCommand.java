package scanner;

import commands.BaseCommand;

import fix.message.ServerResponse;

import org.json.JSONObject;

/** Hands each answer of a scan (it streams until cancelled) to its callback. */
public class ScannerCommand extends BaseCommand {
    private final ScannerCommandCallback m_callback;

    public ScannerCommand(ScannerCommandCallback callback) {
        m_callback = callback;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        if (json == null) {
            onMessage("scanner answer without data");
        } else {
            m_callback.onData(ScannerData.fromJson(json));
        }
    }

    /** The error text may hold several errors, one a line. */
    @Override
    public void onMessage(String message) {
        m_callback.onFail(String.valueOf(message).split("\n"));
    }
}
