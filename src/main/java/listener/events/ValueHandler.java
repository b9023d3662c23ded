/*
 * A listener that receives a ServerResponse through onError.
 */
package listener.events;

import listeners.BaseListener;

import fix.message.ServerResponse;

public interface ValueHandler extends BaseListener {
    void onError(ServerResponse paramServerResponse);
}
