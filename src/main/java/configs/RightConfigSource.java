package configs;

import control.ConfigSource;

/**
 * The second of the two configuration sources that the host hands to the shared layer.
 */
public class RightConfigSource implements ConfigSource {
}
