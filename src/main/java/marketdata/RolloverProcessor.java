package marketdata;

import commands.BaseCommand;

import fields.FieldDefs;

import fix.message.ServerResponse;

/**
 * Hears the server's rollover notices (message type "RO": CONID_EX the expiring contract,
 * SECONDARY the contract that replaces it), e.g. when a future's front month changes. It stays
 * installed on the dispatcher (ControlRegistry.setRolloverProcessor).
 */
public abstract class RolloverProcessor extends BaseCommand {
    public static final String TYPE = "RO";

    @Override
    public String messageType() {
        return TYPE;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void onResponse(ServerResponse response) {
        onRollover(FieldDefs.CONID_EX.get(response.getMessage()), FieldDefs.SECONDARY.get(response.getMessage()));
    }

    public abstract void onRollover(String fromConidEx, String toConidEx);
}
