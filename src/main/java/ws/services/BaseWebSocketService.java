package ws.services;

import control.ControlRegistry;

import ws.WebSocketConnection;

/**
 * A web service of the session (ServiceRegistry): its requests go over the session's connection, so it is
 * connected while the session is. Its listeners hear the answer of a request, or why there is none: a request's
 * error, or the service's state when it could not ask.
 */
public abstract class BaseWebSocketService {

    public enum State {
        DISCONNECTED, CONNECTED
    }

    /** Hears a service's errors and the changes of its state. */
    public interface Listener {
        void onError(String requestId, String errorMessage);

        void onServiceStatusChanged(BaseWebSocketService service, State state, WebSocketConnection.ErrorType errorType);
    }

    public State state() {
        ControlRegistry registry = ControlRegistry.getInstance();
        return registry != null && registry.isConnected() ? State.CONNECTED : State.DISCONNECTED;
    }
}
