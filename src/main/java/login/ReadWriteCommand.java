package login;

import commands.BaseCommand;

import fix.message.ServerResponse;

import org.json.JSONObject;

/** Receives the server's read-write switch (message type "RW") and hands it to the callback. */
public class ReadWriteCommand extends BaseCommand {
    private final ReadWriteCallback m_callback;

    public ReadWriteCommand(ReadWriteCallback callback) {
        m_callback = callback;
    }

    @Override
    public String messageType() {
        return ReadWriteMessage.TYPE;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        m_callback.onSwitchedToRw();
    }
}
