/*
 * A listener that receives a ServerResponse through onUpdate.
 */
package listener.events;

import listeners.BaseListener;

import fix.message.ServerResponse;

public interface ValueListener extends BaseListener {
    void onUpdate(ServerResponse paramServerResponse);
}
