package callbacks;

import fix.message.ServerResponse;

/**
 * Receives the reply to one request sent through ControlRegistry.sendMessage: a handler names it
 * handleRecord, a callback onResponse; each hands the reply to the other unless it is overridden.
 */
public interface ResponseCallback2 {

    default void onResponse(ServerResponse response) {
        handleRecord(response);
    }

    default void handleRecord(ServerResponse response) {
    }
}
