package control;

/** The session's state as features see it: ready once connected and logged in (access rights are known then). */
public final class ControlState {
    private ControlState() {
    }

    public static boolean isReady() {
        ControlRegistry registry = ControlRegistry.getInstance();
        return registry.isConnected() && registry.isLoggedIn();
    }
}
