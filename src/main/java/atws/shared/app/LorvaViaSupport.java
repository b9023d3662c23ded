package atws.shared.app;

import control.ControlRegistry;

/**
 * Whether the second-factor app (IB Key) can be used from here: not in a simulated environment.
 */
public class LorvaViaSupport {

    public static boolean isAvailable() {
        return !ControlRegistry.isSimulatedEnvironment();
    }
}
