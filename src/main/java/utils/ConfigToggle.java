package utils;

/**
 * A switch of the app's configuration (a SimulationFlag): available when it is set on; it takes
 * effect where the session allows such switches (SimulationFlag.isEnabled).
 */
public class ConfigToggle extends SimulationFlag {

    public ConfigToggle(String name) {
        super(name);
    }

    public boolean isAvailable() {
        return isSimulationOn();
    }
}
