package transport;

/**
 * Told when the services of the session change (ControlRegistry.notifyLoginListeners).
 */
public interface LoginListener {
    void onServicesChanged();
}
