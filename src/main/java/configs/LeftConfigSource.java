package configs;

import control.ConfigSource;

/**
 * The first of the two configuration sources that the host hands to the shared layer.
 */
public class LeftConfigSource implements ConfigSource {
}
