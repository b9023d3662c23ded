package control;

/**
 * A source of configuration that the host hands to the shared layer (SectionStore.getLeftConfigs,
 * getRightConfigs).
 */
public interface ConfigSource {
}
