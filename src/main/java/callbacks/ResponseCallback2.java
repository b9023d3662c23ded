package callbacks;

import commands.BaseCommand;

import fix.message.ServerResponse;

/**
 * A command (sent with ControlRegistry.sendMessage) that gets each reply whole, an error reply too:
 * a handler takes it in handleRecord, a callback in onResponse.
 */
public abstract class ResponseCallback2 extends BaseCommand {

    @Override
    public void onResponse(ServerResponse response) {
        handleRecord(response);
    }

    public void handleRecord(ServerResponse response) {
    }
}
