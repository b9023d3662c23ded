package utils;

/**
 * A switch of the app's configuration that may be set or not (a SimulationFlag): it is available
 * once set, and enabled when set on.
 */
public class ConfigToggle extends SimulationFlag {

    public ConfigToggle(String name) {
        super(name);
    }

    public boolean isAvailable() {
        return override != null;
    }

    public boolean isEnabled() {
        return isSimulationOn();
    }
}
